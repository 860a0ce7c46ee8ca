package ralrefen.xvideo.player;

/**
 * Implemented by the host of the navigation drawer to react when the user picks an entry.
 */
public interface UniX_NavigationDrawerCallbacks {
    /**
     * Called when an item in the navigation drawer is selected.
     */
    void onNavigationDrawerItemSelected(int position);
}
