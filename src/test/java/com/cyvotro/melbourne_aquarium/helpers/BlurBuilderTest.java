/*
 * Checks BlurBuilder.blur on a 400 by 200 view laid out by hand, with a black left half and a
 * white right half. The result is a quarter of the size each way, 100 by 50. Pure colours survive
 * far from the seam, the two are mixed at the seam, and the top row stays fully opaque.
 */
package com.cyvotro.melbourne_aquarium.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurBuilderTest {

    @Test
    public void drawsTheViewSmallerAndBlursItsEdges() {
        // a view black on its left half, white on its right
        LinearLayout view = new LinearLayout(RuntimeEnvironment.getApplication());
        for (int colour : new int[]{Color.BLACK, Color.WHITE}) {
            View half = new View(RuntimeEnvironment.getApplication());
            half.setBackgroundColor(colour);
            view.addView(half, new LinearLayout.LayoutParams(200, 200));
        }
        // The view is never attached to a window, so without measure and layout it would have zero
        // size and nothing to draw.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 200);

        Bitmap blurred = BlurBuilder.blur(view);
        assertEquals(100, blurred.getWidth());
        assertEquals(50, blurred.getHeight());
        // The seam falls at x 50 of 100. Columns 0 and 99 lie far enough from it to keep pure
        // black and pure white.
        assertEquals(Color.BLACK, blurred.getPixel(0, 25));
        assertEquals(Color.WHITE, blurred.getPixel(99, 25));
        int edge = Color.red(blurred.getPixel(50, 25));
        // The red channel runs from 0 in black to 255 in white. A value strictly between 60 and
        // 200 at x 50 shows the two halves were blended.
        assertTrue("edge " + edge, edge > 60 && edge < 200);
        // Alpha 255 on the top edge shows the blur brought in no transparency from outside the
        // bitmap.
        assertEquals(Color.alpha(blurred.getPixel(50, 0)), 255);
    }
}
