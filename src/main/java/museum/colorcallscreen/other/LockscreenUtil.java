/*
 * Holds one process-wide keyguard lock, tagged with the package name. initKeyguardService must run
 * before the first setStandardKeyguardState; otherwise keyguardLock is still null.
 */
package museum.colorcallscreen.other;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Disables the keyguard while an overlay is shown and re-enables it afterwards.
 */
public class LockscreenUtil {
    /**
     * Static, so every caller shares this one lock. Re-initialising replaces it.
     */
    private static KeyguardManager.KeyguardLock keyguardLock;

    /**
     * Creates the lock. It must come before any state change.
     */
    public static void initKeyguardService(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock(context.getPackageName());
    }

    // true: the standard keyguard is back; false: it is disabled.
    public static void setStandardKeyguardState(boolean isStart) {
        if (isStart) {
            keyguardLock.reenableKeyguard();
        } else {
            keyguardLock.disableKeyguard();
        }
    }
}
