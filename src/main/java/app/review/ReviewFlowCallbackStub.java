/*
 * Binder-side callback that receives the outcome of a launched review flow and reports it to the
 * owning launcher. Transaction 1 means success and runs the launcher's onSuccess. Transaction 2
 * carries an int error code and a message. These are mapped to an SDK exception and passed to
 * onError. In both cases the launcher is then unbound from its context and an empty,
 * exception-free reply is written. Any subclass must be a ReviewFlowLauncher.Callback, because
 * both branches cast this to reach its outer launcher.
 */
package app.review;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.binding.ServiceBindings;
import kotlin.jvm.functions.Function1;
import ru.rustore.sdk.core.exception.RuStoreApplicationBannedException;
import ru.rustore.sdk.core.exception.RuStoreException;
import ru.rustore.sdk.core.exception.RuStoreUserBannedException;
import ru.rustore.sdk.core.exception.RuStoreUserUnauthorizedException;
import ru.rustore.sdk.review.errors.RuStoreInvalidReviewInfo;
import ru.rustore.sdk.review.errors.RuStoreRequestLimitReached;
import ru.rustore.sdk.review.errors.RuStoreReviewExists;

public abstract class ReviewFlowCallbackStub extends Binder implements IInterface {
    public ReviewFlowCallbackStub() {
        // Registering this object under the descriptor lets a same-process queryLocalInterface
        // return it directly.
        attachInterface(this, "ru.vk.store.provider.review.LaunchReviewFlowCallback");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        RuStoreException ruStoreExceptionRuStoreApplicationBannedException;
        // Only user transaction codes (1 up to the platform's last call code, 0x00ffffff) have
        // their interface token checked. enforceInterface throws SecurityException on a mismatch.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("ru.vk.store.provider.review.LaunchReviewFlowCallback");
        }
        // This is the platform's interface-descriptor query, answered with the descriptor string
        // and no token check.
        if (code == 1598968902) {
            reply.writeString("ru.vk.store.provider.review.LaunchReviewFlowCallback");
            return true;
        }
        if (code != 1) {
            if (code != 2) {
                // Unknown codes go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
            // The read order, an int followed by a string, must match the order in which the
            // sender wrote them.
            int errorCode = data.readInt();
            String message = data.readString();
            ReviewFlowLauncher.Callback reviewFlowCallbackStub = (ReviewFlowLauncher.Callback) this;
            Function1 callback = reviewFlowCallbackStub.outer.onError;
            // The code selects the exception: 1001 maps to unauthorized, 1004 to user banned, 1005
            // to application banned, 3001 to request limit, 3002 to review exists and 3003 to
            // invalid review info. Any other code, such as 42 with message "x", becomes a plain
            // RuStoreException("x").
            if (errorCode != 1001) {
                if (errorCode != 1004) {
                    if (errorCode != 1005) {
                        switch (errorCode) {
                            case 3001:
                                ruStoreExceptionRuStoreApplicationBannedException = new RuStoreRequestLimitReached();
                                break;
                            case 3002:
                                ruStoreExceptionRuStoreApplicationBannedException = new RuStoreReviewExists();
                                break;
                            case 3003:
                                ruStoreExceptionRuStoreApplicationBannedException = new RuStoreInvalidReviewInfo();
                                break;
                            default:
                                if (message == null) {
                                    // A missing message becomes an empty string, so the generic
                                    // exception always gets a non-null text.
                                    message = "";
                                }
                                ruStoreExceptionRuStoreApplicationBannedException = new RuStoreException(message);
                                break;
                        }
                    } else {
                        ruStoreExceptionRuStoreApplicationBannedException = new RuStoreApplicationBannedException();
                    }
                } else {
                    ruStoreExceptionRuStoreApplicationBannedException = new RuStoreUserBannedException();
                }
            } else {
                ruStoreExceptionRuStoreApplicationBannedException = new RuStoreUserUnauthorizedException();
            }
            // The error callback runs before unbinding. If it throws, the unbind and the reply are
            // skipped and the exception propagates out of onTransact.
            callback.invoke(ruStoreExceptionRuStoreApplicationBannedException);
            ReviewFlowLauncher launcher = reviewFlowCallbackStub.outer;
            ServiceBindings.unbind(launcher.context, launcher);
        } else {
            ReviewFlowLauncher.Callback reviewFlowCallbackStub2 = (ReviewFlowLauncher.Callback) this;
            reviewFlowCallbackStub2.outer.onSuccess.invoke();
            ReviewFlowLauncher launcher2 = reviewFlowCallbackStub2.outer;
            ServiceBindings.unbind(launcher2.context, launcher2);
        }
        // Writing no exception lets the caller's readException return normally.
        reply.writeNoException();
        return true;
    }
}
