/*
 * Forwards answer and hang-up requests to TelecomManager. Each method silently does nothing below
 * the API level that introduced its call.
 */
package museum.colorcallscreen.other;

import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;

/**
 * Answers and ends calls through the system's TelecomManager.
 */
public class CallUtils {
    public static void acceptCall(Context context) {
        // acceptRingingCall is used only on Android O (API 26) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            telecomManager.acceptRingingCall();
        }
    }

    public static void endCall(Context context) {
        // endCall is used only on Android P (API 28) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            telecomManager.endCall();
        }
    }
}
