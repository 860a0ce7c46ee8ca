package ralrefen.xvideo.player.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import ralrefen.xvideo.player.R;
import ralrefen.xvideo.player.UniX_BaseActivity;
import ralrefen.xvideo.player.UniX_MainActivity;
import ralrefen.xvideo.player.UniX_PlayerActivity;
import ralrefen.xvideo.player.db.MySql;
import ralrefen.xvideo.player.model.Track;

/**
 * Static helpers shared by the screens.
 */
public class MyUtils {

	public static boolean isCanLaunchIntent(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	public static String getBoldString(Context context, int resId) {
		return "<b>" + context.getString(resId) + "</b>";
	}

	/** "m:ss" below an hour, "h:mm:ss" from an hour on. */
	public static String secondsToString(long seconds) {
		// Minutes are not capped below an hour: 3599 gives "59:59", 3725 gives "1:02:05".
		long hours = seconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
		}
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	public static String getFileSizeString(long bytes) {
		// Below 1024 the count stays whole: 1023 gives "1023 B".
		if (bytes < 1024) {
			return bytes + " B";
		}
		String[] units = {"KB", "MB", "GB"};
		double size = bytes;
		int unit = -1;
		// Divides at least once and stops at GB: 1536 gives "1.5 KB", and 1024^4 gives "1024.0 GB"
		// rather than a larger unit.
		do {
			size /= 1024;
			unit++;
		} while (size >= 1024 && unit < units.length - 1);
		return String.format(Locale.US, "%.1f %s", size, units[unit]);
	}

	/** MediaStore's date_added (seconds since 1970) as a date. */
	public static String convertDateToString(long seconds) {
		// Seconds times 1000 gives the milliseconds Date expects; the result follows the default
		// locale and time zone.
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(seconds * 1000));
	}

	public static int getGlobalPrefInt(Context context, String key, int defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
	}

	public static void setGlobalPrefInt(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
	}

	/** Starts the launcher screen afresh in a new, cleared task. */
	public static void restartApplication(Activity activity) {
		// CLEAR_TASK has effect only together with NEW_TASK.
		activity.startActivity(new Intent(activity, UniX_MainActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
	}

	/**
	 * Records the track as last viewed (unless it was opened from that list), then plays it in the
	 * built-in player or hands it to another app, as the settings say.
	 */
	public static void playVideo(Activity activity, Track track, boolean isFromLastView) {
		// The track is recorded before the viewer is chosen, so it is recorded even when no app
		// can open it.
		if (!isFromLastView) {
			MySql.addToLastView(activity, track);
		}
		if (UniX_BaseActivity.isBUiltInVideoViewer) {
			activity.startActivity(new Intent(activity, UniX_PlayerActivity.class)
					.putExtra("EXTRA_TRACK", track)
					.putExtra("EXTRA_FROM_LAST_VIEW", isFromLastView));
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(track.getPath())), "video/*");
		// Starting an intent no app handles throws, so the toast is shown instead.
		if (isCanLaunchIntent(activity, intent)) {
			activity.startActivity(intent);
		} else {
			Toast.makeText(activity, R.string.cannot_share, Toast.LENGTH_SHORT).show();
		}
	}
}
