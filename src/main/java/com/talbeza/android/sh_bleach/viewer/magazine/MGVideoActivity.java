/*
 * Plays one video full screen from intent extras: "fname" may be a URL, a plain file or an
 * encrypted file; "subtitle_fname" is an optional subtitle file; "playmode" chooses between
 * close-after-play and repeat. Encrypted content is prepared by a background task, which then sets
 * the video path and posts message 1. The handler starts playback on message 1 only when no task
 * is pending, and runs subtitle ticks on message 2. Every exit path goes through closeWithResult,
 * which stops playback and ticks, removes the playback files, sets the result and finishes.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.viewer.common.ContentCheckUtil$ContentCheckUtilForViewer;
import com.talbeza.android.sh_bleach.viewer.common.ContentCheckUtil$ContentCheckUtilForViewer$ContentCheckUtilListener;
import com.talbeza.android.sh_bleach.viewer.common.ViewerUtil;
import com.talbeza.android.util.WindowUtil;

public class MGVideoActivity extends CustomActivity {
    /*
     * 表示する 字幕のバックグラウンドカラー。
     * 色指定は、透明度、赤、緑、青の順です。
     */
    static final int SUBTITLE_BACKGROUND_COLOR = Color.argb(160, 0,0,0);

    /*
     * 透明 背景色
     */
    static final int CLEAR_COLOR = Color.argb(0, 0,0,0);

    VideoView    videoView;
    ProgressBar  progressBar;
    TextView     subtitleText;

    // サブタイトル
    MGVideoActivity$MGVideoSubtitleController subtitleController;

    MGFileManager     fileManager;
    MGContentsManager contentsManager;
    String            contentId;
    
    String filePath;
    String subtitlePath;

    ContentCheckUtil$ContentCheckUtilForViewer contentChecker;
    
    /**
     * Non-null while encrypted content is being prepared, and left set after a failed content
     * check.
     */
    AsyncTask<Void, Void, Integer> loadTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer_magazine_video);

        PBApplication app = (PBApplication)getApplication();
        fileManager          = app.getFileManager();
        contentsManager      = app.getPurchaseContentsManager();
        contentId            = app.getDid();

        // With no current content the activity finishes before any view is set up.
        if (contentsManager.getCurrentContentsInfo() == null) {
        	finish();
        	return;
        }
        contentChecker = new ContentCheckUtil$ContentCheckUtilForViewer(this, fileManager, contentsManager, contentsManager.getCurrentContentsInfo().contentId);
        // When the content check reports it has finished, the viewer closes with result 3.
        contentChecker.listener = new ContentCheckUtil$ContentCheckUtilForViewer$ContentCheckUtilListener() {
			@Override
			public void onFinished() {
				closeWithResult(3);
			}
		};

        WindowUtil.setFullScreen(getWindow(), true);

        videoView = (VideoView)findViewById(R.id.video);

        // コントロールパネルを設定
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);

        progressBar = (ProgressBar)findViewById(R.id.progress);
        subtitleText = (TextView)findViewById(R.id.subtitle);

        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        subtitleController = new MGVideoActivity$MGVideoSubtitleController(this);


        // 動画読み込み完了時の処理
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Removing before posting keeps at most one pending start message, since
                // onPostExecute also posts message 1.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 200);
            }
        });

        // 再生モード 1:通常, 2: 繰り返し
        final int playmode = getIntent().getIntExtra("playmode", 1);

        // 再生終了時の処理
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            	// A position of -1 closes the viewer regardless of playmode.
            	if (mp.getCurrentPosition() == -1) {
            		closeWithResult(-1);
            	}

                // Playmode 1, the default, closes after one play and 2 rewinds and restarts; any
                // other value leaves the player at the end.
                if (1 == playmode)
                {
                    // 1回再生し終わっら閉じる
                    closeWithResult(-1);
                }
                else if (2 == playmode)
                {
                    // 繰り返し
                    mp.seekTo(0);
                    mp.start();
                }
            }
        });
        videoView.setKeepScreenOn(true);

        // 動画の再生
        subtitlePath = getIntent().getStringExtra("subtitle_fname");
        filePath = getIntent().getStringExtra("fname");
        // Without a video path there is nothing to play, so the viewer closes at once.
        if (filePath == null) {
            closeWithResult(-1);
            return;
        }

        // コンテンツファイルパスのタイプ検出
        if (filePath.indexOf("://") != -1)
        {
            // URLなど
            videoView.setVideoURI(Uri.parse(filePath));
        }
        else
        {
            // Local paths that MGViewerUtil reports as encrypted are prepared off the main thread;
            // URLs (anything containing a scheme separator) and plain files go straight to the
            // VideoView.
            if(MGViewerUtil.isEncryptedPath(filePath, fileManager))
            {
                // Keeps the path up to and including its last dot; this trimmed value is what
                // later reaches setVideoPath and removeContent.
                filePath = filePath.substring(0, filePath.lastIndexOf(".") + 1);
                // 暗号化されていたら復号してファイルを読み込み
                loadTask = new AsyncTask<Void, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... v) {
                        // 復号も行う
                        if (subtitlePath != null) {
                            // The subtitle is prepared before the video and its status is ignored;
                            // only the video's result decides the outcome.
                            MGViewerUtil.prepareEncryptedFile(subtitlePath, fileManager, contentsManager, contentChecker, contentId);
                        }
                        int result = MGViewerUtil.prepareEncryptedFile(filePath, fileManager, contentsManager, contentChecker, contentId);
                        
                        return result;
                    }
                    
                    @Override
                    protected void onCancelled() {
                        // Runs after onPause cancels the task; the viewer closes instead of
                        // playing.
                        loadTask = null;
                        closeWithResult(-1);
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        // On STATUS_CHECK_FAILED, loadTask stays set, so the handler will not start
                        // playback and the viewer stays open.
                        if(result == MGViewerUtil.STATUS_OK
                                && !isCancelled()) {
                            // 復号に成功
                            if (subtitlePath != null) {
                                subtitleController.loadSubtitles(subtitlePath);
                            }

                            videoView.setVideoPath(filePath);
                            // Clearing loadTask before posting message 1 lets the handler start
                            // playback.
                            loadTask = null;
                            handler.removeMessages(1);
                            handler.sendEmptyMessageDelayed(1, 200);
                        } else if (result != MGViewerUtil.STATUS_CHECK_FAILED) {
                            loadTask = null;
                            closeWithResult(-1);
                        }
                    }
                };
                // Returning skips the subtitle step below, which onPostExecute performs instead.
                loadTask.execute((Void)null);
                return;
            } else {
                videoView.setVideoPath(filePath);
            }
        }
        // Reached for URLs and unencrypted files. An encrypted subtitle is prepared synchronously
        // on the main thread, and on STATUS_CHECK_FAILED the viewer stays open without subtitles.
        if (subtitlePath != null) {
        	int result = MGViewerUtil.STATUS_OK;
        	if (MGViewerUtil.isEncryptedPath(subtitlePath, fileManager)) {
        		result = MGViewerUtil.prepareEncryptedFile(subtitlePath, fileManager, contentsManager, contentChecker, contentId);
        	}
            if (result == MGViewerUtil.STATUS_OK) {
                subtitleController.loadSubtitles(subtitlePath);
            }
        	else if (result != MGViewerUtil.STATUS_CHECK_FAILED) {
        		closeWithResult(-1);
        	}
        }
    }

    /**
     * Message 1 starts playback; message 2 is one subtitle tick, and each tick schedules the next.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 1:
                // While loadTask is set, the start request is dropped; onPostExecute posts a fresh
                // one after clearing it.
                if (loadTask == null) {
                    progressBar.setVisibility(View.GONE);
                    videoView.start();
                    // 動画開始後に字幕制御を開始
                    if (subtitleController.items.size() > 0) {
                        subtitleController.updateSubtitle();
                    }
                }
                break;
            case 2:
                subtitleController.updateSubtitle();
                break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        
        boolean canceledCompletion = false;
        // A running preparation is cancelled without interrupting it, and its onCancelled closes
        // the viewer, so it is not closed here. A task that is pending, finished or absent means
        // the viewer closes right away.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(false);
            canceledCompletion = true;
        }
        
        if(canceledCompletion) {
            ViewerUtil.setMute(this, false);
            return;
        }
        
        closeWithResult(-1);
        ViewerUtil.setMute(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewerUtil.toggleMute(this);
    }
    
    /**
     * 動画のViewerActivityを閉じます。
     */
    final void closeWithResult(int result) {
        // Pending subtitle ticks and a pending start message are removed.
        handler.removeMessages(1);
        // Playback is stopped only if it is currently running.
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        // 字幕制御の停止
        subtitleController.activity.handler.removeMessages(2);
        // The subtitle tick removed just above sat on this activity's own handler, since
        // subtitleController.activity is this activity.
        subtitleText.setVisibility(View.INVISIBLE);
        // 再生用ファイルを削除
        if (filePath != null) {
            // Deletes the playback copies; for encrypted video, filePath is the trimmed path set
            // in onCreate.
            MGViewerUtil.removeContent(filePath);
        }
        if (subtitlePath != null) {
            MGViewerUtil.removeContent(subtitlePath);
        }
        // Result -1 covers both normal closes and failures; 3 comes from a finished content check.
        setResult(result);
        finish();
    }
}
