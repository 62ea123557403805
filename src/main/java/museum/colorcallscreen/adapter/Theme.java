package museum.colorcallscreen.adapter;

import museum.colorcallscreen.other.ItemJson;

/**
 * A theme of theme/incoming.json, filled by Gson through the fields of ItemJson.
 */
public class Theme extends ItemJson {
}
