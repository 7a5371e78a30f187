package device

import android.content.Context
import android.os.Build
import android.os.PowerManager

object DeviceUtil {
    /**
     * Uses isInteractive: true while the device is ready for the user.
     */
    fun isScreenOn(context: Context): Boolean = (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive

    /**
     * Test devices of the store's pre-launch report, and emulators.
     */
    fun isTestEnvironment(): Boolean = Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
}
