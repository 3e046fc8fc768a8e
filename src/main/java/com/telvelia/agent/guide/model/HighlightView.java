/*
 * A highlight backed by one view. Its rectangle is the view's current bounds in the guide
 * container's coordinates, recomputed on every call so it follows the view if it moves.
 */
package com.telvelia.agent.guide.model;

import android.graphics.RectF;
import android.view.View;

/** 以一个 View 为高亮区域 */
public class HighlightView implements HighLight {
    /**
     * A fixed corner radius in pixels, shared by every rounded-rectangle highlight.
     */
    private static final int ROUND_RADIUS = 24;
    private final View view;
    private final Shape shape;
    private final HighlightOptions options;

    public HighlightView(View view, Shape shape, HighlightOptions options) {
        this.view = view;
        this.shape = shape;
        this.options = options;
    }

    @Override
    public RectF getRectF(View container) {
        int[] viewLocation = new int[2];
        int[] containerLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        container.getLocationInWindow(containerLocation);
        // The view's window position minus the container's; a view at (300, 500) in a container at
        // (0, 80) gives left 300, top 420.
        float left = viewLocation[0] - containerLocation[0];
        float top = viewLocation[1] - containerLocation[1];
        return new RectF(left, top, left + view.getWidth(), top + view.getHeight());
    }

    @Override
    public float getRadius() {
        // Half the larger side, so the circle covers the whole view along its longest side.
        return Math.max(view.getWidth(), view.getHeight()) / 2f;
    }

    @Override
    public int getRound() {
        return ROUND_RADIUS;
    }

    @Override
    public HighlightOptions getOptions() {
        return options;
    }

    @Override
    public Shape getShape() {
        return shape;
    }
}
