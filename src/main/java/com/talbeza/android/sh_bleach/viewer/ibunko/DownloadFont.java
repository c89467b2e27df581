/*
 * Fetches the font zip after a confirmation dialog, shows its progress, accepts it only at the
 * exact expected byte size, extracts its .otf entries next to the zip and then deletes the zip.
 * startDownload hands downloadListener to a DownloadTask, whose callbacks share listener,
 * downloadTask, progressDialog and the cancelled flag with the dialogs and null the references
 * when a run ends. The static downloading flag spans all instances, so a second startDownload is
 * ignored until the first run ends. migrateLegacyFonts copies fonts detected in the old external
 * directory through the file manager, and isInstalled checks font files by existence and exact
 * length.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;
import android.view.Window;

import com.talbeza.android.nfbookreader.StaticConfig;
import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.SLIM;
import com.talbeza.android.sh_bleach.widget.CustomProgressDialog;
import com.talbeza.android.util.DownloadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.openintents.filemanager.util.FileUtils;
import com.talbeza.android.util.DownloadTask$OnDownloadLisnter;

/**
 * 動的ダウンロードフォントをダウンロードするクラス
 */
public class DownloadFont {

    /**
     * Zip save path used for TYPE.ALL; the extracted .otf files land in its parent directory.
     */
    public static final String defaultZipPath = SLIM.dataDirectory + "epub_gothic_20130802.zip";
    /**
     * hasLegacyFont looks for old font files here, and migrateLegacyFont deletes them from here
     * after a successful copy.
     */
    private static final String fontDirectory = StaticConfig.externalDir; // 旧フォント配置先
    final Activity activity;
    final MGFileManager fileManager;
    final String downloadUrl; // ダウンロードURL
    final long expectedSize; // ファイルサイズ
    final String zipFilePath; // ZIPファイルの保存先
    final TYPE type; // MINCHO, GOTHIC, ALL
    /**
     * Static, so it is shared by every instance; set in startDownload and cleared when the user
     * declines, cancels or runs out of space, or when the task reports cancel or completion.
     */
    static boolean downloading = false; // ダウンロード中かどうかのフラグ。ダウンロードは端末で１つだけ。

    DownloadFont.OnDownloadListener listener = null;
    DownloadTask downloadTask = null;
    AlertDialog confirmDialog = null;
    CustomProgressDialog progressDialog = null;
    /**
     * Set by either cancel route of the progress dialog; onDownloadComplete then reports 1 instead
     * of the task status.
     */
    boolean cancelled = false;

    /**
     * フォント種類
     */
    public enum TYPE {
        MINCHO, GOTHIC, ALL
    }

    /**
     * ダウンロード結果を受け取るリスナー
     */
    public interface OnDownloadListener {
        void onResult(final int result);
    }



    /**
     * @param context コンテキスト
     * @param type フォント種類
     */
    public DownloadFont(Context context, TYPE type) {
        // The cast throws ClassCastException unless the context is an Activity, and the
        // application must be a PBApplication for the file manager lookup.
        this.activity = (Activity) context;
        this.fileManager = ((PBApplication)activity.getApplication()).getFileManager();

        // Any type other than ALL is replaced by ALL with a warning, so this.type is always ALL
        // and the switch below takes its default branch.
        if(type != TYPE.ALL){
            this.type = TYPE.ALL;
            Log.w("PUBLIS", "DownloadFont:DownloadFont() does not support type(" + type + "). It change to TYPE.ALL autimatically");
        }else{
            this.type = type;
        }
        // カテゴリーフォント
        switch (this.type) {
            case MINCHO:
                this.downloadUrl = SLIM.serverUrl("https://fonts.example/") + "Fonts/epub_gothic_20130802.zip";
                this.expectedSize = 9446104;
                this.zipFilePath = StaticConfig.soPath;
                break;

            case GOTHIC:
                this.downloadUrl = SLIM.serverUrl("https://fonts.example/") + "Fonts/epub_gothic_20130802.zip";
                this.expectedSize = 5093648;
                this.zipFilePath = StaticConfig.fontPath;
                break;
            default:
                this.downloadUrl = SLIM.serverUrl("https://fonts.example/") + "Fonts/epub_gothic_20130802.zip";
                // 5095333 bytes is the exact zip length onDownloadComplete accepts; any other
                // length is treated as a failed download.
                this.expectedSize = 5095333;
                this.zipFilePath = defaultZipPath;
                break;
        }
        if(!(context instanceof Activity)){

        }
    }

    /**
     * フォントの有無を返す
     *
     * @param font フォント
     * @return true:ある　false:ない
     */
    private static boolean isFontInstalled(TYPE font) {
        File downloadedFont;
        long expectedSize;

        // Only MINCHO and GOTHIC map to a file; ALL logs an error and counts as not installed.
        if (font == TYPE.MINCHO) {
            downloadedFont = new File(StaticConfig.soPath);
            expectedSize = 9446104;
        } else if (font == TYPE.GOTHIC) {
            downloadedFont = new File(StaticConfig.fontPath);
            expectedSize = 5093648;
        } else {
            Log.e("PUBLIS", "DownloadFont:[error] Unknown font file");
            return false;
        }

        // A file of a different length, such as a partly written one, counts as missing.
        return downloadedFont.exists() && expectedSize == downloadedFont.length();
    }

    /**
     * フォントが旧パス（移行前）に存在するか返す。
     *
     * @param type フォント種類
     * @return true 存在する
     */
    private static boolean hasLegacyFont(TYPE type) {
        File legacyFont = null;
        // ALL has no single legacy file, so it reports false.
        switch (type) {
            case GOTHIC:
                legacyFont = new File(fontDirectory, "libOTFShinGo.otf");
                break;
            case MINCHO:
                legacyFont = new File(fontDirectory, "libOTFRyumin.so");
                break;
            default:
                Log.e("PUBLIS", "DownloadFont:hasFontOldPath() case of default");
                return false;
        }
        return legacyFont.exists();
    }

    /**
     * 旧パスのフォントを新しいパスへコピーし、旧パスのファイルを削除する。
     *
     * @param type フォント種類
     * @return コピー結果。フォントファイルが存在しない場合は -51、コピー中の例外時は 0
     */
    private int migrateLegacyFont(TYPE type) {
        String fontFileName = null;
        long expectedSize = 0;
        switch (type) {
            case GOTHIC:
                fontFileName = "libOTFShinGo.otf";
                expectedSize = 5093648;
                break;
            case MINCHO:
                fontFileName = "libOTFRyumin.so";
                expectedSize = 9446104;
                break;
            default:
                Log.e("PUBLIS", "DownloadFont:copyFontToNewPath() case of default");
                return -51;
        }
        int result = -51;
        try {
            // The source is resolved by MGFileManager.getFile; when it is not a regular file the
            // result stays -51 and nothing is copied or deleted.
            File tmpFile = MGFileManager.getFile(fontFileName, false);
            if(!tmpFile.isFile()){
                result = -51;
            }else{
                InputStream fontStream = new FileInputStream(tmpFile);
                try {
                    // The copy result becomes the return value, and only 0 triggers removal of the
                    // old file in the finally block; the inner finally closes the stream even if
                    // the copy throws.
                    result = fileManager.copyStreamToFile(fontStream, fontFileName, true, expectedSize, null, null, true);
                } finally {
                    fontStream.close();
                }
            }

        } catch (IOException e) {
            Log.e("PUBLIS", "DownloadFont:[error] copyFontToNewPath cannot copied." + e.getStackTrace());
            return 0;
        } finally {
            // The file under fontDirectory is removed only after a successful copy, so it is kept
            // when the copy fails or throws an IOException.
            if (result == 0) {
                MGFileManager.deleteFileAndBackup(new File(fontDirectory, fontFileName).getAbsolutePath());
            }
        }
        return result;
    }

    /**
     * フォントのZIPを展開する。
     * 内部で削除も行う
     */
    final synchronized void unzipFont() throws IOException {
        // Entries are streamed in 1 KB chunks.
        byte[] buf = new byte[1024];
        String directory = new File(zipFilePath).getParentFile().toString();
        // Open and read errors are logged here and then passed on to the caller as an
        // IOException.
        try {
            // The trailing separator makes the prefix check match only paths inside the directory:
            // with directory /data/fonts, an entry "../x.otf" resolves to /data/x.otf, does not
            // start with "/data/fonts/", and is skipped.
            String basePath = new File(directory).getCanonicalPath() + File.separator;
            FileInputStream fis = new FileInputStream(zipFilePath);
            ZipInputStream zis = new ZipInputStream(fis);
            try {
                ZipEntry ze;
                while ((ze = zis.getNextEntry()) != null) {
                    // 展開時は ".otf" のファイルのみを書き出す
                    String ext = FileUtils.getExtension(ze.getName());
                    // Entries without the otf extension are skipped; getNextEntry moves past their
                    // data.
                    if (ext != null && ext.compareTo("otf") == 0) {
                        String entryName;
                        entryName = ze.getName();
                        File outputFile = new File(directory, entryName);
                        if (!outputFile.getCanonicalPath().startsWith(basePath)) {
                            Log.w("PUBLIS", "DownloadFont:unzipFont() skipped entry outside directory: " + entryName);
                            continue;
                        }
                        // An existing file is deleted first so the extracted entry replaces it.
                        if (outputFile.exists()) {
                            outputFile.delete();
                        }
                        FileOutputStream fos = new FileOutputStream(outputFile);
                        try {
                            int num;
                            // ZipInputStream.read returns -1 at the end of the current entry, so
                            // each inner loop writes exactly one entry.
                            while ((num = zis.read(buf)) != -1) {
                                fos.write(buf, 0, num);
                            }
                        } finally {
                            fos.close();
                        }
                    }
                }
            } finally {
                zis.close();
            }
        } catch (FileNotFoundException e) {
            Log.e("PUBLIS", "DownloadFont:" + e.getStackTrace());
            throw e;
        } catch (IOException e) {
            Log.e("PUBLIS", "DownloadFont:" + e.getStackTrace());
            throw e;
        }
    }

    /**
     * Only legacy fonts that are present are migrated; an absent one counts as 0. Both 0 gives 0,
     * either -50 gives -50, anything else gives -51; for example MINCHO absent (0) and a GOTHIC
     * copy returning -51 gives -51.
     */
    public final int migrateLegacyFonts(){
        int minchoResult = 0;
        if (hasLegacyFont(TYPE.MINCHO)) {
            minchoResult = migrateLegacyFont(TYPE.MINCHO);
        }
        int gothicResult = 0;
        if (hasLegacyFont(TYPE.GOTHIC)) {
            gothicResult = migrateLegacyFont(TYPE.GOTHIC);
        }
        if(minchoResult == 0 && gothicResult == 0){
            return 0;
        }else if(minchoResult == -50 || gothicResult == -50){
            return -50;
        }else{
            return -51;
        }
    }

    /**
     * 確認ダイアログを表示し、フォントをダウンロードする。
     *
     * @param listener フォントダウンロードのリスナー
     */
    public final void startDownload(OnDownloadListener listener) {
        // A call while any instance is downloading returns without calling the listener.
        if (activity == null || downloading)
            return;

        // Set before the dialog is shown, so a second call during confirmation is ignored too.
        downloading = true;
        this.listener = listener;

        String negative = activity.getResources().getString(R.string.next_time_button);
        String positive = activity.getResources().getString(R.string.yes_button);
        // The negative button ("next time") reports 1 and downloads nothing. The positive button
        // ("yes") runs the space check and starts the download.
        confirmDialog = new AlertDialog.Builder(activity).setMessage(R.string.confirm_downloading_font_message).setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DownloadFont.this.listener.onResult(1);
                confirmDialog = null;
                downloading = false;
            }
        }).setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For ALL the space check asks for 20500000 + 183661 = 20683661 bytes, more than
                // the zip itself; other types would ask for expectedSize.
                final long needSpace = DownloadFont.this.type == DownloadFont.TYPE.ALL ? 20500000 + 183661 : expectedSize;
                if (MGFileManager.hasEnoughSpace(needSpace)) {

                    // The task receives the URL and the save path, and its callbacks arrive
                    // through downloadListener.
                    downloadTask = new DownloadTask(fileManager, downloadListener);
                    downloadTask.execute(new String[]{DownloadFont.this.downloadUrl, zipFilePath});
                } else {

                    // -101 reports insufficient space; no task is created.
                    DownloadFont.this.listener.onResult(-101);
                    downloading = false;
                    MGDialogManager.showSingleButtonAlertDialog(activity, activity.getString(R.string.general_error_caption),
                            activity.getString(R.string.error_out_of_space_message), null);
                }
                confirmDialog = null;
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the confirmation clears the flag but does not call the listener.
                downloading = false;
            }
        }).create();
        MGDialogManager.disableBackKey(confirmDialog);
        MGDialogManager.registerDialog(confirmDialog, activity);
        confirmDialog.show();
        MGDialogManager.limitWindowWidth(confirmDialog.getContext(), confirmDialog.getWindow());
    }

    /**
     * フォントをインストール済みか否かを判定する
     *
     * @return true:インストール済み　false:未インストール
     */
    public final boolean isInstalled() {
        // For ALL, MINCHO and GOTHIC must both be installed; one missing or wrong-sized file makes
        // the result false.
        if (type == DownloadFont.TYPE.ALL) {
            for (final TYPE f : DownloadFont.TYPE.values()) {
                if (f != TYPE.ALL && !isFontInstalled(f)) {
                    return false;
                }
            }
            return true;
        }else{
            return isFontInstalled(type);
        }
    }
    /**
     * ダウンロードを行うためのリスナー
     */
    final DownloadTask$OnDownloadLisnter downloadListener = new DownloadTask$OnDownloadLisnter() {

        @Override
        public final void onDownloadStart() {
            // A new progress dialog is built for each run.
            progressDialog = new CustomProgressDialog(activity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Resources res = activity.getResources();
            String message = res.getString(R.string.download_progress_dialog_message);
            String cancel = res.getString(R.string.cancel_button);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(true);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Marks the run cancelled, removes the partial zip and asks the task to stop;
                    // when onDownloadComplete later runs it sees cancelled and reports 1.
                    cancelled = true;
                    MGFileManager.deleteFileAndBackup(zipFilePath);
                    // キャンセルボタン押下⇒キャンセル処理
                    downloadTask.cancel(false);
                    progressDialog = null;
                    downloading = false;
                }
            });
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelled = true;
                    if (progressDialog != null) {
                        // Cancelling the dialog goes through the cancel listener registered above,
                        // which deletes the zip and stops the task; this handler sets the flag and
                        // drops the reference.
                        progressDialog.cancel();
                        progressDialog = null;
                    }
                    downloading = false;
                }
            });
            File zipFile = new File(zipFilePath);
            File tmpDir = zipFile.getParentFile();
            // Creates the directory of the save path the task was given.
            if (!tmpDir.exists()) {
                // zipFiletmp用ディレクトリ作成
                tmpDir.mkdirs();
            }

            // プログレスダイアログ表示。
            progressDialog.style = ProgressDialog.STYLE_HORIZONTAL;
            MGDialogManager.disableBackKey(progressDialog);
            // The bar stays indeterminate until the first progress report switches it.
            progressDialog.setIndeterminateMode(true);
            progressDialog.show();
            MGDialogManager.limitWindowWidth(progressDialog.getContext(), progressDialog.getWindow());
        }

        @Override
        public final void onDownloadProgress(int progress) {
            if (progressDialog != null) {
                // プログレスバーの数値修正
                boolean b = progressDialog.progressBar != null ? progressDialog.progressBar.isIndeterminate() : progressDialog.indeterminate;
                if (b) {
                    progressDialog.setIndeterminateMode(false);
                }
                int p = progressDialog.progressBar != null ? progressDialog.progressBar.getProgress() : progressDialog.progress;
                // Progress only moves forward: a report of 40 after 55 leaves the bar at 55.
                if (p < progress) {
                    progressDialog.setProgress(progress);
                }
            }
        }

        @Override
        public final void onDownloadCancel() {
            // Deletes the partial zip and reports 1, the same code as declining the download.
            MGFileManager.deleteFileAndBackup(zipFilePath);
            downloadTask = null;
            listener.onResult(1);
            listener = null;
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            downloading = false;
            return;
        }

        @Override
        public final void onDownloadComplete(int status) {
            // A failed status deletes the zip; File.length() is 0 for a missing file, so the size
            // check below then turns the status into -4.
            if (status != 0) {
                MGFileManager.deleteFileAndBackup(zipFilePath);
            }

            File file = new File(zipFilePath);
            // Requires an exact match, for example a 5095000-byte zip for ALL becomes -4 and is
            // deleted.
            if (file.length() != expectedSize) {
                MGFileManager.deleteFileAndBackup(zipFilePath);
                status = -4;
            }

            // Only a run that was not cancelled dismisses the dialog here and reports the real
            // status; a cancelled run reports 1.
            if(!cancelled) {
                progressDialog.dismiss();
                listener.onResult(status);
            } else {
                MGFileManager.deleteFileAndBackup(zipFilePath);
                listener.onResult(1);
            }

            // The zip is still present only when the status was 0, the length matched and the run
            // was not cancelled.
            File zipFile = new File(zipFilePath);
            if (zipFile.exists()) {
                try {
                    unzipFont();
                } catch (IOException e) {
                    Log.e("PUBLIS", "DownloadFont:unZipFile() error occured: " + e.getMessage());
                    // An extraction error calls the listener again, with -4, after the result
                    // already sent above.
                    listener.onResult(-4);
                    e.printStackTrace();

                } finally {
                    // The zip is removed whether extraction succeeds or fails.
                    MGFileManager.deleteFileAndBackup(zipFilePath);
                }
            }
            // Clearing these references and the static flag lets a later startDownload run.
            progressDialog = null;
            downloadTask = null;
            listener = null;
            downloading = false;
        }
    };
}
