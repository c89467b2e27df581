// Stand-in for com.google.android.maps.ItemizedOverlay of the Google Maps Android API v1 (maps.jar
// of the retired "Google APIs" SDK add-on), which no registry serves: draws a marker for each item
// that the subclass creates and reports a tap on one through onTap.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final ArrayList<Item> populated = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Sets the marker's bounds so that its bottom centre is on the item's point. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int w = marker.getIntrinsicWidth();
        int h = marker.getIntrinsicHeight();
        marker.setBounds(-w / 2, -h, w - w / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Reads every item from createItem; call after the items change. */
    protected final void populate() {
        populated.clear();
        for (int i = 0; i < size(); i++) {
            populated.add(createItem(i));
        }
    }

    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || defaultMarker == null) {
            return;
        }
        Point p = new Point();
        for (Item item : populated) {
            mapView.getProjection().toPixels(item.getPoint(), p);
            canvas.save();
            canvas.translate(p.x, p.y);
            defaultMarker.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
        if (e.getAction() != MotionEvent.ACTION_UP || defaultMarker == null) {
            return false;
        }
        Point p = new Point();
        Rect bounds = defaultMarker.getBounds();
        // The last drawn marker is on top, so it is hit first.
        for (int i = populated.size() - 1; i >= 0; i--) {
            mapView.getProjection().toPixels(populated.get(i).getPoint(), p);
            if (bounds.contains((int) e.getX() - p.x, (int) e.getY() - p.y)) {
                return onTap(i);
            }
        }
        return false;
    }
}
