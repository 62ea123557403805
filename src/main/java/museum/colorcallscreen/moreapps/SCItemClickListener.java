/*
 * Callback through which app tiles report the URL of a tapped entry.
 */
package museum.colorcallscreen.moreapps;

public interface SCItemClickListener {
    void onSCItemClick(String url);
}
