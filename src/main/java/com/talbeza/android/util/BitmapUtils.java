/*
 * Decodes images from resources, assets, files and zip entries at reduced size. Each source is
 * opened twice because decodeSampled works in two passes: the first stream is read only for the
 * image bounds, and the second is decoded with a power-of-two sample size that brings the longer
 * side near a limit (1024 by default). Both streams are closed after decoding. scaleBitmap
 * separately resizes an already decoded bitmap, optionally keeping its aspect ratio.
 */
package com.talbeza.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import com.talbeza.android.sh_bleach.R;

/**
 * Bitmapに関する操作をするクラス.<br>
 */
public final class BitmapUtils {

	public static Bitmap decodeResource(Context context, int maxLength) {
		// The same raw resource is opened twice, once for each decoding pass.
		return decodeSampled(context.getResources().openRawResource(R.drawable.default_cover_image), context.getResources().openRawResource(R.drawable.default_cover_image), maxLength);
	}

	public static Bitmap decodeAsset(Context context, String name) {
		Bitmap bitmap = null;
		InputStream is=null;
		InputStream is2=null;
		try {
			is=context.getAssets().open(name);
			is2=context.getAssets().open(name);
		} catch (IOException e) {
			e.printStackTrace();
			// If either open fails, the first stream is closed when it was opened and null is
			// returned.
			try{
				if(is!=null)is.close();
			}catch(IOException e1){e1.printStackTrace();}
			return bitmap;
		}
		// -1 selects the 1024-pixel default limit.
		bitmap = decodeSampled(is,is2,-1);
		return bitmap;
	}

	public static Bitmap scaleBitmap(BitmapUtils$ScaleType type, Bitmap bitmap, int width, int height) {
		int tWidth = width;
		int tHeight = height;
		// Only SCALE_MATCH adjusts the size; any other type scales straight to width by height,
		// ignoring the aspect ratio.
		switch (type) {
		case SCALE_MATCH: {
			// 目的サイズのアスペクト比が、元のアスペクト比以下か判定する
			if (((float) width / (float) height) <= ((float) bitmap.getWidth() / (float) bitmap.getHeight())) {
				// 指定された横幅にあわせる
				tWidth = width;
				// Example: a 200x100 target (ratio 2.0) on an 800x200 bitmap (ratio 4.0) gives 2.0
				// <= 4.0, so the width stays 200 and the height is 200/800*200 = 50.
				tHeight = (int) ((float) width / (float) bitmap.getWidth() * bitmap.getHeight());
			} else {
				// 指定された縦幅にあわせる
				tHeight = height;
				// Example: a 100x100 target on a 200x400 bitmap gives 1.0 > 0.5, so the height
				// stays 100 and the width is 100/400*200 = 50.
				tWidth = (int) ((float) height / (float) bitmap.getHeight() * bitmap.getWidth());
			}
		}
			break;
		default:
			break;
		}

		return Bitmap.createScaledBitmap(bitmap, tWidth, tHeight, true);
	}

	/**
	 * ビットマップをサンプリングリサイズする。<br>
	 */

	static public Bitmap decodeSampled(InputStream myData1, InputStream myData2, int maxLength) {
		Bitmap bitmap = null;
		BitmapFactory.Options opt1 = new BitmapFactory.Options();

		// 画像の縦横の上限値
		if (maxLength == -1) {
			// Only -1 is replaced; any other value is used as the limit on both sides.
			maxLength = 1024;
		}

		InputStream pis1 = new BitmapUtils$PatchInputStream(myData1);

		// With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth and
		// outHeight, which stay -1 if decoding fails and so leave sampleSize at 1.
		opt1.inJustDecodeBounds = true;
		opt1.inScaled = false;
		BitmapFactory.decodeStream(pis1, null, opt1);

		int outWidth=opt1.outWidth;
		int outHeight=opt1.outHeight;

		// サンプリングレート計算

		int sampleSize = 1;
		if (outHeight > maxLength || outWidth > maxLength) {
			// 小さくするなら倍率値は1以下
			double maxScale = 0.5;
			int lineSize = Math.max(outHeight, outWidth);

			// log0.5(maxLength / lineSize)
			double scale = maxLength / (double) lineSize;
			// Here scale is below 1, so log base 0.5 counts the halvings needed. Example: limit
			// 1024 and longest side 3000 give scale 0.341 and log 1.55, which rounds to 2, so
			// sampleSize is 4 and the side becomes about 750. Rounding can leave the side above
			// the limit: 1400 gives log 0.45, so sampleSize stays 1.
			double log = Math.log(scale) / Math.log(maxScale);

			// 2のべき乗のサンプリングレートにする
			sampleSize = (int) Math.pow(2, (int) Math.round(log));
		}

		// オプションを設定してもう一度ロード
		BitmapFactory.Options opt2 = new BitmapFactory.Options();
		opt2.inSampleSize = sampleSize;
		opt2.inScaled = false;
		// RGB_565 stores 2 bytes per pixel and has no alpha channel.
		opt2.inPreferredConfig = Bitmap.Config.RGB_565;

		bitmap = BitmapFactory.decodeStream(myData2, null, opt2);
		// Both streams are closed whatever the decode result; close failures are only logged.
		try {
			pis1.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			myData2.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Pathを指定して、ビットマップをサンプリングリサイズする<br>
	 */

	static public Bitmap decodeFile(String path, int maxLength) {
		Bitmap bitmap = null;
		FileInputStream fis1 = null;
		FileInputStream fis2 = null;
		try {
			fis1 = new FileInputStream(path);
			fis2 = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if(fis1!=null){
				try {
					fis1.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			// Returns null when either stream cannot be opened, after closing the first one if it
			// was opened.
			return bitmap;
		}
		bitmap = decodeSampled(fis1, fis2 , maxLength);
		return bitmap;
	}

	/**
	 * Zip 内の画像を、縦横の長い方が表示サイズ程度になるようにサンプリングリサイズする<br>
	 */

	static public Bitmap decodeScaledBitmap(ZipFile zipFile, ZipEntry entry, int width, int height) throws IOException {
		// The longer target side becomes the limit, so 720x1280 gives 1280; the entry is opened
		// twice for the two passes.
		return decodeSampled(zipFile.getInputStream(entry), zipFile.getInputStream(entry), Math.max(width, height));
	}

}
