/*
 * A Path that mirrors each moveTo and lineTo point before adding it. x becomes width − x when
 * flipX is set and y becomes height − y when flipY is set, so with width 100 a call at x 30 lands
 * at 70. Each mirrored point is also appended to points, truncated to int. Other Path methods are
 * not overridden, so their points are neither mirrored nor recorded.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;

class IBPath extends Path {
    private boolean flipX;
    private boolean flipY;
    private int width;
    private int height;
    ArrayList<Point> points;

    public IBPath(boolean x, boolean y, int width, int height) {
        this.points = new ArrayList<>();
        this.flipX = x;
        this.flipY = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public void lineTo(float x, float y) {
        float currentX = x;
        float currentY = y;
        if(this.flipX) {
            currentX = (float)this.width - x;
        }

        if(this.flipY) {
            currentY = (float)this.height - y;
        }

        super.lineTo(currentX, currentY);
        this.points.add(new Point((int)currentX, (int)currentY));
    }

    @Override
    public void moveTo(float x, float y) {
        float currentX = x;
        float currentY = y;
        if(this.flipX) {
            currentX = (float)this.width - x;
        }

        if(this.flipY) {
            currentY = (float)this.height - y;
        }

        super.moveTo(currentX, currentY);
        this.points.add(new Point((int)currentX, (int)currentY));
    }
}
