/*
 * Sets up process-wide state when the application starts: onCreate stores the instance for
 * getInstance, builds the shared image loader, copies saved preferences into the static fields of
 * UniX_BaseActivity and calls MySql.initFavoriteMap. It also keeps an in-memory map of favorite
 * ids with their types and reads and writes the player volume in the default preferences.
 */
package ralrefen.xvideo.player.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;

import java.util.concurrent.ConcurrentHashMap;

import ralrefen.xvideo.player.UniX_BaseActivity;
import ralrefen.xvideo.player.db.MySql;
import ralrefen.xvideo.player.model.Constant;
import ralrefen.xvideo.player.model.Track;
import ralrefen.xvideo.player.utils.MyImageUtil;
import ralrefen.xvideo.player.utils.MyUtils;

public class MyApp extends Application {

	/**
	 * Favorites keyed by track id, with the track type as value; ConcurrentHashMap allows use from
	 * several threads.
	 */
	private ConcurrentHashMap<String, String> mFavoriteMap = new ConcurrentHashMap<String, String>();
	private static MyApp instance;
	private MyImageUtil mMyImageUtil;

	@Override
	public void onCreate() {
		super.onCreate();

		initState();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		// MultiDex is installed in attachBaseContext, which runs before onCreate.
		MultiDex.install(this);
	}

	public MyImageUtil getMyImageUtil() {
		return mMyImageUtil;
	}

	private void initState() {

		// The instance is stored first, so getInstance works for code reached later in this
		// method; before onCreate it returns null.
		instance = this;
		mMyImageUtil = new MyImageUtil(this);
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		UniX_BaseActivity.isBUiltInVideoViewer = pref.getBoolean(
				"main_video_viewer", true);
		UniX_BaseActivity.isSwitchNextVideo = pref.getBoolean(
				"switch_to_next_video", true);
		UniX_BaseActivity.isPortraitMode = pref
				.getBoolean("portrait_mode_off", false);
		UniX_BaseActivity.isSleepMode = pref.getBoolean("sleep_mode_off", false);

		UniX_BaseActivity.sSortOrder = MyUtils.getGlobalPrefInt(this,
				Constant.PREF_SEARCH_ORDERS, 0);

		// The layout is stored as a string, so a non-numeric value makes Integer.valueOf throw.
		UniX_BaseActivity.sLayout = Integer.valueOf(pref
				.getString("layout", "0"));
		MySql.initFavoriteMap(this);

	}

	public static MyApp getInstance() {
		return instance;
	}

	public ConcurrentHashMap<String, String> getFavoriteMap() {
		return mFavoriteMap;
	}

	public void addToFavoriteMap(Track track) {
		// putIfAbsent keeps the first type stored for an id; adding an existing id again leaves it
		// unchanged.
		mFavoriteMap.putIfAbsent(track.getId(), track.getType());
	}

	public void removeFromFavoriteMap(Track track) {
		mFavoriteMap.remove(track.getId());
	}

	public void removeFromFavoriteMap(String id) {
		mFavoriteMap.remove("" + id);
	}

	public boolean isFavorite(Track track) {
		return mFavoriteMap.containsKey(track.getId());
	}

	public boolean isFavoriteChannel(String id) {
		return mFavoriteMap.containsKey(id);
	}

	public void clearFavoriteMap() {
		mFavoriteMap.clear();
	}

	public void addToFavoriteMap(String id, String type) {
		mFavoriteMap.putIfAbsent(id, type);
	}

	public int getPlayerVolumVideo() {
		// Defaults to 100 when no volume has been saved.
		return getPref(this).getInt("player_volum_video", 100);
	}

	private SharedPreferences getPref(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public void setPlayerVolumVideo(int progress) {
		// commit writes synchronously and returns only after the value is saved.
		getPref(this).edit().putInt("player_volum_video", progress).commit();
	}

}
