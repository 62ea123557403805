/*
 * Reads and writes the app's on/off settings and flash mode, building a new TinyDB on each call.
 * When nothing is stored, these defaults apply: call show and LED on, shake off, flash mode 0.
 */
package museum.colorcallscreen.other;

import android.content.Context;

public class TinyUtils {
    public static boolean isCallShow(Context context) {
        TinyDB tinyDB = new TinyDB(context);
        return tinyDB.getBoolean(Common.IS_CALL_SHOW, true);
    }

    public static boolean isShake(Context context) {
        TinyDB tinyDB = new TinyDB(context);
        return tinyDB.getBoolean(Common.IS_SHAKE, false);
    }

    public static boolean isLed(Context context) {
        TinyDB tinyDB = new TinyDB(context);
        return tinyDB.getBoolean(Common.IS_LED, true);
    }

    public static void putCallShow(Context context, boolean isCallShow) {
        TinyDB tinyDB = new TinyDB(context);
        tinyDB.putBoolean(Common.IS_CALL_SHOW, isCallShow);
    }

    public static void putShake(Context context, boolean isShake) {
        TinyDB tinyDB = new TinyDB(context);
        tinyDB.putBoolean(Common.IS_SHAKE, isShake);
    }

    public static void putLed(Context context, boolean isLed) {
        TinyDB tinyDB = new TinyDB(context);
        tinyDB.putBoolean(Common.IS_LED, isLed);
    }

    /**
     * FlashUtils turns this mode into a blink interval: 0 gives 200 ms, 1 gives 150 ms, 2 gives
     * 100 ms, 3 gives 50 ms, and any other value gives 200 ms.
     */
    public static int getFlashMode(Context context) {
        TinyDB tinyDB = new TinyDB(context);
        return tinyDB.getInt(Common.FLASH_MODE,0);
    }

    public static void setFlashMode(Context context, int flashMode) {
        TinyDB tinyDB = new TinyDB(context);
        tinyDB.putInt(Common.FLASH_MODE,flashMode);
    }
}
