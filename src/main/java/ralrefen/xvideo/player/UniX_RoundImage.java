/*
 * Draws a bitmap clipped to an oval that fills the drawable's bounds. The constructor wraps the
 * bitmap in a clamped BitmapShader on a single Paint. onBoundsChange copies the bounds into the
 * shared RectF, and draw fills that oval with the paint, so the bitmap shows only inside the
 * ellipse. The alpha, color filter, filtering, dither and anti-alias setters all change that same
 * paint. setColorFilter alone does not ask for a redraw.
 */
package ralrefen.xvideo.player;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class UniX_RoundImage extends Drawable {

    private final Bitmap mBitmap;
    private final Paint mPaint;
    private final int mBitmapWidth;
    private final int mBitmapHeight;
    private final RectF mRectF;

    public UniX_RoundImage(Bitmap bitmap) {

        mBitmap = bitmap;
        mRectF = new RectF();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        // With no local matrix the shader draws the bitmap at its own pixel size from the canvas
        // origin, not scaled to the bounds; CLAMP repeats the edge pixels wherever the oval
        // extends past the bitmap.
        final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint.setShader(shader);
        mBitmapWidth = mBitmap.getWidth();
        mBitmapHeight = mBitmap.getHeight();
    }


    @Override
    public void draw(Canvas canvas) {
        // mRectF starts as an empty rectangle, so nothing is drawn until bounds have been set.
        canvas.drawOval(mRectF, mPaint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mRectF.set(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        // Skipping an unchanged value avoids a needless invalidateSelf.
        if (mPaint.getAlpha() != alpha) {
            mPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Translucent because the area outside the oval is left transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // Intrinsic size is the bitmap's pixel size, captured once in the constructor.
        return mBitmapWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmapHeight;
    }

    public void setAntiAlias(boolean aa) {
        mPaint.setAntiAlias(aa);
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        mPaint.setFilterBitmap(filter);
        invalidateSelf();
    }

    @Override
    public void setDither(boolean dither) {
        mPaint.setDither(dither);
        invalidateSelf();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
