/*
 * Draws one end of a text selection as a thin line along an edge of the end character plus a grip
 * image, and tests touches against that grip. The constructor loads both images by resource name
 * from the app's own package. Either image may be null when its resource is absent, and the part
 * it draws is then skipped. On each draw or hitTest call the layout counts as horizontal or
 * vertical, decided by the page view's progression direction and, on right-to-left pages, by the
 * text direction in the parameters. hitTest reuses computeHandleRect, so the touchable area is
 * exactly where the grip was drawn.
 */
package com.talbeza.android.nfbookreader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Default selection handle implementation.
 */
public class DefaultSelectionHandle implements SelectionHandle {
    /**
     * Supplies the Context for resources and, on every call, the progression direction, so a
     * change of direction takes effect at the next draw without rebuilding the handle.
     */
    private final PageView pageView;

    /**
     * Whether this selection handle is the start-point one or the end-point one.
     */
    private final DefaultSelectionHandle$Type type;

    /**
     * The drawable used for the handle part. The actual location of the drawable depends on the type
     * of handle, the page progression direction and the {@code textDirection} value in each
     * {@code draw}/{@code hitTest} call.
     */
    private final Drawable handleDrawable;

    /**
     * The line part of the handle. This drawable is drawn before (i.e. behind) {@link #handleDrawable},
     * so if {@code handleDrawable} is null, only the line part is shown.
     */
    private final Drawable lineDrawable;

    public DefaultSelectionHandle(PageView pageView, DefaultSelectionHandle$Type type) {
        if (pageView == null || type == null) {
            throw new NullPointerException();
        }

        this.pageView = pageView;
        this.type = type;

        // getIdentifier returns 0 for a name it cannot find; getDrawable then throws
        // Resources.NotFoundException, which loadDrawable turns into null.
        Context context = pageView.getContext();
        Resources res = context.getResources();
        String packageName = context.getPackageName();

        String handleResName = null;
        switch (type) {
            case START:
                handleResName = "nfbr_select_handle_start";
                break;
            case END:
                handleResName = "nfbr_select_handle_end";
                break;
            default:
                throw new AssertionError();
        }
        handleDrawable = loadDrawable(res, res.getIdentifier(handleResName, "drawable", packageName));

        lineDrawable = loadDrawable(res, res.getIdentifier("nfbr_select_handle_line", "drawable", packageName));
    }

    /**
     * Called only after handleDrawable is checked for null, since it reads its intrinsic size.
     * Horizontal: START is centred on the character's left edge and sits above its top, while END
     * is centred on the right edge and hangs below the bottom. Example: left 100, top 50 and a
     * 40×60 grip give START (80, -10, 120, 50). Vertical: START lies right of the character,
     * centred on its top edge, and END lies left of it, centred on its bottom edge.
     */
    private Rect computeHandleRect(SelectionHandleParameters param) {
        RectF charBounds = param.bounds;
        Rect handleRect = new Rect(0, 0, handleDrawable.getIntrinsicWidth(), handleDrawable.getIntrinsicHeight());

        PageProgressionDirection pageProgressionDirection = pageView.contentOperator.progressionDirection;
        SelectionHandleParameters$TextDirection textDirection = param.textDirection;

        if (pageProgressionDirection == PageProgressionDirection.LEFT_TO_RIGHT ||
                (pageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT && textDirection == SelectionHandleParameters$TextDirection.LEFT_TO_RIGHT)) {
            // The layout direction is horizontal.
            switch (type) {
                case START:
                    handleRect.offsetTo(Math.round(charBounds.left), Math.round(charBounds.top));
                    handleRect.offset(-handleRect.width() / 2, -handleRect.height());
                    break;
                case END:
                    handleRect.offsetTo(Math.round(charBounds.right), Math.round(charBounds.bottom));
                    handleRect.offset(-handleRect.width() / 2, 0);
                    break;
                default:
                    throw new AssertionError();
            }
        } else if (pageProgressionDirection == PageProgressionDirection.TOP_TO_BOTTOM ||
                (pageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT && textDirection == SelectionHandleParameters$TextDirection.TOP_TO_BOTTOM)) {
            // The layout direction is vertical.
            switch (type) {
                case START:
                    handleRect.offsetTo(Math.round(charBounds.right), Math.round(charBounds.top));
                    handleRect.offset(0, -handleRect.height() / 2);
                    break;
                case END:
                    handleRect.offsetTo(Math.round(charBounds.left), Math.round(charBounds.bottom));
                    handleRect.offset(-handleRect.width(), -handleRect.height() / 2);
                    break;
                default:
                    throw new AssertionError();
            }
        } else {
            // Any other combination ends here, for example a right-to-left page whose text
            // direction is RIGHT_TO_LEFT or null.
            throw new AssertionError();
        }
        return handleRect;
    }

    /**
     * Only NotFoundException is caught, so a missing resource yields null and the handle falls
     * back to whichever part remains.
     */
    private static Drawable loadDrawable(Resources res, int id) {
        Drawable drawable = null;
        try {
            //noinspection deprecation
            drawable = res.getDrawable(id);
        } catch (Resources.NotFoundException e) {
        }
        return drawable;
    }

    @Override
    public final void draw(Canvas canvas, SelectionHandleParameters param) {
        if (lineDrawable != null) {
            RectF charBounds = param.bounds;
            Rect bounds =
                    new Rect(
                            Math.round(charBounds.left),
                            Math.round(charBounds.top),
                            Math.round(charBounds.right),
                            Math.round(charBounds.bottom)
                    );

            // Density is a float and the (int) casts below truncate it: at 2.625 the line gains 2
            // pixels per side, and below 1.0 it gains none.
            float dpi = pageView.getContext().getResources().getDisplayMetrics().density;

            PageProgressionDirection pageProgressionDirection = pageView.contentOperator.progressionDirection;
            SelectionHandleParameters$TextDirection textDirection = param.textDirection;

            if (pageProgressionDirection == PageProgressionDirection.LEFT_TO_RIGHT ||
                    (pageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT && textDirection == SelectionHandleParameters$TextDirection.LEFT_TO_RIGHT)) {
                // The layout direction is horizontal.
                switch (type) {
                    // The character rectangle collapses to its left edge (START) or right edge
                    // (END), giving a zero-width vertical line as tall as the character. Example:
                    // bounds (100, 50, 120, 80), density 2 and grip height 64 become (100, 50,
                    // 100, 80) for START, then (98, 50, 102, 80), then (98, 42, 102, 88).
                    case START:
                        bounds.right = bounds.left;
                        break;
                    case END:
                        bounds.left = bounds.right;
                        break;
                    default:
                        throw new AssertionError();
                }

                // Widen the line by one density unit on each side.
                bounds.inset(-(int) dpi, 0);

                if (handleDrawable != null) {
                    // Extend the line by 1/8 of the handle height on each side.
                    bounds.inset(0, -handleDrawable.getIntrinsicHeight() / 8);
                }
            } else if (pageProgressionDirection == PageProgressionDirection.TOP_TO_BOTTOM ||
                    (pageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT && textDirection == SelectionHandleParameters$TextDirection.TOP_TO_BOTTOM)) {
                // The layout direction is vertical.
                switch (type) {
                    // Here the rectangle collapses to its top edge (START) or bottom edge (END),
                    // giving a horizontal line as wide as the character.
                    case START:
                        bounds.bottom = bounds.top;
                        break;
                    case END:
                        bounds.top = bounds.bottom;
                        break;
                    default:
                        throw new AssertionError();
                }

                // Widen the line by one density unit on each side.
                bounds.inset(0, -(int) dpi);

                if (handleDrawable != null) {
                    // Extend the line by 1/8 of the handle width on each side.
                    bounds.inset(-handleDrawable.getIntrinsicWidth() / 8, 0);
                }
            } else {
                throw new AssertionError();
            }

            lineDrawable.setBounds(bounds);
            lineDrawable.draw(canvas);
        }

        if (handleDrawable != null) {
            Rect handleRect = computeHandleRect(param);
            handleDrawable.setBounds(handleRect);
            handleDrawable.draw(canvas);
        }
    }

    @Override
    public final boolean hitTest(PointF point, SelectionHandleParameters param) {
        boolean hit = false;
        if (handleDrawable != null) {
            Rect handleRect = computeHandleRect(param);
            // Touch coordinates are truncated to int, and Rect.contains includes the left and top
            // edges but not the right and bottom. Without a grip image the result stays false, so
            // a line-only handle cannot be grabbed.
            hit = handleRect.contains((int) point.x, (int) point.y);
        }
        return hit;
    }
}
