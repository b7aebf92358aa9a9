// Stand-in for QuickDrawable (com.lm.quickdrawable), not on Maven Central: a builder of a
// GradientDrawable (fill colour, corner radii and border, sizes in dp) set as a view's background.
// into() applies it and starts the builder afresh, so one instance can build many backgrounds.
package com.lm.quickdrawable;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class QuickDrawable {
    private int color;
    private float[] corners;
    private int border;
    private int borderColor;

    public QuickDrawable() {
        reset();
    }

    private void reset() {
        color = Color.TRANSPARENT;
        corners = new float[]{0, 0, 0, 0};
        border = 0;
        borderColor = Color.GRAY;
    }

    private static float dp(float v) {
        return v * Resources.getSystem().getDisplayMetrics().density;
    }

    public QuickDrawable color(int color) {
        this.color = color;
        return this;
    }

    public QuickDrawable corner(int radiusDp) {
        return corner(radiusDp, radiusDp, radiusDp, radiusDp);
    }

    public QuickDrawable corner(int topLeft, int topRight, int bottomLeft, int bottomRight) {
        corners = new float[]{dp(topLeft), dp(topRight), dp(bottomLeft), dp(bottomRight)};
        return this;
    }

    public QuickDrawable border(int widthDp) {
        this.border = widthDp;
        return this;
    }

    public QuickDrawable borderColor(int color) {
        this.borderColor = color;
        return this;
    }

    public void into(View view) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setColor(color);
        float tl = corners[0], tr = corners[1], bl = corners[2], br = corners[3];
        d.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        if (border > 0) d.setStroke(Math.max(1, (int) dp(border)), borderColor);
        view.setBackground(d);
        reset();
    }
}
