package ralrefen.xvideo.player;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

/**
 * Base of the app's full screens; holds the settings that MyApp reads at start and
 * SettingsActivity changes, and applies the portrait and sleep settings to each screen.
 */
public class UniX_BaseActivity extends FragmentActivity {

	/** 0 list, otherwise grid. */
	public static int sLayout;
	/** Index into UniX_MainActivity.SORT_ORDERS. */
	public static int sSortOrder;
	/**
	 * These are read only in onCreate, so a changed setting applies to screens opened afterwards,
	 * not to ones already open.
	 */
	public static boolean isBUiltInVideoViewer, isSwitchNextVideo, isPortraitMode, isSleepMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both settings apply once, when the screen is created.
		if (isPortraitMode) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		if (isSleepMode) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
