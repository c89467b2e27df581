/*
 * Lets the user browse folders under storage and open a picked file. Files of type codes 1 and 7
 * (FILEMODE_MOJIMONO and FILEMODE_EPUB) go through openBook, which starts ReaderActivity once a
 * font is installed, downloading it first if needed. Type code 3 and image-only archives start
 * ReaderActivity directly, and type code 2 opens in ImageDisplayDlg. getInitialFolder creates the
 * app folders and resumes at the folder onStop saved under "resume_folder". onCreate wires the
 * FTP, dialog and URL buttons, and onFolderOpened hides the URL and dialog buttons in folders
 * whose own path has type code 4.
 */
package com.talbeza.android.sh_bleach.browsefile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.app.CustomFileManagerActivity;
import com.talbeza.android.sh_bleach.main.MainActivity;
import com.talbeza.android.sh_bleach.preference.PublisPreferenceManager;
import com.talbeza.android.sh_bleach.viewer.ibunko.DownloadFont;
import com.talbeza.android.sh_bleach.viewer.ibunko.ReaderActivity;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openintents.filemanager.util.FileUtils;
import com.talbeza.android.ibunko.BookInfo$FileMode;

/**
 * ブラウザ画面クラス
 */
public class FolderActivity extends CustomFileManagerActivity implements MainActivity.MainActivityInterface {
    /**
     * Set to this activity in onCreate; openBook's download callback and the URL dialog use it, so
     * it is null before onCreate runs.
     */
    Context context;

    /**
     * Bound in onCreate; setButtonsVisibility changes only urlButton and dialogButton, so
     * ftpButton stays visible in every folder.
     */
    private ImageButton ftpButton;
    private ImageButton dialogButton;
    private ImageButton urlButton;

    /**
     * currentFolder is set by onFolderChanged and read by scanTask, which needs it non-null.
     */
    File currentFolder;
    String currentPath;

    /**
     * baseDir is appended to storageRoot to form the app folder in getInitialFolder, and the three
     * names below are appended to that folder. They are public static, so a change affects every
     * instance.
     */
    public static String baseDir = "";
    public static String aozoraDir = "/aozora";
    public static String dataDir = "/data";
    public static String sampleDir = "/sample";

    /**
     * 検索開始
     */
    private final Runnable scanTask = new Runnable() {
        // Scans currentFolder, then posts a message to dismissHandler, which dismisses
        // progressDialog; that dialog must already exist when this runs.
        @Override
        public void run() {
            currentPath = FolderActivity.this.currentPath;

            int fileCount = 0;
            // listFiles returns null when currentFolder is not a readable directory, and the loop
            // is then skipped.
            File files[] = currentFolder.listFiles();
            BookInfo$FileMode mode = BookInfo$FileMode.FILEMODE_UNKNOWN;
            if (files != null) {
                for (File file : files) {
                    String filePath = currentFolder + "/" + file.getName();
                    if (FileUtils.isHiddenFile(filePath))
                        continue;
                    if(file.isDirectory())
                        continue;
                    // Hidden entries and subfolders were skipped above; the mode is reset for each
                    // remaining file so one file's result never carries over to the next.
                    mode = BookInfo$FileMode.FILEMODE_UNKNOWN;
                    int fileType = FileUtils.getFileTypeCode(filePath);
                    // Type code 4 gives FILEMODE_IMG only when isImageOnlyZip holds for the path,
                    // and type code 3 gives FILEMODE_PDF; other codes leave FILEMODE_UNKNOWN.
                    if(fileType == 4) {
                        if(FileUtils.isImageOnlyZip(filePath))
                            mode = BookInfo$FileMode.FILEMODE_IMG;
                    } else if(fileType == 3){
                        mode = BookInfo$FileMode.FILEMODE_PDF;
                    }
                }
            }

            // dismissHandler was created on the activity's thread, so sending the message there
            // lets the dialog be dismissed on that thread even if the scan ran elsewhere.
            final Message message = new Message();
            final Bundle bundle = new Bundle();
            bundle.putInt("count", fileCount);
            message.setData(bundle);

            // ProgressDialogをdismissする
            dismissHandler.sendMessage(message);
        }
    };

    /**
     * Changes the URL and dialog buttons only while some view in the window has focus; with no
     * focused view the call does nothing and the buttons keep their previous visibility.
     */
    private void setButtonsVisibility(int what)
    {
        if( getCurrentFocus() != null ){
            urlButton.setVisibility(what);
            dialogButton.setVisibility(what);
        }
    }

    /**
     * Dismissed by dismissHandler; it must be set before a scan finishes, or handleMessage throws
     * NullPointerException.
     */
    ProgressDialog progressDialog;

    /**
     * 検索完了したらprogress dialogを閉じる
     */
    final Handler dismissHandler =  new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
        }
    };

    /**
     * ファイルリスト画面で各ファイルをクリックした場合の処理
     */
    @Override
    public void onFileSelected(File file) {
        // ビューワ起動
        String filePath = file.getPath();
        // The type code picks how the file opens: 1 gives FILEMODE_MOJIMONO and 7 gives
        // FILEMODE_EPUB, both sent to openBook; 3 gives FILEMODE_PDF; 2 shows the picture in
        // ImageDisplayDlg and returns; 4 gives FILEMODE_IMG only if isImageOnlyZip holds. Any
        // other code leaves FILEMODE_UNKNOWN, which opens only if the check on the current
        // directory below changes it.
        int fileType = FileUtils.getFileTypeCode(filePath);
        BookInfo$FileMode mode = BookInfo$FileMode.FILEMODE_UNKNOWN;
        switch(fileType){
            case 1:
                mode = BookInfo$FileMode.FILEMODE_MOJIMONO;
                break;
            case 7:
                mode = BookInfo$FileMode.FILEMODE_EPUB;
                break;
            case 3:
                mode = BookInfo$FileMode.FILEMODE_PDF;
                break;
            case 2:
                new ImageDisplayDlg(this, filePath).show();
                return;
            case 4:
                if(FileUtils.isImageOnlyZip(filePath))
                    mode = BookInfo$FileMode.FILEMODE_IMG;
                break;
        }
        // Modes that need the reader's font go through openBook; all others are handled in the
        // else branch.
        if(mode == BookInfo$FileMode.FILEMODE_EPUB || mode == BookInfo$FileMode.FILEMODE_MOJIMONO || mode == BookInfo$FileMode.FILEMODE_AOZORA)
            openBook(mode, filePath);
        else {
            // When the current directory's own path has type code 4 and the file path ends with
            // the zip extension string, the mode becomes FILEMODE_IMG before the pattern is tried.
            // For a path such as "/s/A.ZIP/b" the pattern gives group 1 "/s/A.ZIP". If nothing
            // matches, only an error is logged and the mode stays FILEMODE_IMG.
            if (FileUtils.getFileTypeCode(currentDirectory.getAbsolutePath()) == 4) {
                String zipPath = null;
                if (filePath.endsWith(getResources().getString(R.string.file_extension_zip))) {
                    mode = BookInfo$FileMode.FILEMODE_IMG;
                    Pattern p = Pattern.compile("^(.+\\.[Zz][Ii][Pp])/(.+)$");
                    Matcher m = p.matcher(filePath);
                    if (m.find()) {
                        zipPath = m.group(1);
                    } else {
                        Log.e("PUBLIS", "illegal state");
                    }
                }
            }
            // Any recognised non-text mode starts ReaderActivity on the file, as openBook does, then
            // shows the URL and dialog buttons again.
            if(mode != BookInfo$FileMode.FILEMODE_UNKNOWN) {
                Intent intent = new Intent(getApplication(), ReaderActivity.class);
                intent.putExtra("CONTENT_ID", FileUtils.getBaseName(filePath));
                intent.putExtra("RAW_FILE_FULLPATH", filePath);
                intent.putExtra("IsStreaming", false);
                intent.putExtra("RAW_FOLDER_PATH", currentDirectory.getAbsolutePath());
                startActivity(intent);
                setButtonsVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setLoading(boolean visible) {
        // 特に何もしない
    }

    /**
     * Acts only on the three reader modes; any other mode returns without doing anything. The
     * extras match onFileSelected's, except CONTENT_ID, which is the file's base name for EPUB and
     * the current directory's name otherwise.
     */
    private void openBook(BookInfo$FileMode filemode, final String filePath) {
        if( filemode == BookInfo$FileMode.FILEMODE_MOJIMONO || filemode == BookInfo$FileMode.FILEMODE_AOZORA || filemode == BookInfo$FileMode.FILEMODE_EPUB) {
            final Intent intent = new Intent();
            // Integer.parseInt throws NumberFormatException if the stored preference is not a
            // number; 0 maps to ALL, 1 to MINCHO, and 2 or any other value to GOTHIC.
            switch (Integer.parseInt(PublisPreferenceManager.getInstance().getValue(R.string.CONF_PREVIOUS_ZENGO).toString())) {
                case 0:
                    DownloadFont.TYPE type = DownloadFont.TYPE.ALL;
                    break;
                case 1:
                    type = DownloadFont.TYPE.MINCHO;
                    break;
                case 2:
                default:
                    type = DownloadFont.TYPE.GOTHIC;
                    break;
            }
            DownloadFont font = new DownloadFont(context, DownloadFont.TYPE.ALL);
            // With the font installed the reader starts at once; otherwise the same intent is
            // built now and started from the download callback.
            if(font.isInstalled()) {
                intent.setClass(this, ReaderActivity.class);
                intent.putExtra("CONTENT_ID", (filemode == BookInfo$FileMode.FILEMODE_EPUB) ? FileUtils.getBaseName(filePath) : currentDirectory.getName());
                intent.putExtra("RAW_FILE_FULLPATH", filePath);
                intent.putExtra("IsStreaming", false);
                intent.putExtra("RAW_FOLDER_PATH", currentDirectory.getAbsolutePath());
                startActivity(intent);
                // Right after the reader is requested, the browser moves to the parent of the
                // current directory.
                onFolderOpened(currentDirectory.getParentFile());
            } else {
                intent.setClass(this, ReaderActivity.class);
                intent.putExtra("CONTENT_ID", (filemode == BookInfo$FileMode.FILEMODE_EPUB) ? FileUtils.getBaseName(filePath) : currentDirectory.getName());
                intent.putExtra("RAW_FILE_FULLPATH", filePath);
                intent.putExtra("IsStreaming", false);
                intent.putExtra("RAW_FOLDER_PATH", currentDirectory.getAbsolutePath());
                font.startDownload(new DownloadFont.OnDownloadListener() {
                    @Override
                    public void onResult(int result) {
                        // A result of 0 starts the reader, 1 does nothing, and any other value
                        // shows the download-failure toast.
                        if(result == 0)
                            context.startActivity(intent);
                        else if(result != 1)
                            Toast.makeText(context, R.string.download_failure, Toast.LENGTH_SHORT).show();
                    }
                });
                // This runs as soon as the download is started, not when it finishes.
                onFolderOpened(currentDirectory.getParentFile());
            }
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public boolean handleStartUpNotify(MainActivity.OnStartUpNotifyInterface onStartUpNotifyInterface) {
        return false;
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    /**
     * 各ディレクトリを必要なら作成する
     * @param dir
     */
    private static void ensureDirectory(String dir) {
        // mkdirs also creates missing parent folders; nothing is reported if creation fails.
        File file = new File(dir);
        if( !file.exists() ){
            file.mkdirs();
        }
    }

    @Override
    protected File getInitialFolder() {
        // The saved "resume_folder" takes precedence over the app folder, but the four folders are
        // created first in every case. A saved value that is empty falls back to "/"; a saved
        // folder that no longer exists is still returned.
        String publisDir = storageRoot + baseDir;
        String aozoraPath = publisDir + aozoraDir;
        String dataPath = publisDir + dataDir;
        String samplePath = publisDir + sampleDir;

        String dir = Config.getInstance().getString("resume_folder", publisDir);
        // 各ディレクトリを必要なら作成
        ensureDirectory(publisDir);
        ensureDirectory(aozoraPath);
        ensureDirectory(dataPath);
        ensureDirectory(samplePath);

        if (!TextUtils.isEmpty(dir))
            return new File(dir);
        else
            return new File("/");
    }

    @Override
    public void onFolderOpened(File folder) {
        // A folder whose own path has type code 4 hides the URL and dialog buttons, and any other
        // folder shows them; super.onFolderOpened runs after the buttons are set.
        String currentStr = folder.getAbsolutePath();

        if(FileUtils.getFileTypeCode(currentStr) == 4){
            setButtonsVisibility(View.GONE);
        } else {
            setButtonsVisibility(View.VISIBLE);
        }

        super.onFolderOpened(folder);
    }

    @Override
    public void onFolderChanged(File file) {
        // Records the folder that scanTask will scan.
        currentFolder = file;
        String path = currentFolder.getPath();
        File files[] = currentFolder.listFiles();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 参照されるようにする
        context = this;

        // FTPサーバーボタンにイベント追加
        ftpButton = (ImageButton) findViewById(R.id.ftp_button);
        ftpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplication(), FtpServerActivity.class);
                startActivity(intent);
            }
                            });

        // showDialog(1) builds the dialog through onCreateDialog with id 1 on first use.
        dialogButton = (ImageButton) findViewById(R.id.dialog_button);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(1);
            }
        });

        // URL追加ボタン
        urlButton = (ImageButton) findViewById(R.id.url_dl_button);
        urlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog downloads into the folder being browsed when the button is pressed.
                // Both outcomes call dismissProgress, and on success the browser opens the path
                // the dialog reports.
                UrlDownloaderDlg dlg = new UrlDownloaderDlg(context, currentDirectory.getAbsolutePath());
                dlg.listener = new DownloaderDlgListener() {
                    @Override
                    public void onDownloadFinished(boolean result, String path) {
                        if(true == result) {
                            dismissProgress();
                            onFolderOpened(new File(path));
                        } else {
                            dismissProgress();
                        }
                    }
                };
                dlg.show();
            }
        });

    }

    @Override
    protected void onStop() {
        // Saves the folder so that getInitialFolder resumes there next time; currentDirectory must
        // be non-null by this point.
        super.onStop();

        // ブラウザ画面の最終フォルダを記録
        Config.getInstance().putValue("resume_folder", currentDirectory.getAbsolutePath());
    }
}
