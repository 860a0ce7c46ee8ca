/*
 * Shows the settings screen and mirrors each change straight into the static fields of
 * UniX_BaseActivity, so the running app sees it without rereading preferences. Changes to layout,
 * and to sleep or portrait mode when the value really differs, set the static isRestartApp flag.
 * onDestroy reads that flag and calls MyUtils.restartApplication when the screen is left outside a
 * configuration change. The fragment also builds store links from the package name for sharing and
 * rating the app.
 */
package ralrefen.xvideo.player.app;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.widget.TextView;

import ralrefen.xvideo.player.R;
import ralrefen.xvideo.player.UniX_BaseActivity;
import ralrefen.xvideo.player.utils.MyUtils;

public class SettingsActivity extends PreferenceActivity {

	// restart after change setting
	private static boolean isRestartApp = false;

	/**
	 * This fragment shows the preferences for the first screen.
	 */
	public static class SettingsFragment extends PreferenceFragment {

		protected static final String TAG = "MySettings";

		public SettingsFragment() {
		}

		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// The preferences must be loaded from XML before findPreference can return any of them
			// below.
			addPreferencesFromResource(R.xml.settings);

			final String[] entries_layout = getResources()
					.getStringArray(R.array.entries_layout);
			final ListPreference layout = (ListPreference) findPreference("layout");

			// The stored value is an index into entries_layout, so the value "1" shows
			// entries_layout[1] as the summary.
			layout.setSummary(entries_layout[Integer.valueOf(layout.getValue())]);

			layout.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference pref,
						Object newValue) {
					// Any accepted layout choice sets the restart flag, since VideoAdapter reads
					// sLayout only when it is built; returning true lets the new value be saved.
					Integer val = Integer.valueOf(newValue.toString());
					isRestartApp = true;
					UniX_BaseActivity.sLayout = val;
					layout.setSummary(entries_layout[val]);
					return true;
				}
			});

			final CheckBoxPreference sleep_mode = (CheckBoxPreference) findPreference("sleep_mode_off");
			sleep_mode
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference pref,
								Object newValue) {
							boolean result = ((Boolean) newValue);
							// A restart is flagged only when the new value differs from the
							// current static value, so picking the same value again does not
							// trigger one.
							if (UniX_BaseActivity.isSleepMode != result)
								isRestartApp = true;
							UniX_BaseActivity.isSleepMode = result;
							return true;
						}
					});

			final CheckBoxPreference switch_to_next_video = (CheckBoxPreference) findPreference("switch_to_next_video");
			switch_to_next_video
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference pref,
								Object newValue) {
							boolean result = ((Boolean) newValue);
							 // No restart is flagged for this setting; updating the static field
							 // is enough for it to take effect.
							 UniX_BaseActivity.isSwitchNextVideo =result;
							return true;
						}
					});
			
			final CheckBoxPreference portrait_mode = (CheckBoxPreference) findPreference("portrait_mode_off");
			portrait_mode
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference pref,
								Object newValue) {
							boolean result = ((Boolean) newValue);
							if (UniX_BaseActivity.isPortraitMode != result)
								isRestartApp = true;
							UniX_BaseActivity.isPortraitMode = result;
							return true;
						}
					});

			final CheckBoxPreference main_video_viewer = (CheckBoxPreference) findPreference("main_video_viewer");
			main_video_viewer
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference pref,
								Object newValue) {
							boolean result = ((Boolean) newValue);
							// Like switch_to_next_video, this change needs no restart and only
							// updates the static field.
							UniX_BaseActivity.isBUiltInVideoViewer = result;
							return true;
						}
					});

			// Set the color of the video viewer summary
			Spannable summary = new SpannableString(
					getString(R.string.settings_video_viewer_summary));
			// The span covers the whole summary text, painting it white.
			summary.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
					summary.length(), 0);

			main_video_viewer.setSummary(summary);

			Preference share_app = findPreference("share_app");
			share_app
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference arg0) {
							// A plain-text send intent carries the store link, and the chooser
							// lets the user pick the target app.
							Intent i = new Intent(Intent.ACTION_SEND);
							i.setType("text/plain");
							i.putExtra(Intent.EXTRA_SUBJECT,
									getString(R.string.settings_share_app_summary));
							i.putExtra(
									Intent.EXTRA_TEXT,
									"https://market.android.com/details?id="
											+ getActivity().getPackageName());
							startActivity(Intent.createChooser(i,
									getString(R.string.settings_share_app)));

							// Returning false reports the click as unhandled, so the preference's
							// default click handling still runs.
							return false;
						}
					});

			
			Preference rate_app = findPreference("rate_app");
			rate_app
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference arg0) {

							// Builds the store page link from the package name and opens it with
							// ACTION_VIEW.
							String url = "https://market.android.com/details?id="
									+ getActivity().getPackageName();

							Intent myIntent = new Intent(
									Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(myIntent);

							return false;
						}
					});
		

		}

	}

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(Bundle savedInstanceState) {

		// The action bar is styled before super.onCreate; a failure in any step is caught and
		// skips the rest of the styling.
		ActionBar actionBar = getActionBar();

		if (actionBar != null) {
			try {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowTitleEnabled(true);

				// Looks up the platform's action bar title id by name; if no view is found, the
				// setTextColor call below throws and is caught.
				int titleId = getResources().getIdentifier("action_bar_title",
						"id", "android");
				TextView abTitle = (TextView) findViewById(titleId);
				// The alpha byte is 00, so the background is fully transparent.
				actionBar.setBackgroundDrawable(new ColorDrawable(
						0x00F2F2F2));
				abTitle.setTextColor(Color.BLACK);

			} catch (Exception e) {
			}
		}

		super.onCreate(savedInstanceState);

		// The fragment replaces the whole content view, so the activity sets no layout of its own.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment()).commit();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs when the screen is left while the flag is set, not on a rotation.
		if (isRestartApp && !isChangingConfigurations())
			MyUtils.restartApplication(SettingsActivity.this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;

		switch (item.getItemId()) {
		// The up button only finishes this screen; every other item goes to the superclass.
		case android.R.id.home:
			finish();
			retValue = true;
			break;

		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}

		return retValue;
	}
}
