/*
 * Holds a theme's name, thumbnail and gif strings, and offers only getters with no way to set
 * them.
 */
package museum.colorcallscreen.other;

/**
 * Chứa các thông tin theme
 */
public class ItemJson {
    private String name;
    private String thumb;
    private String gif;

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getGif() {
        return gif;
    }
}
