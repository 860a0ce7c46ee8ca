/*
 * Robolectric tests of the folder screen reached from a video's menu and of the settings screen.
 * The first test opens the menu for "mountain", follows its folder label and checks that the
 * folder screen lists only that folder's videos and that a tap plays one. The second test changes
 * every setting through its change listener and checks the static values that hold them. It then
 * checks that only leaving settings restarts the app, and that the new main screen applies those
 * settings. The third test checks the intents fired by sharing and rating the app.
 */
package ralrefen.xvideo.player;

import android.preference.PreferenceFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import ralrefen.xvideo.player.app.SettingsActivity;
import ralrefen.xvideo.player.model.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CategoryAndSettingsTest extends WithVideos {

	@Test
	public void folderFromTheMenuListsOnlyThatFolderAndTapPlays() {
		UniX_MenuActivitymain menu = menu(UniX_MenuActivitymain.class, track("mountain"), false, null);
		TextView folder = menu.findViewById(R.id.menuCategory);
		assertEquals("Holiday", folder.getText().toString());
		folder.performClick();
		UniX_CategoryActivity category = next(menu, UniX_CategoryActivity.class);
		assertEquals("Holiday", category.getTitle().toString());
		// The folder grid is the content view's first child and has no id of its own, so it is
		// given R.id.grid so that MainActivityTest.shown can find it.
		GridView grid = (GridView) ((android.view.ViewGroup) category.findViewById(android.R.id.content)).getChildAt(0);
		grid.setId(R.id.grid);
		assertEquals(List.of("beach", "mountain"), MainActivityTest.shown(category));
		// Position 1 is "mountain" in the order just asserted.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Track played = shadowOf(category).getNextStartedActivity().getParcelableExtra("EXTRA_TRACK");
		assertEquals(track("mountain").getPath(), played.getPath());
	}

	@Test
	public void everySettingTakesEffect() {
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		PreferenceFragment fragment = (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content);
		ListPreference layout = (ListPreference) fragment.findPreference("layout");
		assertEquals("List", layout.getSummary().toString());
		// List values are strings, so "1" is passed; the listener both stores the layout and
		// rewrites the summary.
		layout.getOnPreferenceChangeListener().onPreferenceChange(layout, "1");
		assertEquals(1, UniX_BaseActivity.sLayout);
		assertEquals("Grid", layout.getSummary().toString());
		for (String key : new String[]{"sleep_mode_off", "portrait_mode_off", "switch_to_next_video", "main_video_viewer"}) {
			CheckBoxPreference box = (CheckBoxPreference) fragment.findPreference(key);
			// Each box is flipped from its current state through its listener, which is what
			// updates the statics. The sleep and portrait settings have no field checked here, so
			// their effect is checked on the restarted main screen below.
			box.getOnPreferenceChangeListener().onPreferenceChange(box, !box.isChecked());
		}
		assertEquals(false, UniX_BaseActivity.isSwitchNextVideo);
		assertEquals(false, UniX_BaseActivity.isBUiltInVideoViewer);

		// A recreate, as on rotation, must not restart the app; only destroying the settings
		// screen does.
		settings.recreate();
		assertNull(shadowOf(settings.get()).getNextStartedActivity());
		settings.destroy();
		Intent restart = shadowOf(settings.get()).getNextStartedActivity();
		assertEquals(UniX_MainActivity.class.getName(), restart.getComponent().getClassName());
		// The cleared task ensures the old main screen, built with the old settings, does not stay
		// behind the new one.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		UniX_MainActivity main = Robolectric.buildActivity(UniX_MainActivity.class, restart).setup().get();
		// The two flipped boxes show up here as a portrait lock and keep-screen-on, and layout 1
		// gives a two-column grid.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(2, ((GridView) main.findViewById(R.id.grid)).getNumColumns());
	}

	@Test
	public void shareAndRateTheApp() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		Preference share = fragment.findPreference("share_app");
		share.getOnPreferenceClickListener().onPreferenceClick(share);
		// Sharing goes through a chooser, and the intent actually sent is carried in its
		// EXTRA_INTENT.
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=ralrefen.xvideo.player"));
		Preference rate = fragment.findPreference("rate_app");
		rate.getOnPreferenceClickListener().onPreferenceClick(rate);
		// Rating opens a plain ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
	}
}
