/*
 * Lays out a WatermarkView at 600 by 800, draws it into a bitmap canvas of the same size, and
 * checks the text calls recorded on the canvas.
 */
package com.telvelia.agent.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.telvelia.agent.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

/**
 * LEGACY mode lets shadowOf(canvas) record each drawText call, which the assertions read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class WatermarkViewTest {
    @Test
    public void watermarkDrawsTheCompanyNameAcrossTheView() {
        WatermarkView view = new WatermarkView(App.getContext());
        view.layout(0, 0, 600, 800);
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        // More than one text draw is expected, so the name is repeated across the view.
        assertTrue(shadow.getTextHistoryCount() > 1);
        assertEquals("Telvelia", shadow.getDrawnTextEvent(0).text);
        // This is white with alpha 0x44, which is 68 of 255, about 27% opacity.
        assertEquals(0x44FFFFFF, shadow.getDrawnTextEvent(0).paint.getColor());
    }
}
