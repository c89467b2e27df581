/*
 * Full-screen activity that plays one video inside the rectangle given by the x_pos, y_pos, width
 * and height extras. Paths with "://" are played as URIs, plain files play directly, and encrypted
 * paths are first prepared by MGInlineVideoActivity$4. A tap outside the rectangle returns
 * EXIT_BY_TOUCH with the tap point. A tap inside toggles the media controller, or finishes when
 * there is none. Each exit through finishWithResult or a touch calls stopPlayer first. Pausing
 * cancels a running load, or otherwise finishes the activity.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.app.CustomActivity;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.viewer.common.ContentCheckUtil$ContentCheckUtilForViewer;
import com.talbeza.android.sh_bleach.viewer.common.ViewerUtil;
import com.talbeza.android.util.WindowUtil;

public class MGInlineVideoActivity extends CustomActivity {
    // 戻り値の定義（ユーザーが操作したために終了
    static final int       EXIT_BY_FINISH = RESULT_OK;
    // 戻り値の定義（タッチ）
    static final int       EXIT_BY_TOUCH  = RESULT_FIRST_USER + 1;
    // 戻り値の定義（購入切れ）
    static final int       EXIT_BY_BAD_PURCHASE = RESULT_FIRST_USER + 2;
    /**
     * Stays true until stopPlayer runs, so onPause sends the other-app broadcast only if no exit
     * has started.
     */
    private boolean      finishOnPause = true;
    private View controls;// getLayoutParamsを使うために変数にしておく
    /**
     * Created only when the "controllable" extra is true; while null, a tap inside the video area
     * closes the activity.
     */
    private MediaController mediaController = null;
    
    /**
     * These package-private fields are read by MGInlineVideoActivity$4.
     */
    MGFileManager fileManager;
    MGContentsManager contentsManager;
    VideoView videoView;

    // コンテンツチェック
    String              contentName;        // コンテンツ名
    ContentCheckUtil$ContentCheckUtilForViewer   contentChecker;     // チェッカー
    
    /**
     * Read on the task's background thread after being set on the UI thread. For encrypted input
     * it holds the path cut after its last dot.
     */
    volatile String fileName = null;
    
    /**
     * Non-null only while an encrypted file is being prepared; MGInlineVideoActivity$4 sets it
     * back to null.
     */
    AsyncTask<Void, Void, Integer> loadTask = null;
    
    private boolean cancelLoadTask() {
        boolean cancelled = false;
        // Acts only on a RUNNING task; a pending or finished task, or none, returns false so the
        // caller finishes instead.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            // cancel(false) lets doInBackground run to its end without interruption;
            // MGInlineVideoActivity$4.onCancelled then finishes the activity.
            loadTask.cancel(false);
            controls.setVisibility(View.GONE);
            cancelled = true;
        }
        
        return cancelled;
    }
    
    /**
     * ロックしていたファイルを解放して終了する
     * @param result 終了処理で返すResultCode
     */
    final void finishWithResult(int result) {
        // stopPlayer runs first so that finishOnPause is false by the time the pause caused by
        // finish arrives.
        stopPlayer();
        setResult(result);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        boolean result = true;
        // Only ACTION_UP is handled here; every other action goes to the superclass.
        if (action == MotionEvent.ACTION_UP) {
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) controls.getLayoutParams();
            int eventX = (int)ev.getX();
            int eventY = (int)ev.getY();
            // Edges count as inside: with x 100 and width 200, a tap at 300 stays inside and one
            // at 301 is outside.
            if ((eventX < params.x) || (params.x + params.width < eventX) || (eventY < params.y) || (params.y + params.height < eventY)) {
                // 動画領域の外が押された場合
                stopPlayer();
                Intent intent = new Intent();
                intent.putExtra("touch_x", eventX);
                intent.putExtra("touch_y", eventY);
                // The tap point goes back to the caller in the touch_x and touch_y extras.
                setResult(EXIT_BY_TOUCH, intent);
                finish();
            }
            else if (mediaController != null) {
                if (mediaController.isShown() == true) {
                    mediaController.hide();
                }
                else {
                    mediaController.show();
                }
            }
            else {
                finishWithResult(EXIT_BY_FINISH);
            }
        }
        else{
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        finishWithResult(EXIT_BY_FINISH);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A running load is cancelled and its onCancelled finishes the activity; with no running
        // load it finishes at once with EXIT_BY_FINISH.
        if (!cancelLoadTask()) {
            finishWithResult(EXIT_BY_FINISH);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magazine_viewer_inline_video);
        
        PBApplication application = (PBApplication)this.getApplication();
        fileManager     = application.getFileManager();
        contentsManager = application.getPurchaseContentsManager();
        
        // コンテンツチェック
        contentName     = application.getDid();
        // Checks the content currently selected in the contents manager; the listener set next
        // ends playback if the check fails.
        contentChecker  = new ContentCheckUtil$ContentCheckUtilForViewer(this, fileManager, contentsManager, contentsManager.getCurrentContentsInfo().contentId);
        contentChecker.listener = new MGInlineVideoActivity$1(this);
        
        Intent intent = getIntent();
        WindowUtil.setFullScreen(getWindow(), true);
        
        int xpos = intent.getIntExtra("x_pos", 0);
        int ypos = intent.getIntExtra("y_pos", 0);
        // Width and height default to WRAP_CONTENT when the caller leaves them out.
        int width = intent.getIntExtra("width", AbsoluteLayout.LayoutParams.WRAP_CONTENT);
        int height = intent.getIntExtra("height", AbsoluteLayout.LayoutParams.WRAP_CONTENT);

        // 動画表示領域の位置とサイズを設定
        controls = findViewById(R.id.magazine_video_controls);
        // The cast needs the controls view to sit in an AbsoluteLayout; dispatchTouchEvent reads
        // the same params for its hit test.
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) controls.getLayoutParams();
        params.x = xpos;
        params.y = ypos;
        params.width = width;
        params.height = height;
        controls.setLayoutParams(params);
        
        videoView = (VideoView) findViewById(R.id.magazine_video_view);
        if (intent.getBooleanExtra("controllable", false) == true) {
            mediaController = new MediaController(this);
            mediaController.setMediaPlayer(videoView);
            mediaController.setAnchorView(getWindow().getDecorView());
        }
        
        videoView.setOnPreparedListener(new MGInlineVideoActivity$2(this));
        videoView.setOnCompletionListener(new MGInlineVideoActivity$3(this));

        fileName = intent.getStringExtra("fname");
        // Without an "fname" extra, the activity finishes at once.
        if (fileName == null) {
            finishWithResult(EXIT_BY_FINISH);
        }
        else {
            // Any "://" in the path makes it a URI, so URLs are played without preparation.
            if (fileName.indexOf("://") != -1) {
                videoView.setVideoURI(Uri.parse(fileName));
                videoView.start();
            }
            else if (!MGViewerUtil.isEncryptedPath(fileName, fileManager)) {
                // zipでない場合はそのまま再生
                videoView.setVideoPath(fileName);
                videoView.start();
            }
            else {
                // zipパスから実体のファイル名に変更
                int indexPoint = fileName.lastIndexOf(".");
                // Keeps everything up to and including the last dot, so "dir/clip.zip" becomes
                // "dir/clip.".
                fileName = fileName.substring(0, indexPoint + 1);
                // 時間のかかる解凍処理をバックグラウンドスレッドで行う
                loadTask = new MGInlineVideoActivity$4(this);
                // The execution parameter is a single null, which doInBackground ignores.
                loadTask.execute(new Void[]{null});
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // No broadcast once stopPlayer has run, that is when the pause comes from an exit already
        // under way.
        if (finishOnPause) {
            Context context = this;
            ViewerUtil.sendOnChangeOtherAppBroadcast(context);
        }
        // Leaving the screen always ends playback: a running load is cancelled, otherwise the
        // activity finishes. In both cases mute is set to false.
        if (cancelLoadTask()) {
            ViewerUtil.setMute(this, false);
        }
        else {
            finishWithResult(EXIT_BY_FINISH);
            ViewerUtil.setMute(this, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume calls toggleMute.
        ViewerUtil.toggleMute(this);
    }
    
    private void stopPlayer() {
        // Stops playback only if the video is playing; removeContent then runs with the current
        // fileName, and this activity sends no other-app broadcast from then on.
        if (videoView.isPlaying() == true) {
            videoView.stopPlayback();
        }
        MGViewerUtil.removeContent(fileName);
        finishOnPause = false;
    }
}
