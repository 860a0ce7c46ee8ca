package ralrefen.xvideo.player;

import android.graphics.drawable.Drawable;

/**
 * Mutable holder for one drawer entry's label and icon. Both can be replaced after construction
 * through the setters.
 */
public class UniX_NavigationItem {
    public UniX_NavigationItem(String title, Drawable icon) {
        uniText = title;
        uniDrawable = icon;
    }

    private String uniText;
    private Drawable uniDrawable;

    public String getText() {
        return uniText;
    }

    public void setText(String text) {
        uniText = text;
    }

    public Drawable getDrawable() {
        return uniDrawable;
    }

    public void setDrawable(Drawable drawable) {
        uniDrawable = drawable;
    }
}
