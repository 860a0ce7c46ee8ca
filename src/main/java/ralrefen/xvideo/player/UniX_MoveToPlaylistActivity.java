/*
 * Lets the user add a track to a playlist chosen from a list, or to one they create first, and
 * reports the outcome in a toast before closing. onCreate reads the track from the launching
 * intent, wires the new, ok and cancel buttons, and starts a loader whose playlist cursor feeds
 * the adapter. A tapped row or the ok button calls addToPlaylist, which runs MySql.addToPlaylist
 * on a worker thread and posts the outcome back through the shared Handler. A title returned by
 * UniX_MakePlaylistActivity is created on a worker thread, and on success the loader is restarted
 * so the list refreshes.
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
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import ralrefen.xvideo.player.db.MyProvider;
import ralrefen.xvideo.player.db.MySql;
import ralrefen.xvideo.player.model.Track;

public class UniX_MoveToPlaylistActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    protected CustomCursorAdapter mAdapter;
    /**
     * Request code that onActivityResult matches to recognise the creation screen's reply.
     */
    protected static final int REQUEST_CREATE_PLAYLIST = 3340;
    private ListView mList;
    /**
     * Constructed on the main thread, so work posted to it from background threads runs where
     * toasts and finish are allowed.
     */
    private Handler handler = new Handler();
    /**
     * Track to add, read from the EXTRA_TRACK parcelable of the launching intent.
     */
    private Track track;
    private ImageView mImgNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, hence its place ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        track = getIntent().getParcelableExtra("EXTRA_TRACK");
        if (track == null) {
            finish();
        }
        setContentView(R.layout.unix_activity_move_to_playlist);
        mList = (ListView) findViewById(R.id.grid);
        mImgNew = (ImageView) findViewById(R.id.newButton);
        mImgNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(UniX_MoveToPlaylistActivity.this, UniX_MakePlaylistActivity.class);
                startActivityForResult(intent, REQUEST_CREATE_PLAYLIST);
            }
        });
        Button cancel = (Button) findViewById(R.id.cancel);
        Button ok = (Button) findViewById(R.id.ok);
        cancel.setOnClickListener(this);
        // Ok and cancel both route to this activity's onClick, which switches on the view id.
        ok.setOnClickListener(this);
        initList();
    }

    private void initList() {
        String[] uiBindFrom = {"playlist_name"};
        int[] uiBindTo = {R.id.title};
        // Rows show playlist_name in R.id.title; the cursor starts null and arrives through
        // onLoadFinished.
        mAdapter = new CustomCursorAdapter(this, R.layout.unix_row_add_to_playlist, null, uiBindFrom, uiBindTo, 0);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item at a position of a cursor-backed list is the adapter's cursor moved to
                // that row, so the name comes from the tapped row.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                if (cursor != null) {
                    String playlistName = cursor.getString(cursor.getColumnIndex("playlist_name"));
                    addToPlaylist(playlistName);
                }
            }
        });
        // Loader id 12345 is reused in onActivityResult so a restart replaces this same loader.
        getLoaderManager().initLoader(12345, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = MyProvider.PLAYLIST_URI;
        // Null projection, selection and sort order fetch all columns of all playlist rows in the
        // provider's order.
        return new CursorLoader(this, uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (mAdapter != null) {
            if (cursor != null) {
                // swapCursor leaves the previous cursor open; closing it stays with the loader
                // that owns it.
                mAdapter.swapCursor(cursor);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null) {
            // Releasing the cursor before the loader closes it stops the list reading a closed
            // cursor.
            mAdapter.swapCursor(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requiring RESULT_OK as well as the request code skips cancelled creations, whose data
        // may be absent.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CREATE_PLAYLIST) {
            final String name = data.getStringExtra("EXTRA_ALBUM_TITLE");
            // create playlist in db
            final Activity activity = this;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The insert runs off the main thread, and only its boolean result is passed
                    // back through the handler.
                    final boolean result = MySql.createPlaylist(activity.getApplicationContext(), name);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result) {
                                // Re-running the query makes the newly created playlist appear
                                // without reopening the screen.
                                getLoaderManager().restartLoader(12345, null, UniX_MoveToPlaylistActivity.this);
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
            case R.id.cancel:
                finish();
                break;
            case R.id.ok:
                // The ok button adds the track under an empty playlist name.
                addToPlaylist("");
                break;
        }
    }

    private void addToPlaylist(String playlistName) {
        final String name = playlistName;
        new Thread(new Runnable() {

            public void run() {
                // True means the track was added; this picks the toast text and whether RESULT_OK
                // is set.
                boolean msg = MySql.addToPlaylist(getApplicationContext(), track, name);
                handler.post(new Runnable() {

                    public void run() {
                        if (msg) {
                            Toast.makeText(UniX_MoveToPlaylistActivity.this, track.getName() + " " + getResources().getString(R.string.added_in_favorite), Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                        } else {
                            // On failure a toast is shown but no result is set, so the caller
                            // receives the default result.
                            Toast.makeText(UniX_MoveToPlaylistActivity.this, track.getName() + " " + getResources().getString(R.string.cannot_add_into_favorite), Toast.LENGTH_SHORT).show();
                        }
                        // The activity closes after either outcome.
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * SimpleCursorAdapter subclass whose bindView simply delegates to the superclass.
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
