/*
 * Saves the selected image as a file and registers it with MediaStore. compute runs on the
 * background thread. decodeBitmap from WallpaperTask builds the bitmap, and readImageBytes reads
 * the first bytes of the thumbnail so ImageUtil.detectImageType can name its format. That type
 * picks the extension, the MIME type and the compress format. The file goes under
 * WallpaperConfig.externalDirectory, in a folder named after the current contentId, and the
 * returned successResult or failureResult picks the toast shown afterwards.
 */
package com.talbeza.android.sh_bleach.wallpaper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.util.ImageUtil;
import com.talbeza.android.sh_bleach.util.ImageUtil.ImageType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class WallpaperSaveTask extends WallpaperTask {
    final WallpaperView wallpaperView;
    
    public WallpaperSaveTask(WallpaperView wallpaperView) {
        super(wallpaperView);
        this.wallpaperView = wallpaperView;
        messageId = R.string.wallpaper_saving_progress;
        successMessageId = R.string.wallpaper_saving_done_success;
        failureMessageId = R.string.wallpaper_saving_done_fail;
    }
    
    /**
     * Reads exactly getMaxSignatureLength bytes from a fresh thumbnail stream, looping because one
     * read may return fewer. It returns null if the stream ends first or an I/O error occurs.
     */
    private byte[] readImageBytes() {
        byte[] bytes = null;
        int SIGNATURE_LENGTH = ImageUtil.getMaxSignatureLength();
        InputStream stream = null;
        try {
            stream = wallpaperView.wallpaperSource.openThumbnail(wallpaperView.selectedIndex);
            byte[] buffer = new byte[SIGNATURE_LENGTH];
            byte[] temp = new byte[SIGNATURE_LENGTH];
            int offset = 0;
            int remaining = SIGNATURE_LENGTH;
            while (remaining > 0) {
                int num = stream.read(temp);
                if (num == -1) {
                    Log.e("PUBLIS", "readNbytes() can't read N bytes");
                    // 読み込み失敗
                    break;
                }
                // Clamps the copy to the space left: with a length of 8, reads of 5 and 5 copy 5
                // and then 3, leaving remaining at 0.
                num = (offset + num > buffer.length) ? buffer.length - offset : num;
                System.arraycopy(temp, 0, buffer, offset, num);
                remaining -= num;
                offset += num;
            }
            if (remaining <= 0) {
                bytes = buffer;
            }
        } catch (IndexOutOfBoundsException ex) {
            Log.e("PUBLIS", "readNbytes() IndexOutOfBoundsException");
        } catch (IOException e) {
            Log.e("PUBLIS", "readNbytes() IOException");
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return bytes;
    }
    
    @Override
    protected final Long compute() {
        Bitmap bitmap = decodeBitmap();
        if (bitmap == null) {
            return failureResult;
        }
        Long result = failureResult;
        try {
            ImageType type = ImageUtil.detectImageType(readImageBytes());
            String filename = wallpaperView.wallpaperSource.getImageName(wallpaperView.selectedIndex);
            // ファイル名にディレクトリが含まれているかもしれないので処理する
            if (filename.indexOf(File.separatorChar) >= 0) {
                // For example, a/b/pic.png becomes pic.png.
                filename = filename.substring(filename.lastIndexOf(File.separatorChar) + 1, filename.length());
            }
            // Keeps the part before the first dot, so pic.v2.png becomes pic; a name with no dot
            // is used whole.
            String name = filename.indexOf('.') < 0 ? filename : filename.substring(0, filename.indexOf('.'));
            String ext = getExtension(type);
            StringBuilder sb = new StringBuilder();
            sb.append(name);
            // An unrecognised type gives an empty extension, so the file is written with no
            // suffix.
            if (ext.length() > 0) {
                sb.append(".").append(ext);
            }
            String fname = sb.toString();
            String path = WallpaperConfig.externalDirectory + File.separatorChar + wallpaperView.contentsManager.getCurrentContentsInfo().contentId + File.separatorChar + fname;
            // A false result is turned into an IOException, so the shared catch leaves result at
            // failureResult.
            boolean success = MGFileManager.ensureParentDirectory(path);
            if (!success) {
                throw new IOException();
            }
            writeToPath(bitmap, path, type);
            // The save counts as a success once the file is written; the MediaStore insert that
            // follows does not change the result.
            result = successResult;
            // MediaStore に登録
            String mimeType = getMimeType(type);
            File file = new File(path);
            ContentValues values = new ContentValues();
            ContentResolver resolver = wallpaperView.context.getContentResolver();
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
            // MediaStore keeps this column in seconds, hence the division of the millisecond
            // clock.
            values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
            values.put(MediaStore.Images.ImageColumns.TITLE, file.getName());
            values.put(MediaStore.Images.ImageColumns.DATA, path);
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (IOException e) {
        } finally {
            // The bitmap is recycled on every path out of the try, whether it succeeds or fails.
            bitmap.recycle();
        }
        return result;
    }
    
    /**
     * Only JPG is mapped here and in the two helpers below. Any other type logs an error and falls
     * back to an empty extension, octet-stream, or a null format.
     */
    private static String getExtension(ImageType type) {
        switch (type) {
        case JPG:
            return "jpg";
        }
        Log.e("PUBLIS", "getExtension() unknown ImageType");
        return "";
    }
    
    private static String getMimeType(ImageType type) {
        switch (type) {
        case JPG:
            return "image/jpeg";
        }
        Log.e("PUBLIS", "getMimeType() unknown ImageType");
        return "application/octet-stream";
    }
    
    private static Bitmap.CompressFormat getCompressFormat(ImageType type) {
        switch (type) {
        case JPG:
            return Bitmap.CompressFormat.JPEG;
        }
        Log.e("PUBLIS", "getCompressFormat() unknown ImageType");
        return null;
    }
    
    /**
     * Encodes at quality 100 into path. A null format or a false return from compress becomes an
     * IOException, which is logged and rethrown to compute after the stream is closed.
     */
    private void writeToPath(Bitmap bitmap, String path, ImageType type) throws IOException {
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(path);
            Bitmap.CompressFormat format = getCompressFormat(type);
            if (format == null) {
                throw new IOException();
            }
            boolean success = bitmap.compress(format, 100, stream);
            if (!success) {
                Log.e("PUBLIS", "writeToPath() bitmap.compress not success");
                throw new IOException();
            }
            stream.flush();
        } catch (IOException e) {
            Log.e("PUBLIS", "writeToPath() IOException");
            throw e;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
