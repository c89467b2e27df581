// Stand-in for com.google.android.maps.MapView of the Google Maps Android API v1 (maps.jar of the
// retired "Google APIs" SDK add-on), which no registry serves. It shows no map tiles: it keeps a
// centre and a zoom level, projects points with the Web Mercator scale of that zoom (longitude and
// latitude taken as linear), draws its overlays and hands them touches, and lays out child views
// anchored to a GeoPoint (MapView.LayoutParams).
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 1;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);

    private final Projection projection = new Projection() {
        public GeoPoint fromPixels(int x, int y) {
            double e6PerPixel = e6PerPixel();
            return new GeoPoint(
                    (int) (center.getLatitudeE6() - (y - getHeight() / 2) * e6PerPixel),
                    (int) (center.getLongitudeE6() + (x - getWidth() / 2) * e6PerPixel));
        }

        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) {
                out = new Point();
            }
            double e6PerPixel = e6PerPixel();
            out.x = getWidth() / 2 + (int) ((in.getLongitudeE6() - center.getLongitudeE6()) / e6PerPixel);
            out.y = getHeight() / 2 - (int) ((in.getLatitudeE6() - center.getLatitudeE6()) / e6PerPixel);
            return out;
        }
    };

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public MapView(Context context, String apiKey) {
        super(context);
        setWillNotDraw(false);
    }

    /** Microdegrees per pixel at the current zoom: 360 degrees over 256 * 2^zoom pixels. */
    double e6PerPixel() {
        return 360.0 * 1E6 / (256.0 * (1 << zoom));
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public int getZoomLevel() {
        return zoom;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    /** This stand-in has no zoom buttons; the setting is accepted and has no effect. */
    public void setBuiltInZoomControls(boolean on) {
    }

    public void displayZoomControls(boolean takeFocus) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this, true);
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Children anchored to a point are placed at that point's pixel position.
        Point p = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            android.view.View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (lp.point == null) {
                    continue;
                }
                projection.toPixels(lp.point, p);
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                int x = p.x - w / 2;
                int y = lp.alignment == LayoutParams.BOTTOM_CENTER ? p.y - h : p.y - h / 2;
                child.layout(x, y, x + w, y + h);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The last overlay added is on top and is asked first.
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTouchEvent(event, this)) {
                return true;
            }
        }
        return true;
    }

    /**
     * Layout parameters of a child view anchored to a GeoPoint.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public static final int MODE_MAP = 0;
        public static final int MODE_VIEW = 1;
        public static final int CENTER = Gravity.CENTER;
        public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        public int mode = MODE_VIEW;
        public GeoPoint point;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.mode = MODE_MAP;
            this.point = point;
            this.alignment = alignment;
        }
    }
}
