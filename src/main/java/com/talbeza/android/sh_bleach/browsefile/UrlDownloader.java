/*
 * Downloads one URL into saveDir on its own thread. run opens an HTTP connection with a 10-second
 * connect timeout and, on a 200 reply, names the file from the URL path through
 * FileUtils.getFileName. It streams the body to disk in 8 KiB reads and reports to the
 * constructor's handler: what 2 with a percentage, then what 1 with the saved path. Any other
 * status or an I/O error is sent as what 3 with text. eventHandler gets internal notices, what 0
 * at the end and what 2 every 1 MiB, and acts on them only while listener is set.
 */
package com.talbeza.android.sh_bleach.browsefile;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.openintents.filemanager.util.FileUtils;

public class UrlDownloader extends Thread {
    private String url;
    String saveDir;
    String fileName;
    private boolean success = false;
    boolean useMd5 = false;
    MessageDigest digest = null;
    private String errorMessage = "";
    private long lastNotifiedBytes = -1;
    private long downloadedBytes = -1;
    /**
     * Progress is reported in tenths; bytesPerStep is contentLength divided by this.
     */
    final int progressSteps = 10; // 処理状態の通知回数
    /**
     * getContentLength gives -1 when the server sends no length, and no percentage messages are
     * then sent.
     */
    private int contentLength = -1; // ダウンロード中のファイルのサイズ
    private int bytesPerStep = -1; // 1ステップあたりのバイト数
    private int lastProgress = -1;
    /**
     * Messages posted here from run are handled on the thread that owns the handler.
     */
    private Handler messageHandler = null; // view が作った handler

    public DownloaderListener listener;

    /**
     * Both constructors leave useMd5 false, so the digest code runs only if a caller sets the
     * field before start.
     */
    private UrlDownloader(String url, String saveDir, String name) {
        this.url = url;
        this.saveDir = saveDir;
        fileName = name;
        useMd5 = false;
    }

    UrlDownloader(String url, String saveDir, Handler handler) {
        this(url, saveDir, "");
        messageHandler = handler;
    }

    /**
     * ダウンロードした（している）ページの処理状態を通知する
     * @param state 通知内容
     */
    private void sendProgressMessage(int state, int progress, Object additional) {
        // state becomes the message's what and progress its arg1; nothing is sent without a
        // handler.
        if (messageHandler != null) {
            messageHandler.obtainMessage(state, progress, -1, additional).sendToTarget();
        }
    }

    /**
     * Lets the finally block close streams that were never opened or are already closed.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        byte[] data = new byte[8192];

        if(useMd5) {
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                errorMessage = e.getMessage();
                e.printStackTrace();
                eventHandler.sendEmptyMessage(0);
            }
        }

        HttpURLConnection connection = null;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            URL downloadUrl = new URL(url); // URLを指定する

            connection = (HttpURLConnection)downloadUrl.openConnection();
            if (connection != null) {
                connection.setConnectTimeout(10000);
                connection.setUseCaches(false);
                // getResponseCode sends the request and waits for the status line.
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Only an empty name is replaced, and the length and step size are read in the
                    // same branch, so a name set beforehand gets no percentage reports.
                    if(fileName != null && fileName.length() == 0) {
                        fileName = FileUtils.getFileName(downloadUrl.getPath());
                        contentLength = connection.getContentLength();
                        // Example: 5,000,000 bytes gives 500,000 bytes per step.
                        if(contentLength > 0)
                            bytesPerStep = contentLength / progressSteps;
                    }

                    in = new BufferedInputStream(connection.getInputStream(), data.length);
                    // FileOutputStream creates or truncates saveDir/fileName; a missing saveDir
                    // throws FileNotFoundException, which is reported as what 3.
                    out = new BufferedOutputStream(new FileOutputStream(new File(saveDir, fileName)));
                    int count;

                    while((count = in.read(data)) != -1) {
                        downloadedBytes += count;

                        // ファイル保存
                        out.write(data, 0, count);
                        if(useMd5) {
                            digest.update(data, 0, count);
                        }

                        // Each time more than 1 MiB has arrived since the last notice,
                        // eventHandler gets what 2.
                        if (downloadedBytes - lastNotifiedBytes > 1024 * 1024) { // 1MiB ごとに通知をする
                            lastNotifiedBytes = downloadedBytes;
                            eventHandler.sendEmptyMessage(2);
                        }

                        if (bytesPerStep > 0) {
                            // Example: with 500,000 bytes per step, a count of 1,249,999 gives
                            // step 2, reported as 20. A message goes out only when the step
                            // changes.
                            int progress = (int)downloadedBytes / bytesPerStep;
                            if (lastProgress != progress) { // 新しいインデックス
                                lastProgress = progress;
                                // 処理比の通知
                                sendProgressMessage(2, lastProgress * 100 / progressSteps, null);
                            }
                        }
                    }

                    // Closed here so the file is complete before its path is reported; the finally
                    // block closes them again harmlessly.
                    in.close();
                    out.close();
                    success = true;

                    final String downloadedFilePath = String.format("%s/%s", saveDir, fileName);

                    final int state = (!success) ? 0 : 1;
                    // what 1 with arg1 1 and the saved path tells the view the download finished.
                    sendProgressMessage(1, state, downloadedFilePath);
                } else {
                    // A non-200 status such as 404 is reported as what 3 with "Error Code: 404",
                    // and no file is written.
                    sendProgressMessage(3, -1, String.format("Error Code: %d", responseCode));
                }
                connection.disconnect();
            }
            success = true;
            // what 0 marks the end of run, here and in both catch blocks.
            eventHandler.sendEmptyMessage(0);
        } catch (MalformedURLException e) {
            errorMessage = e.getMessage();
            e.printStackTrace();
            success = false;
            eventHandler.sendEmptyMessage(0);
            sendProgressMessage(3, -1, e.getMessage());
        } catch (IOException e) {
            errorMessage = e.getMessage();
            e.printStackTrace();
            success = false;
            eventHandler.sendEmptyMessage(0);
            sendProgressMessage(3, -1, e.getMessage());
        } finally {
            // Closes the output, then the input, then disconnects again; each step does no harm if
            // already done.
            closeQuietly(out);
            closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Created when the downloader is constructed, so it runs on that thread's looper while run
     * posts to it from the download thread. For what 0 with a listener set, it builds the saved
     * file's path and, when useMd5 is on, the digest as lowercase hex.
     */
    Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null != listener) {
                String safilePath = null;
                switch (msg.what) {
                    case 0:
                        String md5 = null;
                        if (useMd5) {
                            byte[] mb = digest.digest();
                            StringBuilder stringBuilder = new StringBuilder();
                            for (int i = 0; i < mb.length; i++) {
                                // Each byte becomes two hex digits: 0x0a gives "0a" and 0xff gives
                                // "ff".
                                String s = Integer.toHexString(mb[i] & 0xff);
                                stringBuilder.append((s.length() == 1 ? "0" : "") + s);
                            }
                            md5 = stringBuilder.toString(); // 現時点では使用しないが確認のため書き出しおきます
                        }
                        safilePath = saveDir + "/" + fileName;
                        break;
                    default:
                        break;
                }
            }
        }
    };
}
