// Stand-in for the ShapeView library (com.hjq.shape), written from this project's callers.
package com.hjq.shape.builder;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/** Builds a view's background shape: a solid gradient with the view's corner radius kept. */
public class ShapeDrawableBuilder {
    private final View view;
    private int[] solidColors;

    public ShapeDrawableBuilder(View view) {
        this.view = view;
    }

    public ShapeDrawableBuilder setSolidGradientColors(int startColor, int endColor) {
        solidColors = new int[]{startColor, endColor};
        return this;
    }

    public void intoBackground() {
        GradientDrawable drawable = view.getBackground() instanceof GradientDrawable
                ? (GradientDrawable) view.getBackground().mutate() : new GradientDrawable();
        drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        drawable.setColors(solidColors);
        view.setBackground(drawable);
    }
}
