// Stand-in for the PhotoView library (the served versions lack isScaling()): an ImageView whose
// image is fitted to the view and pinch-zoomed (1x to 3x, around the pinch focus) through its
// image matrix; isScaling() is true while a pinch is in progress.
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Unlike the PhotoView library, this handles only pinch zoom: there is no double-tap zoom, no
 * dragging to pan a zoomed image and no fling.
 */
public class PhotoView extends AppCompatImageView {
    private final Matrix zoom = new Matrix();
    private final ScaleGestureDetector detector;
    private float scale = 1f;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float factor = Math.max(1f, Math.min(3f, scale * d.getScaleFactor())) / scale;
                scale *= factor;
                if (scale == 1f) zoom.reset();
                else zoom.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public float getScale() {
        return scale;
    }

    public boolean isScaling() {
        return detector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        super.onTouchEvent(event);
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (detector != null) applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    private void applyMatrix() {
        Drawable d = getDrawable();
        Matrix m = new Matrix();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        m.postConcat(zoom);
        setImageMatrix(m);
    }
}
