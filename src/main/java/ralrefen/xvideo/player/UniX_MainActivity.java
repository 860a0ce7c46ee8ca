/*
 * Runs the launcher screen. onCreate wires up the drawer, spinner, sort button, search box and
 * grid, and reload handles each later change: it refills the spinner for the current page, then
 * loadGrid swaps in a new grid adapter and cursor. mPage and mSelection hold the shared state.
 * mSelection is the spinner index, which means the sort order on Videos, the folder on Folders and
 * the playlist on Favorites. reload runs on every resume, on drawer choices other than Settings
 * and on each ACTION_UPDATE_MAIN_FAVORITE broadcast. The static queryVideos also serves other
 * screens, so they follow the same saved sort order.
 */
package ralrefen.xvideo.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

import ralrefen.xvideo.player.adapter.FavoriteAdapter;
import ralrefen.xvideo.player.adapter.LastViewAdapter;
import ralrefen.xvideo.player.adapter.SearchCursorAdapter;
import ralrefen.xvideo.player.adapter.SpinnerAdapter;
import ralrefen.xvideo.player.adapter.VideoAdapter;
import ralrefen.xvideo.player.app.SettingsActivity;
import ralrefen.xvideo.player.db.MyProvider;
import ralrefen.xvideo.player.db.MySql;
import ralrefen.xvideo.player.model.Constant;
import ralrefen.xvideo.player.utils.MyUtils;

/**
 * The launcher: a drawer with the pages Videos, Folders, Favorites, Last viewed and Settings, a
 * spinner for the page's sort order, folder or playlist, a search box and the grid of videos.
 */
public class UniX_MainActivity extends UniX_BaseActivity implements UniX_NavigationDrawerCallbacks {

	/** The MediaStore columns that VideoAdapter reads. */
	private static final String[] VIDEO_COLUMNS = {"_id", "title", "_data", "duration", "date_added", "bucket_id", "bucket_display_name"};
	/** ORDER BY of each sort order, indexed by sSortOrder. */
	private static final String[] SORT_ORDERS = {"date_added DESC", "title", "duration"};
	/**
	 * Maps columns to views for video rows: the MediaStore title goes into R.id.title. The
	 * favorite and last viewed adapters reuse VIDEO_TO but read track_name through TRACK_FROM.
	 */
	public static final String[] VIDEO_FROM = {"title"};
	public static final int[] VIDEO_TO = {R.id.title};
	private static final String[] TRACK_FROM = {"track_name"};
	/**
	 * These page numbers equal the drawer positions of mTitles. The grid click depends on
	 * FAVORITES and LAST_VIEWED coming after VIDEOS and FOLDERS.
	 */
	private static final int VIDEOS = 0, FOLDERS = 1, FAVORITES = 2, LAST_VIEWED = 3, SETTINGS = 4;

	private ListView mDrawer;
	private Spinner mSpinner;
	private Button mSortButton;
	private GridView mGrid;
	private String[] mTitles;
	private int mPage = VIDEOS;
	/**
	 * The spinner index last applied. Comparing against it tells a real user choice apart from the
	 * selection that reload restores.
	 */
	private int mSelection;

	private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reload();
		}
	};

	/**
	 * With a null selection every external video is returned. sSortOrder must be 0, 1 or 2,
	 * otherwise the SORT_ORDERS lookup throws.
	 */
	public static Cursor queryVideos(Context context, String selection, String[] selectionArgs) {
		return context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS,
				selection, selectionArgs, SORT_ORDERS[sSortOrder]);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unix_activity_main);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mDrawer = (ListView) findViewById(R.id.drawer);
		mSpinner = (Spinner) findViewById(R.id.spinner);
		mSortButton = (Button) findViewById(R.id.sortButton);
		mGrid = (GridView) findViewById(R.id.grid);
		mGrid.setNumColumns(sLayout == 0 ? 1 : 2);

		mTitles = new String[]{getString(R.string.videos), getString(R.string.folders), getString(R.string.favorites),
				getString(R.string.last_viewed), getString(R.string.settings)};
		int[] icons = {R.drawable.nav_videos, R.drawable.nav_folders, R.drawable.nav_favorites,
				R.drawable.nav_last_viewed, R.drawable.nav_settings};
		ArrayList<UniX_NavigationItem> items = new ArrayList<UniX_NavigationItem>();
		for (int i = 0; i < mTitles.length; i++) {
			items.add(new UniX_NavigationItem(mTitles[i], new UniX_RoundImage(BitmapFactory.decodeResource(getResources(), icons[i]))));
		}
		mDrawer.setAdapter(new ArrayAdapter<UniX_NavigationItem>(this, android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				UniX_NavigationItem item = getItem(position);
				view.setText(item.getText());
				view.setCompoundDrawablesWithIntrinsicBounds(item.getDrawable(), null, null, null);
				return view;
			}
		});
		mDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onNavigationDrawerItemSelected(position);
			}
		});

		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// reload calls setSelection(mSelection), and that fires this listener too.
				// Returning early here stops the grid from being loaded twice and keeps the sort
				// order from being rewritten.
				if (position == mSelection) {
					return;
				}
				mSelection = position;
				if (mPage == VIDEOS) {
					// The index counts as a sort order only on the Videos page. It is kept in the
					// static field, so other screens' queries use it, and saved under
					// PREF_SEARCH_ORDERS so it survives a restart.
					sSortOrder = position;
					MyUtils.setGlobalPrefInt(UniX_MainActivity.this, Constant.PREF_SEARCH_ORDERS, position);
				}
				loadGrid();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mSortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UniX_MainActivity.this, UniX_SortPlaylistActivity.class)
						.putExtra("EXTRA_PLAYLIST_NAME", playlistName()));
			}
		});
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				// Videos and Folders rows come from MediaStore and are read by VideoAdapter.
				// Favorites and Last viewed rows come from MyProvider tables and need
				// MySql.initTrack. The last flag is true only on the Last viewed page.
				MyUtils.playVideo(UniX_MainActivity.this, mPage < FAVORITES ? VideoAdapter.initTrack(cursor)
						: MySql.initTrack(cursor), mPage == LAST_VIEWED);
			}
		});
		initSearch();
		registerReceiver(mUpdateReceiver, new IntentFilter("ACTION_UPDATE_MAIN_FAVORITE"));
		// Starts in step with the sort order, so the first restored selection on the Videos page
		// is ignored by the listener.
		mSelection = sSortOrder;
		setTitle(mTitles[mPage]);
	}

	private void initSearch() {
		AutoCompleteTextView search = (AutoCompleteTextView) findViewById(R.id.search);
		final SearchCursorAdapter adapter = new SearchCursorAdapter(this, null, VIDEO_FROM, VIDEO_TO);
		// The text put in the box when a video is picked: its title.
		adapter.setStringConversionColumn(1);
		adapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				return queryVideos(UniX_MainActivity.this, "title LIKE ?", new String[]{"%" + constraint + "%"});
			}
		});
		search.setAdapter(adapter);
		search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyUtils.playVideo(UniX_MainActivity.this, VideoAdapter.initTrack((Cursor) adapter.getItem(position)), false);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The menus and the player change the tables meanwhile.
		reload();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mUpdateReceiver);
		closeGridCursor();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The home button shows or hides the drawer. Picking an item in
			// onNavigationDrawerItemSelected hides it again.
			mDrawer.setVisibility(mDrawer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		mDrawer.setVisibility(View.GONE);
		// Settings is not a page: it opens another screen and leaves mPage, the title and the grid
		// unchanged.
		if (position == SETTINGS) {
			startActivity(new Intent(this, SettingsActivity.class));
			return;
		}
		mPage = position;
		// On Videos the spinner starts at the saved sort order. On other pages it starts at 0,
		// which is the first folder or the default favorites.
		mSelection = position == VIDEOS ? sSortOrder : 0;
		setTitle(mTitles[position]);
		reload();
	}

	/** Fills the spinner of the shown page, keeping its choice, then the grid. */
	private void reload() {
		String[] items = null;
		SpinnerAdapter.PageType type = null;
		if (mPage == VIDEOS) {
			items = getResources().getStringArray(R.array.sort_orders);
			type = SpinnerAdapter.PageType.VIDEOS;
		} else if (mPage == FOLDERS) {
			// The query sorts by folder name, and the LinkedHashSet keeps one entry per name in
			// that order, even when many videos share a folder.
			items = columnValues(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "bucket_display_name", new LinkedHashSet<String>());
			type = SpinnerAdapter.PageType.FOLDERS;
		} else if (mPage == FAVORITES) {
			ArrayList<String> names = new ArrayList<String>();
			// The default favorites, playlist name "".
			names.add(getString(R.string.favorites));
			// Index 0 is always the default favorites, and the sorted playlist names follow. For
			// example, playlists "Road" and "Kids" give [Favorites, Kids, Road].
			items = columnValues(MyProvider.PLAYLIST_URI, "playlist_name", names);
			type = SpinnerAdapter.PageType.FAVORITE;
		}
		// Last viewed has no spinner, so items stays null and only the grid is reloaded.
		mSpinner.setVisibility(items == null ? View.GONE : View.VISIBLE);
		mSortButton.setVisibility(mPage == FAVORITES ? View.VISIBLE : View.GONE);
		if (items != null) {
			// The list can shrink between reloads. For example, with three folders and index 2
			// selected, deleting one folder leaves two entries, and the index falls back to 0.
			if (mSelection >= items.length) {
				mSelection = 0;
			}
			mSpinner.setAdapter(new SpinnerAdapter(this, items, type));
			mSpinner.setSelection(mSelection);
		}
		loadGrid();
	}

	private String[] columnValues(Uri uri, String column, Collection<String> values) {
		// Rows come back ordered by the column itself. values gets every value, and the collection
		// type decides whether duplicates are dropped.
		Cursor cursor = getContentResolver().query(uri, new String[]{column}, null, null, column);
		while (cursor.moveToNext()) {
			values.add(cursor.getString(0));
		}
		cursor.close();
		return values.toArray(new String[0]);
	}

	private String playlistName() {
		// Index 0 is the default favorites, stored with playlist name "". Any other index uses the
		// spinner text. For example, index 2 in [Favorites, Kids, Road] gives "Road".
		return mSelection == 0 ? "" : (String) mSpinner.getSelectedItem();
	}

	private void loadGrid() {
		// The replaced adapter's cursor is closed before a new query, so switching pages or
		// choices leaves no cursor open.
		closeGridCursor();
		if (mPage == FAVORITES) {
			String name = playlistName();
			// Rows follow the position column written by the sort screen, and _id breaks ties
			// between equal positions.
			Cursor cursor = getContentResolver().query(MyProvider.FAVORITE_URI, null, "playlist_name=?", new String[]{name}, "position, _id");
			mGrid.setAdapter(new FavoriteAdapter(this, R.layout.unix_row_video, cursor, TRACK_FROM, VIDEO_TO, name));
		} else if (mPage == LAST_VIEWED) {
			// _id DESC puts the newest row first. addToLastView deletes and re-inserts a track, so
			// the one watched last shows on top.
			Cursor cursor = getContentResolver().query(MyProvider.LASTVIEW_URI, null, null, null, "_id DESC");
			mGrid.setAdapter(new LastViewAdapter(this, R.layout.unix_row_video, cursor, TRACK_FROM, VIDEO_TO));
		} else {
			// The folder page filters by the folder name shown in the spinner. The Videos page
			// lists all videos in the current sort order.
			Cursor cursor = mPage == VIDEOS ? queryVideos(this, null, null)
					: queryVideos(this, "bucket_display_name=?", new String[]{"" + mSpinner.getSelectedItem()});
			mGrid.setAdapter(new VideoAdapter(this, R.layout.unix_row_video, cursor, VIDEO_FROM, VIDEO_TO));
		}
	}

	private void closeGridCursor() {
		// Every adapter that loadGrid sets is a CursorAdapter, so the cast holds. The adapter is
		// null before the first loadGrid, so nothing is closed then.
		CursorAdapter adapter = (CursorAdapter) mGrid.getAdapter();
		if (adapter != null) {
			adapter.changeCursor(null);
		}
	}
}
