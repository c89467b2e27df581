/*
 * Opens a ZIP archive of JPEG and PNG images and renders one image per page onto a shared page
 * bitmap. loadArchive fills entries in name order, and initialize then sets pageCount from them,
 * so it has to run after loading; entry index page-1 backs page number page. hasPage,
 * computeScaledSize and decodeImageSize read only image headers to decide whether a page, scaled
 * to the scroll direction, overflows the view when the fit-screen option is on. renderPage takes
 * the lock and calls drawBitmapPage, which decodes the image through BitmapUtils and places,
 * scales, zooms and crops it on a Canvas.
 */
package com.talbeza.android.ibunko;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.ImageScrollDirectionType;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.PageBitmap;
import com.talbeza.android.nfbookreader.Renderer$Align;
import com.talbeza.android.nfbookreader.Renderer$PageSideType;
import com.talbeza.android.nfbookreader.Renderer$PageType;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.ibunko.PreanalyzingRenderer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;

import com.talbeza.android.util.BitmapUtils;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.openintents.filemanager.util.FileUtils;

/**
 * 通常のビットマップ画像をレンダリングするための Renderer 実装。
 */
public final class RendererImage extends PreanalyzingRenderer {
    // 画像ZIPの紐付け
    protected ArrayList<ZipEntry> entries = new ArrayList<>();
    /**
     * Archive that every decode reads from; it is null until loadArchive, which closes any
     * previous archive before replacing it.
     */
    private ZipFile zipFile = null;

    /**
     * With the inherited view size at zero, computeScaledSize yields zero widths and heights until
     * the real size is set.
     */
    public RendererImage() {
        viewWidth = 0;
        viewHeight = 0;
    }

    // プライベートメソッドとプロパティ **********************************************************************
    /**
     * 幅 itemWidth の要素を幅 containerWidth の中に align に従って配置したときの x オフセットを返す。
     */
    private static int alignOffset(Renderer$Align align, int itemWidth, int containerWidth) {
        // LEFT, and any value other than CENTER or RIGHT, gives 0. With itemWidth 800 and
        // containerWidth 2000, CENTER gives 600 and RIGHT gives 1200; an item wider than its
        // container gives a negative offset.
        int result = 0;
        if (align != Renderer$Align.LEFT) {
            if (align == Renderer$Align.CENTER) {
                result = (containerWidth - itemWidth) / 2;
            } else if (align == Renderer$Align.RIGHT) {
                result = containerWidth - itemWidth;
            }
        }
        return result;
    }

    /**
     * 指定のページを、指定の PageBitmap 上の指定の PageSide に描画する。
     * cropRect が与えられている場合、ページ全体のうち指定された矩形の範囲内だけをレンダリングする。
     *
     * @param bitmap      描画先
     * @param page        指定ページ番号
     * @param side        指定PageSide
     * @param dynamicZoom 拡大率
     * @param cropRect    表示領域の矩形（null 可）
     * @param align       横方向の配置
     * @return 描画した場合は true, そうでない場合は false
     */
    private boolean drawBitmapPage(PageBitmap bitmap, int page, Renderer$PageSideType side, float dynamicZoom, RectF cropRect, Renderer$Align align) {
        boolean result = false;

        // A recycled target bitmap cannot be drawn into, so the method returns before any
        // decoding.
        if (bitmap == null || bitmap.bitmap.isRecycled() == true) {
            return false;
        }

        // Pages are 1-based: page 1 reads entries index 0, and pageCount is the last valid page.
        if (page <= 0 || page > pageCount) {
            Log.error(String.format("Image:requested page is out of range: page no : %d", page));
            return false;
        }

        Bitmap bmp = null;
        try {
            // The decoded bitmap is owned here and is recycled on every path below once it has
            // been drawn or skipped.
            bmp = BitmapUtils.decodeScaledBitmap(zipFile, entries.get(page - 1), viewWidth, viewHeight);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        int bmpw = bmp.getWidth();
        int bmph = bmp.getHeight();

        // Available width is one view in single-page mode and two views side by side in spread
        // mode, but only when side is BOTH. For example, viewWidth 1000 in spread mode gives 2000
        // for BOTH and 1000 for a single side.
        int maxScreenWidth = singlePage ? viewWidth : viewWidth * 2;
        maxScreenWidth = (side == Renderer$PageSideType.BOTH) ? maxScreenWidth : viewWidth;
        // fitScreen is true only when the fit-screen option is on and the scaled image overflows
        // the view; the image is then sized to the scroll direction instead of being shrunk and
        // centred.
        boolean fitScreen = hasPage(page);

        Canvas canvas = new Canvas(bitmap.bitmap);

        // ページサイドに応じた横方向の位置合せ
        float offX = getPageSideOffset(side, cropRect);
        // The whole canvas is shifted, so all later coordinates are relative to the chosen page
        // side.
        canvas.translate(offX, 0);

        int x;
        int y;
        int sw;
        int sh;
        float scaleFactor;
        // Unscaled path, taken when the image already fits and no fitting is asked for. For
        // example, an 800x1200 image in a 2000x1600 area with CENTER is drawn at (600, 200).
        if (bmpw <= maxScreenWidth && bmph <= viewHeight && fitScreen == false) {
            // スケーリング処理なし
            x = alignOffset(align, bmpw, maxScreenWidth);
            y = (viewHeight - bmph) / 2;
            // Only a zoom of exactly 1.0 draws straight away; any other zoom falls through to the
            // shared zoom-and-crop code with scaleFactor 1.
            if (dynamicZoom == 1.0f) {
                canvas.drawBitmap(bmp, x, y, /* Paint */ null);
                bmp.recycle();
                return true;
            }
            sw = bmpw;
            sh = bmph;
            scaleFactor = 1.0f;
        } else {
            // スケーリング処理あり
            if (fitScreen) {
                // getScrollDirection gives HORIZONTAL in single-page mode and VERTICAL in spread
                // mode, so fitted single pages match the view height and fitted spreads match the
                // width.
                ImageScrollDirectionType dirType = hasPage(page) ? getScrollDirection() : ImageScrollDirectionType.NOT_SCROLL;
                // スクロール方向によってフィッティングさせるために合わせる
                if (dirType == ImageScrollDirectionType.HORIZONTAL) {
                    // 横送りなら高さに合わせる
                    scaleFactor = (float) viewHeight / bmph;
                } else {
                    // それ以外は幅に合わせる
                    scaleFactor = (float) maxScreenWidth / bmpw;
                }
            } else {
                // 画面に収まるように縮小
                scaleFactor = Math.min((float) maxScreenWidth / bmpw, (float) viewHeight / bmph);
            }

            // Shrink-to-fit example: a 3000x2000 image in a 1000x1600 area uses min(0.333, 0.8),
            // giving about 1000x666 after truncation, placed at y 467.
            sw = (int) (bmpw * scaleFactor);
            sh = (int) (bmph * scaleFactor);

            // Fitted images are placed at the origin; only shrunk images are aligned horizontally
            // and centred vertically.
            x = 0;
            y = 0;
            if (fitScreen == false) {
                x = alignOffset(align, sw, maxScreenWidth);
                y = (viewHeight - sh) / 2;
            }

            // Without zoom, the whole source is scaled into the target rectangle, with bitmap
            // filtering for smoother results.
            if (dynamicZoom == 1.0f) {
                // 倍率作用なし

                Rect from = new Rect(0, 0, bmpw, bmph);
                Rect to = new Rect(x, y, x + sw, y + sh);

                Paint paint = new Paint();
                paint.setFilterBitmap(true);
                canvas.drawBitmap(bmp, from, to, paint);
                bmp.recycle();
                return true;
            }
        }

        // Zoom scales both the drawn size and its position, so the image grows away from the
        // canvas origin. For example, x 600 and sw 800 at zoom 2 span 1200 to 2800.
        float zoomedW = sw * dynamicZoom;
        float zoomedH = sh * dynamicZoom;
        float zoomedX = x * dynamicZoom;
        float zoomedY = y * dynamicZoom;

        // キャンバスが(0, 0)と仮定してCanvas#clipRect(left, top, right, bottom)を呼び出すのと等価な矩形
        RectF canvasSpaceRect = new RectF(zoomedX, zoomedY, zoomedX + zoomedW, zoomedY + zoomedH);

        // clipRect starts as the whole zoomed image. intersect shrinks it to the visible crop; if
        // the two do not overlap, it leaves clipRect unchanged and returns false.
        RectF clipRect = new RectF(canvasSpaceRect);

        // clipRectに対してcropRectを適用してcanvasSpaceRectと交差させる
        // (「拡大して画面外に出て見えなくなった領域はレンダリングしない」という効果)
        boolean intersectResult = false;
        if (cropRect != null) {
            intersectResult = clipRect.intersect(cropRect);
        }

        // Nothing is drawn when the page is not fitted and either no crop was given or the crop
        // misses the image; the call still returns true.
        boolean clearArea = fitScreen || intersectResult;
        if (clearArea == false) {
            bmp.recycle();
            result = true;
        } else {
            // 元画像上の切り出し範囲
            float srcX = (clipRect.left - zoomedX) / dynamicZoom / scaleFactor;
            float srcY = (clipRect.top - zoomedY) / dynamicZoom / scaleFactor;
            float srcW = bmpw * clipRect.width() / zoomedW;
            float srcH = bmph * clipRect.height() / zoomedH;

            // Source bounds are widened outward with floor and ceil so that partly visible edge
            // pixels are included.
            Rect from = new Rect((int) Math.floor(srcX), (int) Math.floor(srcY), (int) Math.ceil(srcX + srcW), (int) Math.ceil(srcY + srcH));

            // 描画先の範囲（cropRect 基準）
            float px = clipRect.left;
            float py = clipRect.top;
            float pw = clipRect.width();
            float ph = clipRect.height();
            // The destination is measured from the crop's corner, so the crop's top-left lands at
            // the translated canvas origin.
            if (cropRect != null) {
                px -= cropRect.left;
                py -= cropRect.top;
            }

            Rect to = new Rect((int) Math.floor(px), (int) Math.floor(py), (int) Math.ceil(px + pw), (int) Math.ceil(py + ph));

            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bmp, from, to, paint);

            bmp.recycle();

            result = true;
        }
        return result;
    }
    // ***********************************************************************プライベートメソッドとプロパティ

    /**
     * 指定されたエントリの画像サイズをデコードして返す *
     */
    private Size2D decodeImageSize(int pageNo) {
        // pageNo is a zero-based entry index. inJustDecodeBounds makes decodeStream fill outWidth
        // and outHeight without allocating pixels. A failed decode leaves them at -1 and yields
        // null, as does an IOException; the stream is closed either way.
        try (InputStream is = zipFile.getInputStream(entries.get(pageNo))) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, opts);
            if (!opts.mCancel && opts.outWidth != -1 && opts.outHeight != -1) {
                return new Size2D(opts.outWidth, opts.outHeight);
            }
        } catch (IOException e) {
            Log.error("Error:IO Exception");
        }
        return null;
    }

    /**
     * ScrollDirectionにあったサイズを返す *
     */
    private Size2D computeScaledSize(int pageNo) {
        // Integer math multiplies before dividing. For an 800x1200 image with viewHeight 1600,
        // horizontal gives 800*1600/1200 = 1066 wide by 1600 high. Vertical in spread mode with
        // viewWidth 1000 gives 2000 wide by 1200*2000/800 = 3000 high. The result is null only
        // when the header cannot be read.
        Size2D result = null;
        ImageScrollDirectionType scrollDirection = getScrollDirection();

        Size2D decoded = decodeImageSize(pageNo);
        if (decoded != null) {
            int w;
            int h;

            if (scrollDirection == ImageScrollDirectionType.HORIZONTAL) {
                // 横開きの場合
                w = decoded.width * viewHeight / decoded.height;
                h = viewHeight;
                result = new Size2D(w, h);
                return result;
            } else if (scrollDirection == ImageScrollDirectionType.VERTICAL) {
                // 縦開きの場合
                w = singlePage ? viewWidth : viewWidth * 2;
                h = decoded.height * w / decoded.width;
                result = new Size2D(w, h);
                return result;
            }
        }

        return result;
    }

    /**
     * 単ページ表示なら横、見開き表示なら縦のスクロール方向を返す。
     */
    private ImageScrollDirectionType getScrollDirection() {
        // Ties the scroll direction to singlePage; drawing, sizing and hasPage all rely on this
        // same choice.
        return singlePage ? ImageScrollDirectionType.HORIZONTAL : ImageScrollDirectionType.VERTICAL;
    }

    ///////////////////////////////////////////////////////////////////////
    // protected

    @Override
    public final Renderer$PageType resolvePageType(int page, Renderer$PageType defaultPageType) {
        // The parent's type is the fallback. A page is a spread if hasPage(page + 1) holds or if
        // the entry at index page has an aspect ratio from 1.0 to 3.0 (2400x1600 gives 1.5). An
        // unreadable header gives UNKNOWN.
        Renderer$PageType pageType = super.resolvePageType(page, defaultPageType);
        if (hasPage(page + 1)) {
            return Renderer$PageType.SPREAD;
        }
        Size2D size = decodeImageSize(page);
        if (size == null) {
            return Renderer$PageType.UNKNOWN;
        }
        // 横長の画像は見開き扱い
        float asr = (float) size.width / (float) size.height;
        if (asr >= 1.0F && asr <= 3.0F) {
            return Renderer$PageType.SPREAD;
        }
        return pageType;
    }

    ///////////////////////////////////////////////////////////////////////
    // public

    /**
     * 読み込んだエントリ数からページ数を設定し、ページ種別を計算する。
     */
    public final boolean initialize() {

        synchronized (lock) {
            // Also done under lock, so renderPage never sees pageCount change in the middle of a
            // draw.
            pageCount = entries.size();
            computePageTypes(Renderer$PageType.FORWARD);
            return true;
        }
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    /**
     * 画面合わせ設定が有効で、指定ページの画像が画面からはみ出す（スクロールが必要な）場合に true を返す。
     */
    @Override
    public final boolean hasPage(int page) {
        // The option defaults to false; while it is off, no page counts as overflowing and the
        // fit-screen drawing paths are never taken.
        if (Config.getInstance().getBoolean("disp_fit_screen", false) == false) {
            // フィットオプションが無効なら常に false
            return false;
        }

        if (page > 0 && page <= pageCount) {
            // Each call decodes the image header from the archive again.
            Size2D drawSize = computeScaledSize(page - 1);
            if (drawSize == null) {
                return false;
            }

            // Sizes are compared along the scroll axis. For example, a single-page 1000x1600 view
            // with an 800x1200 image scales it to 1066 wide, which exceeds 1000, so this returns
            // true.
            ImageScrollDirectionType dirType = getScrollDirection();
            if (dirType == ImageScrollDirectionType.HORIZONTAL) {
                // 横送りでは幅を比較する
                return (singlePage ? viewWidth : viewWidth * 2) < drawSize.width;
            } else if (dirType == ImageScrollDirectionType.VERTICAL) {
                // 縦送りでは高さを比較する
                return viewHeight < drawSize.height;
            }
        } else {
            Log.warnFormat("IMAGE:requested page is out of range : page no %d", page);
            return false;
        }

        return false;
    }

    /**
     * 指定のPageBitmap上の指定の領域に、指定のページを描画する。
     */
    @Override
    public final boolean renderPage(PageBitmap bitmap, int page, Renderer$PageSideType side, float dynamicZoom, RectF cropRect, Renderer$Align align) {

        synchronized (lock) {
            return drawBitmapPage(bitmap, page, side, dynamicZoom, cropRect, align);
        }
    }

    /**
     * ページ番号をそのままページ内容として返す。
     */
    @Override
    public final Object getPageContent(int page) {
        // The boxed page number is the only content an image page exposes; it carries no image
        // data.
        return page;
    }

    /**
     * ZIP アーカイブを開き、画像エントリをファイル名順に並べて保持する。
     */
    public final boolean loadArchive(String filename) throws IOException {

        // Reloading closes the earlier archive, and entries is cleared so its pages are dropped.
        if (zipFile != null) {
            zipFile.close();
        }
        // Entry names are decoded as Shift_JIS.
        zipFile = new ZipFile(filename, "shift_jis");
        entries.clear();

        // ZipFile構造を全解析する
        Enumeration<?> enumeration = zipFile.getEntries(); //エントリ一覧を取得
        ArrayList<ZipEntry> imageEntries = new ArrayList<>(); //画像ファイルのリスト
        while (enumeration.hasMoreElements()) {
            ZipEntry e = (ZipEntry) enumeration.nextElement();
            if (e.isDirectory()) {
                continue;
            }
            String name = e.getName();

            if (FileUtils.isHiddenFile(name)) {
                continue;
            }

            // 画像以外と __MACOSX 配下は除外
            if (!name.toLowerCase().endsWith(".jpg") && !name.toLowerCase().endsWith(".png") &&
                    !name.toLowerCase().endsWith(".jpeg")
                    || 8 <= name.length() && name.substring(0, 8).equals("__MACOSX")) {
                // Only files ending in .jpg, .jpeg or .png (in any letter case) that are not under
                // a top-level __MACOSX folder are kept; everything else is logged and skipped.
                Log.warn("found unsupported image format: " + name);
                continue;
            }
            imageEntries.add(e); //画像と思われるファイルのエントリのみを取り出してリストに追加
        }
        // filename の昇順になるよう指定してソート
        Object[] images = imageEntries.toArray(); //リストを配列に
        // Names are ordered by plain String.compareTo, that is by character code: 10.jpg sorts
        // before 2.jpg, and upper-case letters come before lower-case ones.
        Arrays.sort(images, new Comparator<Object>() {
            public int compare(Object a, Object b) {
                String aa = ((ZipEntry) a).getName();
                String ab = ((ZipEntry) b).getName();
                if (aa.compareTo(ab) > 0) {
                    return 1;
                } else if (aa.compareTo(ab) < 0) {
                    return -1;
                }
                return 0;
            }
        });

        // Pages follow this sorted order; initialize must run afterwards for pageCount to match.
        for (Object e : images) { //ソートした画像のリスト
            entries.add((ZipEntry) e);
        }

        return true;
    }

    /// @name getPage*系インターフェイス
    //@{
    @Override
    public final Size2D getPageSize(int page) {
        // A size is reported only for pages that need scrolling in fit-screen mode; all other
        // pages give null.
        return hasPage(page) ? computeScaledSize(page - 1) : null;
    }
    //@}

}
