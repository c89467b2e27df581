/*
 * Base for the background wallpaper actions started from WallpaperView's button. onPreExecute
 * shows a spinner with messageId, and doInBackground hands off to the subclass's compute.
 * onPostExecute dismisses the spinner, switches back to the grid, shows the success or failure
 * toast and clears wallpaperView.task so another action can start. Subclasses fill in the three
 * message ids in their constructors before execute is called. decodeBitmap is the shared helper
 * that turns the selected thumbnail into a bitmap sized for the wallpaper.
 */
package com.talbeza.android.sh_bleach.wallpaper;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGDialogManager;

import java.io.IOException;
import java.io.InputStream;

abstract class WallpaperTask extends AsyncTask<Void, Void, Long> {
    /**
     * Resource ids of the progress, success and failure texts, read in onPreExecute and
     * onPostExecute.
     */
    protected int messageId;
    protected int successMessageId;
    protected int failureMessageId;
    final WallpaperView wallpaperView;
    /**
     * compute must return these very objects, since onPostExecute compares the result with ==
     * rather than equals.
     */
    protected final Long successResult = 0L;
    protected final Long failureResult = -1L;
    private ProgressDialog progressDialog;

    WallpaperTask(WallpaperView wallpaperView) {
        this.wallpaperView = wallpaperView;
    }

    protected abstract Long compute();

    /**
     * Reads the selected thumbnail twice: once for its bounds only, then in full as RGB_565. The
     * target size is WallpaperManager's desired minimum, or screen height by twice the screen
     * width when that is not positive. An exact match is decoded as is; otherwise the image is
     * drawn scaled into a new bitmap. Returns null if a stream cannot be opened, the first close
     * fails, or memory runs out.
     */
    protected final Bitmap decodeBitmap() {
        WallpaperManager manager = null;
        manager = WallpaperManager.getInstance(wallpaperView.getContext());
        InputStream stream = wallpaperView.wallpaperSource.openThumbnail(wallpaperView.selectedIndex);

        if (stream == null) {
            return null;
        }
        Bitmap tempBitmap = null;

        System.gc();

        // 壁紙のデフォルトサイズを取得
        int desiredMinWidth = manager.getDesiredMinimumWidth();
        int desiredMinHeight = manager.getDesiredMinimumHeight();

        if (desiredMinHeight <= 0 || desiredMinWidth <= 0) {
            int newWidth, newHeight;
            Display display = ((WindowManager)wallpaperView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            newHeight = display.getHeight();
            // 幅は画面幅の2倍とする
            newWidth = display.getWidth() * 2;
            // For example, a 480 x 800 display gives a 960 x 800 target.
            desiredMinHeight = newHeight;
            desiredMinWidth = newWidth;
        }

        // 1回目のデコードではサイズだけ取得
        BitmapFactory.Options options1 = new BitmapFactory.Options();

        options1.inJustDecodeBounds = true;

        // 画像本来の解像度でデコードする
        options1.inScaled = false;
        BitmapFactory.decodeStream(stream, null, options1);

        // The bounds pass has consumed this stream, so it is closed and the thumbnail is opened
        // again for the real decode.
        try {
            stream.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        }

        // デコードされた画像のサイズ取得
        int width = options1.outWidth;
        int height = options1.outHeight;

        // Fresh options clear inJustDecodeBounds, so the next decode returns pixels.
        options1 = new BitmapFactory.Options();
        options1.inScaled = false;
        options1.inPreferredConfig = Bitmap.Config.RGB_565;

        try {
            if ((width == desiredMinWidth) && (height == desiredMinHeight)) {
                // 画像サイズが壁紙サイズと一致する場合はそのままデコードする
                stream = wallpaperView.wallpaperSource.openThumbnail(wallpaperView.selectedIndex);
                if (stream == null) {
                    return null;
                }
                tempBitmap = BitmapFactory.decodeStream(stream, null, options1);
            } else {
                // サイズが異なる場合は拡大・縮小して描画する
                stream = wallpaperView.wallpaperSource.openThumbnail(wallpaperView.selectedIndex);
                if (stream == null) {
                    return null;
                }

                // 元画像をデコード
                Bitmap tempDecode = BitmapFactory.decodeStream(stream, null, options1);

                // 出力サイズの一時ビットマップを作成
                int bitmapWidth = desiredMinWidth;
                int bitmapHeight = desiredMinHeight;
                // When saving, the output keeps the decoded image size. src and dst below are
                // then computed from that size.
                if (WallpaperConfig.enabled) {
                    // 保存する場合はデコード後のサイズを出力サイズとする
                    bitmapWidth = tempDecode.getWidth();
                    bitmapHeight = tempDecode.getHeight();
                    desiredMinWidth = bitmapWidth;
                    desiredMinHeight = bitmapHeight;
                }
                tempBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
                Canvas c = new Canvas();
                c.setBitmap(tempBitmap);
                // 背景を塗りつぶす
                c.drawColor(0);

                Rect src = new Rect(0, 0, 0, 0);
                Rect dst = new Rect(0, 0, 0, 0);

                // Fixed to FIT_END, so with this value only the crop branch below runs.
                FIT_TYPE fitType = FIT_TYPE.FIT_END;

                // 壁紙の 縦/横 の比率
                float wallpaperRect = (float)desiredMinHeight / (float)desiredMinWidth;
                // 画像の 縦/横 の比率
                float imgRect = (float)height / (float)width;
                if (fitType == FIT_TYPE.FIT_START) {
                    // 画像全体を壁紙内に収める
                    src.top = 0;
                    src.left = 0;
                    src.bottom = height;
                    src.right = width;
                    // An image taller than the wallpaper is scaled to full height and centred
                    // horizontally. Otherwise it is scaled to full width and centred vertically,
                    // which leaves bands at the sides or at the top and bottom.
                    if (wallpaperRect < imgRect) {
                        int rectWidth = (int)(((float)desiredMinHeight / (float)height * (float)width) / 2);
                        int left = (desiredMinWidth / 2) - rectWidth;
                        int right = (desiredMinWidth / 2) + rectWidth;
                        dst.top = 0;
                        dst.left = left;
                        dst.bottom = desiredMinHeight;
                        dst.right = right;
                    } else {
                        int rectHeight = (int)((((float)desiredMinWidth / (float)width) * (float)height) / 2);
                        int top = (desiredMinHeight / 2) - rectHeight;
                        int bottom = (desiredMinHeight / 2) + rectHeight;
                        dst.top = top;
                        dst.left = 0;
                        dst.bottom = bottom;
                        dst.right = desiredMinWidth;
                    }
                } else {
                    // 壁紙全体を埋めるよう画像を切り抜く
                    dst.top = 0;
                    dst.left = 0;
                    dst.bottom = desiredMinHeight;
                    dst.right = desiredMinWidth;
                    // The wallpaper is relatively taller, so the image is scaled to full height
                    // and cropped at the sides. Example: a 960 x 800 target and a 1600 x 1200
                    // image give scale 0.667, halfWidth 533, left 79 and right 1519, so a 1440 x
                    // 1200 centre slice fills the target.
                    if ((wallpaperRect > imgRect)) {
                        float scale = (float)desiredMinHeight / (float)height;
                        int halfWidth = (int)(width * scale / 2);
                        int left = (int)((halfWidth - (desiredMinWidth / 2)) / scale);
                        int right = (int)(((desiredMinWidth / 2) + halfWidth) / scale);
                        src.top = 0;
                        src.left = left;
                        src.bottom = height;
                        src.right = right;
                    } else {
                        // Otherwise the image is scaled to full width, and a horizontal band
                        // centred the same way is cut out.
                        float scale = (float)desiredMinWidth / (float)width;
                        int halfHeight = (int)(height * scale / 2);
                        int top = (int)((halfHeight - (desiredMinHeight / 2)) / scale);
                        int bottom = (int)(((desiredMinHeight / 2) + halfHeight) / scale);
                        src.top = top;
                        src.left = 0;
                        src.bottom = bottom;
                        src.right = width;
                    }
                }
                Paint paint = new Paint();
                // Filtering smooths the scaled result.
                paint.setFilterBitmap(true);
                c.drawBitmap(tempDecode, src, dst, paint);
                // 中間のビットマップを解放
                tempDecode.recycle();
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
            tempBitmap = null;
        } finally {
            // Closes the second stream; the paths that returned early with a null stream leave
            // nothing to close.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return tempBitmap;
    }

    @Override
    protected Long doInBackground(Void... params) {
        return compute();
    }

    @Override
    protected void onPostExecute(Long result) {
        progressDialog.dismiss();
        wallpaperView.switchView(R.id.wallpaper_view_list_layout);
        // Matches only when compute returned successResult itself.
        if (result == successResult) {
            Toast.makeText(wallpaperView.getContext(), successMessageId, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(wallpaperView.getContext(), failureMessageId, Toast.LENGTH_SHORT).show();
        }
        // Clearing the field lets the next button press start a new task.
        wallpaperView.task = null;
    }

    @Override
    protected final void onPreExecute() {
        progressDialog = MGDialogManager.createProgressDialog(wallpaperView.getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(wallpaperView.getContext().getString(messageId));
        // The dialog is not cancelable, so it stays until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

}
