/*
 * Supplies spinner rows for a fixed array of strings, with one layout for the closed spinner and
 * another for its dropdown. getView and getDropDownView both go through getCustomView, which
 * inflates the given layout and puts the item's string into its R.id.text view. The item array
 * passed to the superclass backs getItem.
 */
package ralrefen.xvideo.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ralrefen.xvideo.player.R;

public class SpinnerAdapter extends ArrayAdapter<String> {

    public enum PageType {
        FAVORITE, FOLDERS, VIDEOS
    }

    private Context activity;
    private LayoutInflater inflater;
    private PageType mPageType;

    private static int sLayout = R.layout.unix_simple_spinner_item;
    private static int sLayouDropdown = R.layout.unix_simple_spinner_dropdown_item;

    public SpinnerAdapter(Context activity, String itemsList[], PageType pageType) {
        // sLayout given here is only the superclass's default; getView below inflates its own
        // rows.
        super(activity, sLayout, itemsList);
        this.activity = activity;
        this.mPageType = pageType;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(sLayouDropdown, position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(sLayout, position, convertView, parent);
    }

    public View getCustomView(int layout, int position, View convertView,
                              ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is ignored; each layout used must
        // contain a TextView with id text.
        View row = inflater.inflate(layout, parent, false);
        TextView text = (TextView) row.findViewById(R.id.text);

        String mainMenu = getItem(position);
        text.setText(mainMenu);


        return row;
    }
}
