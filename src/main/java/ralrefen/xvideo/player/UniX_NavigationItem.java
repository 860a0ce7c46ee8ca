/*
 * Holds the title text and icon for one navigation drawer entry; the constructor sets both, and
 * each can be replaced later through its setter.
 */
package ralrefen.xvideo.player;

import android.graphics.drawable.Drawable;

public class UniX_NavigationItem {
    public UniX_NavigationItem(String title, Drawable icon) {
        mText = title;
        mDrawable = icon;
    }

    private String mText;
    private Drawable mDrawable;

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
    }
}
