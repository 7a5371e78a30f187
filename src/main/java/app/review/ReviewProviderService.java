/*
 * Binder interface for a review provider with two calls, requesting review info and launching a
 * review flow, each taking a string and a callback binder. Proxy turns each call into a
 * synchronous transact on the remote binder. It writes the interface token, then the arguments in
 * a fixed order, then checks the reply for a remote exception. Transaction code 1 is
 * requestReviewInfo and 2 is launchReviewFlow, so the receiving side must use the same codes and
 * read order.
 */
package app.review;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ReviewProviderService extends IInterface {
    public static abstract class Stub extends Binder implements ReviewProviderService {
        public static final int NO_FLAGS = 0;

        public static final class Proxy implements ReviewProviderService {
            public final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void launchReviewFlow(Bundle bundle, String str, ReviewFlowLauncher.Callback callback) throws RemoteException {
                // Both parcels come from the platform pool and are returned in finally, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("ru.vk.store.provider.review.ReviewProvider");
                    if (bundle != null) {
                        // A leading 1 or 0 tells the receiver whether bundle contents follow,
                        // which keeps a null bundle distinguishable from an empty one.
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(str);
                    // Passing the callback as a strong binder lets the remote side call back into
                    // this process.
                    data.writeStrongInterface(callback);
                    // Flags 0 makes the call wait for the reply, not one-way.
                    this.remote.transact(2, data, reply, 0);
                    // Rethrows any exception the remote side recorded in the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void requestReviewInfo(String str, ReviewInfoRequester.Callback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("ru.vk.store.provider.review.ReviewProvider");
                    data.writeString(str);
                    data.writeStrongInterface(callback);
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void launchReviewFlow(Bundle bundle, String str, ReviewFlowLauncher.Callback callback) throws RemoteException;

    void requestReviewInfo(String str, ReviewInfoRequester.Callback callback) throws RemoteException;
}
