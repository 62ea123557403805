/*
 * Shared string constants: the keys under which settings are stored through TinyDB, plus KEY_NUM,
 * the intent extra that carries the caller's phone number to the call services.
 */
package museum.colorcallscreen.other;

public class Common {
    // Đường dẫn key cho lưu thông tin voi TinyDB
    public static final String IS_CALL_SHOW = "is_call_show";
    public static final String IS_SHAKE = "is_shake";
    public static final String IS_LED = "is_led";
    public static final String FLASH_MODE = "flash_mode";
    public static final String POSITION_THEME = "position_theme";
    public static final String IS_SELECTED = "is_selected";

    public static final String GIF = "gif";
    public static final String THUMB = "thumb";
    public static final String DOWNLOAD = "download";

    public static final String KEY_NUM = "num";
    public static final String KEY_CHECK = "check";
}
