/*
 * Supplies WallpaperView's grid with thumbnail cells, decoding each image from wallpaperSource at
 * thumbnailWidth and caching it in bitmaps by position. getView reads that cache and, when a slot
 * is still null, decodes the image on the spot. loadTask can instead fill every slot in the
 * background and ask the grid to redraw after each one. Both sides touch bitmaps only while
 * holding wallpaperView.bitmapLock. count and bitmaps are filled in together by
 * WallpaperView.setWallpaperCount, which has to run before the grid asks for views.
 */
package com.talbeza.android.sh_bleach.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.util.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;

class ImageAdapter extends BaseAdapter {
    final WallpaperView wallpaperView;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Number of cells reported to the grid and the upper bound of loadTask's loop;
     * setWallpaperCount keeps it equal to bitmaps.length.
     */
    int count = 0;
    Bitmap[] bitmaps;
    private final boolean showPlaceholder;

    public ImageAdapter(WallpaperView wallpaperView, Context context) {
        this.wallpaperView = wallpaperView;
        this.context = context;
        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showPlaceholder = false;
    }
    
    /**
     * Opens the image at position twice and hands both streams to decodeSampled with
     * thumbnailWidth. If either open returns null, the other stream is closed and null comes back,
     * which leaves that cell blank.
     */
    final Bitmap loadBitmap(int position) {
        InputStream streamSize = wallpaperView.wallpaperSource.openImage(position);
        InputStream stream = wallpaperView.wallpaperSource.openImage(position);
        if (streamSize == null || stream == null) {
            if (streamSize != null) {
                try {
                    streamSize.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        return BitmapUtils.decodeSampled(streamSize, stream, wallpaperView.thumbnailWidth);
    }
    
    /**
     * 現在の画像数を取得
     * 
     * @return 画像数
     */
    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ImageView imageView;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wallpaper_item, null);
            // R.layout.wallpaper_itemとGridViewの_width_を元に高さを算出
            int gridWidth = wallpaperView.screenWidth / 3;
            // For example, a 720 px screen gives gridWidth 240 and gridHeight (int)204.8 = 204.
            int gridHeight = (int)(gridWidth * 0.85333335f);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, gridHeight));
        }
        imageView = (ImageView)convertView.findViewById(R.id.grid_item_image);

        Bitmap bitmap;
        synchronized (wallpaperView.bitmapLock) {
            bitmap = bitmaps[position];
        }

        if (bitmap == null && showPlaceholder) {
            // プレースホルダーの場合
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(R.drawable.wallpaper_default);
        } else {
            // The decode runs on the UI thread while the lock is held, so a loadTask store waits
            // for it. A null result is cached as null and is retried on the next getView.
            if (bitmap == null) {
                synchronized (wallpaperView.bitmapLock) {
                    bitmaps[position] = loadBitmap(position);
                    bitmap = bitmaps[position];
                }
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageBitmap(bitmap);
        }
        return convertView;
    }
    
    /** 画像を読み込むタスク */
    AsyncTask<Void, Void, Long> loadTask = new AsyncTask<Void, Void, Long>() {

        @Override
        protected Long doInBackground(Void... params) {
            return loadAllBitmaps();
        }
        
        private Long loadAllBitmaps() {
            // Slots that fail to decode stay null, and progress is still published so the grid
            // refreshes after every position.
            for (int i = 0; i < count; i++) {
                Bitmap bitmap = loadBitmap(i);
                if (bitmap != null) {
                    synchronized (wallpaperView.bitmapLock) {
                        bitmaps[i] = bitmap;
                    }
                }
                // GridViewの各itemを再描画
                publishProgress();
            }
            return 0L;
        }
        
        @Override
        protected void onProgressUpdate(Void... values) {
            wallpaperView.adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Long result) {
            // GridViewの各itemを再描画
            wallpaperView.adapter.notifyDataSetChanged();
        }

    };
}
