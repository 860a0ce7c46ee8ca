/*
 * Common base for Track array adapters that keeps the host activity, an inflater, the application
 * singleton and its image loader for subclasses. Both constructors pass resource 0 to
 * ArrayAdapter, so subclasses must build their own row views instead of relying on the default
 * TextView binding. The context must be a UniX_BaseActivity, or the cast in either constructor
 * throws ClassCastException.
 */
package ralrefen.xvideo.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import ralrefen.xvideo.player.UniX_BaseActivity;
import ralrefen.xvideo.player.app.MyApp;
import ralrefen.xvideo.player.model.Track;
import ralrefen.xvideo.player.utils.MyImageUtil;

public class MyBaseAdapter extends ArrayAdapter<Track> {

    protected UniX_BaseActivity ctx;
    protected LayoutInflater mInflater;
    protected MyImageUtil mImageUtil;
    protected MyApp app;
    protected static final String TAG = "MyBaseAdapter";
    public MyBaseAdapter(Context context) {
        super(context, 0);
        ctx = (UniX_BaseActivity) context;
        mInflater = LayoutInflater.from(context);
        app = MyApp.getInstance();
        mImageUtil = app.getMyImageUtil();
    }

    public MyBaseAdapter(Context context, ArrayList<Track> arr) {
        super(context, 0, arr);
        ctx = (UniX_BaseActivity) context;
        mInflater = LayoutInflater.from(context);
        app = MyApp.getInstance();
        mImageUtil = app.getMyImageUtil();
    }
}
