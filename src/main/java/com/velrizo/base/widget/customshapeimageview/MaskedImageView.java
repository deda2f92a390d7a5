/*
 * Draws an ImageView's drawable through a mask that a subclass supplies. onDraw renders the
 * drawable into an offscreen bitmap sized to the view, placing it with applyBounds, and cuts it
 * with the mask using DST_IN. It caches the result in a SoftReference and draws it into a saved
 * layer. invalidate recycles the cached image and the mask so the next draw rebuilds both; the
 * cache may also be cleared when memory runs low.
 */
package com.velrizo.base.widget.customshapeimageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public abstract class MaskedImageView extends ImageView {
    private final static String TAG = MaskedImageView.class.getSimpleName();

    private Paint paint;
    /**
     * Held softly so the garbage collector may clear it under memory pressure; a cleared or
     * recycled entry is rebuilt on the next draw.
     */
    private SoftReference<Bitmap> cachedBitmap;

    protected Context context;
    protected Bitmap maskBitmap;
    /**
     * DST_IN keeps the existing pixels only where the source, here the mask, is opaque, scaled by
     * the source's alpha.
     */
    private static final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    public MaskedImageView(Context context) {
        super(context);
        init(context);
    }

    public MaskedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MaskedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    protected abstract Bitmap getMaskBitmap();

    @Override
    public void invalidate() {
        // The cached bitmap is recycled and dropped. The mask is recycled but its reference is
        // kept, and the isRecycled check in onDraw then asks getMaskBitmap for a new one.
        if (cachedBitmap != null && cachedBitmap.get() != null) {
            cachedBitmap.get().recycle();
            cachedBitmap = null;
        }
        if (maskBitmap != null) {
            maskBitmap.recycle();
        }
        super.invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // In layout previews the plain ImageView drawing is used, with no mask.
        if(isInEditMode()){
            super.onDraw(canvas);
        }else{
            int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            try {
                Bitmap bitmap = cachedBitmap != null ? cachedBitmap.get() : null;

                if (bitmap != null && bitmap.isRecycled()) {
                    bitmap = null;
                }

                if (bitmap == null || bitmap.isRecycled()) {
                    Drawable drawable = getDrawable();
                    // With no drawable, nothing is drawn. The normal ImageView onDraw is not
                    // called on this path, so scale type and image matrix don't apply; placement
                    // comes only from applyBounds.
                    if (drawable != null) {
                        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
                        Canvas tempCanvas = new Canvas(bitmap);
                        applyBounds(drawable);
                        drawable.draw(tempCanvas);
                        if (maskBitmap == null || maskBitmap.isRecycled()) {
                            maskBitmap = getMaskBitmap();
                        }
                        paint.reset();
                        paint.setFilterBitmap(false);
                        paint.setXfermode(xfermode);
                        // Drawn with filtering off and the DST_IN mode, the mask at (0,0) removes
                        // every pixel of the drawable outside its opaque area.
                        tempCanvas.drawBitmap(maskBitmap, 0, 0, paint);
                        cachedBitmap = new SoftReference<Bitmap>(bitmap);
                    }
                }
                if (bitmap == null) {
                    return;
                } else {
                    // The mode is cleared so the finished image is drawn normally onto the layer.
                    paint.setXfermode(null);
                    canvas.drawBitmap(bitmap, 0, 0, paint);
                }

            } catch (Exception e) {
                // Any caught exception, such as createBitmap rejecting a zero width, is logged and
                // the frame is skipped; the finally block still restores the layer.
                System.gc();
                Log.e(TAG, String.format("Failed to draw, Id :: %s. Error occurred :: %s", getId(), e.toString()));
            } finally {
                canvas.restoreToCount(sc);
            }
        }

    }

    /**
     * Subclasses override this to place the drawable elsewhere; by default the drawable fills the
     * whole view.
     */
    protected void applyBounds(Drawable drawable) {
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }
}
