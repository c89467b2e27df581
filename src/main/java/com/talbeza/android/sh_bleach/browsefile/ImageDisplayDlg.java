/*
 * Shows one image file full screen in a dialog that closes on an outside touch;
 * MGDialogManager.registerDialog is told of it on construction. onCreate reads the image's size
 * first, picks a power-of-two subsample, then decodes the image and shows it.
 */
package com.talbeza.android.sh_bleach.browsefile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGDialogManager;

class ImageDisplayDlg extends Dialog {
    Bitmap bitmap;
    ImageView imageView;
    String imagePath;

    public ImageDisplayDlg(Context context, String imagePath) {
        super(context);
        this.imagePath = imagePath;
        MGDialogManager.registerDialog(this, context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so they come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.dialog_image);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        imageView = (ImageView)findViewById(R.id.imageView);
        // decodeFile returns null for unreadable or unsupported files, leaving the view empty. The
        // image is subsampled by powers of two so that it stays no smaller than the screen.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Example: a 4320x7680 image on a 1080x1920 screen passes at 2 (2160x3840) and at 4
        // (1080x1920) but not at 8, so sampleSize is 4. An unreadable file leaves negative bounds,
        // so the value stays 1.
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= metrics.widthPixels
                && options.outHeight / (sampleSize * 2) >= metrics.heightPixels) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        imageView.setImageBitmap(bitmap);
        this.setCanceledOnTouchOutside(true);
    }

}
