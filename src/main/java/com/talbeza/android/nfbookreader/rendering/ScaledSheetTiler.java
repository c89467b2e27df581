package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.common.util.concurrent.ListenableFuture;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Covers the visible part of the zoomed current sheet with tiles rendered at the zoom scale, one
 * request at a time, nearest the visible area first. Used on the UI thread.
 */
public final class ScaledSheetTiler {
    /** Edge of a tile in pixels of the scaled content. */
    static final int TILE_SIZE = 512;

    final ScaledSheetTiler$Callback callback;
    /** Tiles by frame. */
    public final Map<Rect, ScaledSheetTiler$Tile> tiles = new HashMap<Rect, ScaledSheetTiler$Tile>();
    /** The same tiles in the order they are requested. */
    public final List<ScaledSheetTiler$Tile> prioritizedTiles = new ArrayList<ScaledSheetTiler$Tile>();
    /** The tile being rendered, or null. */
    public ScaledSheetTiler$Tile pendingTile = null;
    public float scale = 1;
    private boolean enabled = false;
    private int currentIndex = Integer.MIN_VALUE;
    private Rect visibleRect = null;

    public ScaledSheetTiler(ScaledSheetTiler$Callback callback) {
        if (callback == null) throw new NullPointerException();
        this.callback = callback;
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        if (!enabled) {
            clearTiles();
        }
        refreshTiles();
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /** Tiles of another page are dropped. */
    public final void setCurrentIndex(int index) {
        if (currentIndex == index) {
            return;
        }
        currentIndex = index;
        clearTiles();
    }

    /**
     * The zoom scale and the visible area in content coordinates at that scale. A new scale drops
     * the tiles of the old one once the new ones are asked for.
     */
    public final void setViewport(float scale, RectF visible) {
        this.scale = scale;
        this.visibleRect = visible == null ? null : GraphicsUtils.toRect(visible);
        refreshTiles();
    }

    private void clearTiles() {
        for (ScaledSheetTiler$Tile tile : prioritizedTiles) {
            tile.clearSheet();
        }
        tiles.clear();
        prioritizedTiles.clear();
        pendingTile = null;
    }

    /**
     * Brings the tiles in line with the visible area and the scale, and asks for the next tile
     * that is not rendered.
     */
    public final void refreshTiles() {
        if (!enabled || visibleRect == null || visibleRect.isEmpty()) {
            return;
        }

        // Tiles at another scale or outside the visible area go, except the one being rendered.
        Iterator<ScaledSheetTiler$Tile> it = prioritizedTiles.iterator();
        while (it.hasNext()) {
            ScaledSheetTiler$Tile tile = it.next();
            if (tile == pendingTile) {
                continue;
            }
            if (tile.scale != scale || !Rect.intersects(tile.frame, visibleRect)) {
                tile.clearSheet();
                if (tiles.get(tile.frame) == tile) {
                    tiles.remove(tile.frame);
                }
                it.remove();
            }
        }

        // Tiles for the visible area, row by row.
        int left = Math.max(0, visibleRect.left / TILE_SIZE * TILE_SIZE);
        int top = Math.max(0, visibleRect.top / TILE_SIZE * TILE_SIZE);
        for (int y = top; y < visibleRect.bottom; y += TILE_SIZE) {
            for (int x = left; x < visibleRect.right; x += TILE_SIZE) {
                Rect frame = new Rect(x, y, x + TILE_SIZE, y + TILE_SIZE);
                ScaledSheetTiler$Tile tile = tiles.get(frame);
                if (tile == null || tile.scale != scale) {
                    tile = new ScaledSheetTiler$Tile(scale, frame);
                    tiles.put(frame, tile);
                    prioritizedTiles.add(tile);
                }
            }
        }

        requestNextTile();
    }

    private void requestNextTile() {
        if (pendingTile != null) {
            return;
        }
        for (final ScaledSheetTiler$Tile tile : prioritizedTiles) {
            if (tile.rendering || tile.scale != scale) {
                continue;
            }
            final ListenableFuture<RenderedSheet> future = callback.loadSheet(tile.scale, tile.frame);
            if (future == null) {
                return;
            }
            tile.rendering = true;
            pendingTile = tile;
            future.addListener(new Runnable() {
                @Override
                public void run() {
                    onTileLoaded(tile, future);
                }
            }, LooperExecutor.current());
            return;
        }
    }

    private void onTileLoaded(ScaledSheetTiler$Tile tile, ListenableFuture<RenderedSheet> future) {
        RenderedSheet sheet = null;
        if (!future.isCancelled()) {
            try {
                sheet = future.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        if (pendingTile == tile) {
            pendingTile = null;
        }
        if (tiles.get(tile.frame) != tile) {
            // The tile was dropped meanwhile; its bitmap is freed here.
            if (sheet != null) {
                Bitmap bitmap = sheet.image.takeBitmap();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        } else if (sheet == null) {
            tile.rendering = false;
        } else {
            tile.setSheet(sheet);
            callback.onTilesChanged();
        }
        requestNextTile();
    }

    /**
     * Draws the rendered tiles of the current scale; sheetRect is where the whole sheet is shown,
     * and each tile image places itself within it.
     */
    public final void draw(Canvas canvas, RectF sheetRect) {
        if (!enabled) {
            return;
        }
        int saved = canvas.save();
        canvas.clipRect(sheetRect);
        for (ScaledSheetTiler$Tile tile : prioritizedTiles) {
            if (tile.scale == scale && tile.sheet != null && !tile.sheet.image.recycled) {
                tile.sheet.image.drawInto(canvas, sheetRect, null);
            }
        }
        canvas.restoreToCount(saved);
    }
}
