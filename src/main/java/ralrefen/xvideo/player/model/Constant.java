package ralrefen.xvideo.player.model;

/**
 * Keys shared across the app.
 */
public class Constant {
	/** Preference key of the video sort order (an index into the sort orders). */
	public static final String PREF_SEARCH_ORDERS = "PREF_SEARCH_ORDERS";
}
