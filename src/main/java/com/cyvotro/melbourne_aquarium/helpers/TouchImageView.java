/*
 * Zooms the view with a pinch by setting its own scale, clamped to 1 through 4, and pans it with a
 * one-finger drag by setting its translation. panBy keeps that translation within the bounds where
 * the scaled view still covers its original area.
 */
package com.cyvotro.melbourne_aquarium.helpers;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/*
        An ImageView that zooms with a pinch (between MIN_SCALE and MAX_SCALE) and pans with a drag when zoomed,
        never past the image's edges.
 */
public class TouchImageView extends ImageView {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector scaleDetector;
    private final PointF last = new PointF();

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The gesture factor multiplies the current scale; for example, 3.5 × 1.5 = 5.25
                // clamps to 4. panBy(0, 0) then re-clamps the translation to the new scale, so
                // zooming back to 1 recentres the view.
                float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                panBy(0, 0);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    // Raw screen coordinates are used because the view's own coordinates shift
                    // with its translation and scale. Drags are ignored during a pinch or with
                    // more than one finger.
                    panBy(event.getRawX() - last.x, event.getRawY() - last.y);
                }
                // fall through
            case MotionEvent.ACTION_DOWN:
                // A move falls through to here, so each move's position becomes the base for the
                // next delta.
                last.set(event.getRawX(), event.getRawY());
                break;
        }
        return true;
    }

    // moves the zoomed view, keeping its edges outside the visible area
    private void panBy(float dx, float dy) {
        // With the default centre pivot, the scaled view overhangs each side by size × (scale − 1)
        // / 2. For example, a 400 px width at scale 2 allows ±200.
        float maxX = getWidth() * (getScaleX() - 1) / 2;
        float maxY = getHeight() * (getScaleY() - 1) / 2;
        setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
        setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
    }
}
