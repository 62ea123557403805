/*
 * An immutable record of one listed app: its title, its link and its logo image, set only by the
 * constructor and read through the getters.
 */
package museum.colorcallscreen.moreapps;

/**
 * One app of the more-apps list.
 */
public class MoreHolder {
    private String title;
    private String url;
    private String logo_img;

    public MoreHolder(String title, String url, String logo_img) {
        this.title = title;
        this.url = url;
        this.logo_img = logo_img;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getLogo_img() {
        return logo_img;
    }
}
