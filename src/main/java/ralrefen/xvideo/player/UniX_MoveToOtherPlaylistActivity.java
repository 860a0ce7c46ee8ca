/*
 * Lets the user pick an existing or new playlist to move a track into, then closes with a result
 * for the caller. onCreate reads the track from the launching intent, builds the list and starts a
 * loader whose playlist cursor feeds the adapter. Tapping a row passes its playlist_name to
 * addToPlaylist, which calls MySql.moveToPlaylist on a worker thread and posts the outcome back
 * through the shared Handler. The new-playlist button launches UniX_MakePlaylistActivity for a
 * result. A returned title is created in the database on a worker thread, and on success the
 * loader is restarted so the list shows it.
 */
package ralrefen.xvideo.player;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import ralrefen.xvideo.player.db.MyProvider;
import ralrefen.xvideo.player.db.MySql;
import ralrefen.xvideo.player.model.Track;

public class UniX_MoveToOtherPlaylistActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    protected CustomCursorAdapter mAdapter;
    /**
     * Request code checked in onActivityResult to recognise the reply from the playlist-creation
     * screen.
     */
    protected static final int REQUEST_CREATE_PLAYLIST = 3340;
    private ListView mList;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from
     * worker threads run on the UI thread, where toasts, setResult and finish are called.
     */
    private Handler handler = new Handler();
    /**
     * Track to move, read from the launching intent; onCreate stops early when it is absent, so
     * later code can rely on it being non-null.
     */
    private Track track;
    private LinearLayout mPrompt;
    private ImageView mImgNew;
    private String mMediaType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is added, which is why this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        track = getIntent().getParcelableExtra("EXTRA_TRACK");
        // With no track there is nothing to move; the return skips view setup and the loader
        // entirely.
        if (track == null) {
            finish();
            return;
        }

        mMediaType = track.getType();
        setContentView(R.layout.unix_activity_move_to_other_playlist);
        mList = (ListView) findViewById(R.id.grid);
        mPrompt = (LinearLayout) findViewById(R.id.promptSec);
        Button cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        mImgNew = (ImageView) findViewById(R.id.newButton);
        mImgNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(UniX_MoveToOtherPlaylistActivity.this, UniX_MakePlaylistActivity.class);
                // The chosen title comes back through onActivityResult under
                // REQUEST_CREATE_PLAYLIST.
                startActivityForResult(intent, REQUEST_CREATE_PLAYLIST);
            }
        });
        initList();
    }

    private void initList() {
        // The playlist_name column of each cursor row is shown in the row's title view; the
        // adapter starts with a null cursor and receives one in onLoadFinished.
        String[] uiBindFrom = {"playlist_name"};
        int[] uiBindTo = {R.id.title};
        mAdapter = new CustomCursorAdapter(this, R.layout.unix_row_add_to_playlist, null, uiBindFrom, uiBindTo, 0);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For a cursor-backed list the item is the adapter's cursor moved to the tapped
                // row, so the name read belongs to that row.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                if (cursor != null) {
                    String playlistName = cursor.getString(cursor.getColumnIndex("playlist_name"));
                    addToPlaylist(playlistName);
                }
            }
        });
        // Id 12345 is the same id restarted after a playlist is created; initLoader reuses an
        // existing loader with that id instead of querying again.
        getLoaderManager().initLoader(12345, null, this);
    }

    private void addToPlaylist(String playlistName) {
        final String name = playlistName;
        // The database write runs on its own thread to keep it off the main thread; only the
        // boolean outcome crosses back through the handler.
        new Thread(new Runnable() {

            public void run() {
                boolean msg = MySql.moveToPlaylist(getApplicationContext(), track, name);
                handler.post(new Runnable() {

                    public void run() {
                        // On success the toast joins the track name, the moved text and the
                        // playlist name with single spaces, and RESULT_OK tells the caller the
                        // move happened.
                        if (msg) {
                            Toast.makeText(UniX_MoveToOtherPlaylistActivity.this, track.getName() + " " + getResources().getString(R.string.moved_to_playlist) + " " + name, Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                        // The activity closes in both cases, after the result code has been set.
                        finish();
                    }
                });
            }
        }).start();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = MyProvider.PLAYLIST_URI;
        // Null projection, selection and sort order query every column of every playlist row in
        // the provider's default order.
        return new CursorLoader(this, uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (mAdapter != null) {
            if (cursor != null) {
                // swapCursor does not close the previous cursor, which is left to the loader that
                // delivered it.
                mAdapter.swapCursor(cursor);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null) {
            // Detaching the cursor here keeps the list from reading a cursor the loader is about
            // to close.
            mAdapter.swapCursor(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: a cancelled creation screen returns a different result code, and
        // its data may be absent.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CREATE_PLAYLIST) {
            final String name = data.getStringExtra("EXTRA_ALBUM_TITLE");
            // create playlist in db
            final Activity activity = this;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Creation runs on a worker thread; only the boolean result is posted back to
                    // the UI thread.
                    final boolean result = MySql.createPlaylist(activity.getApplicationContext(), name);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result) {
                                // Restarting the loader re-queries the provider so the new
                                // playlist appears in the list.
                                getLoaderManager().restartLoader(12345, null, UniX_MoveToOtherPlaylistActivity.this);
                            } else {
                                Toast.makeText(activity, R.string.playlist_created_fail, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel closes without setting a result; the ok branch passes an empty playlist name
            // to addToPlaylist.
            case R.id.cancel:
                finish();
                break;
            case R.id.ok:
                addToPlaylist("");
                break;
        }
    }

    /**
     * Binds playlist_name to the row title through SimpleCursorAdapter; bindView adds nothing to
     * the superclass binding.
     */
    protected class CustomCursorAdapter extends SimpleCursorAdapter {

        public CustomCursorAdapter(Context context, int row, Cursor c, String[] uiBindFrom, int[] uiBindTo, int flags) {
            super(context, row, c, uiBindFrom, uiBindTo, flags);
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(row, null);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
        }
    }
}
