/*
 * Plays sound effects and music through two MediaPlayer slots, first and second, each paired with
 * an MGSoundItem. postCommand queues commands on the handler, which runs them as executor tasks
 * that start, replace or stop slot players. A released player leaves its slot at once while a
 * scheduler lowers its volume in steps and then frees it; onCompletion counts down loops and
 * releases the slot when they run out.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.viewer.common.ContentCheckUtil$ContentCheckUtilForViewer;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * SE/BGMの再生を管理する
 */
public class MGSoundManager implements MediaPlayer.OnCompletionListener {
    // 2つのMediaPlayerを用い、コマンドを受け取ると内容に応じて停めたり始めたり切り替えたりする
    volatile MediaPlayer firstPlayer;
    volatile MediaPlayer secondPlayer;

    volatile MGSoundItem firstItem;
    volatile MGSoundItem secondItem;

    MGSoundManager$SMHandler handler;

    final MGViewerActivity activity;

    /**
     * Runs the handler's command tasks; the handler ignores commands while it is null and sets it
     * to null on shutdown.
     */
    ExecutorService executor;
    /**
     * Runs fade steps; created on demand by scheduleFade and shut down once activePlayers is
     * empty.
     */
    ScheduledExecutorService scheduler;
    final Set<MediaPlayer> activePlayers;
    final Object lock;

    volatile boolean enabled;

    private final ContentCheckUtil$ContentCheckUtilForViewer contentChecker;

    public MGSoundManager(MGViewerActivity activity) {
        firstPlayer = null;
        secondPlayer = null;

        firstItem = null;
        secondItem = null;

        executor = null;
        scheduler = null;
        activePlayers = new HashSet<>();
        lock = new Object();

        enabled = false;

        this.activity = activity;

        this.handler = new MGSoundManager$SMHandler(this, (byte) 0);
        handler.ready = true;

        contentChecker = new ContentCheckUtil$ContentCheckUtilForViewer(this.activity, this.activity.fileManager,
                this.activity.purchaseManager, this.activity.contentId);
        contentChecker.listener = new MGSoundManager$1(this);
    }

    synchronized MediaPlayer startPlayer(MGSoundItem item) {
        MediaPlayer mediaPlayer = null;
        try {
            Uri uri = Uri.parse(item.uri);
            // A URI without a scheme makes getScheme() return null; the resulting exception is
            // caught below, so null is returned.
            if (uri.getScheme().equals("file") &&
                    MGViewerUtil.isEncryptedPath(uri.getPath(), activity.fileManager)) {
                String path = uri.getPath();

                // Encrypted files are prepared first; any status other than STATUS_OK returns null
                // before a player is created.
                if (MGViewerUtil.STATUS_OK != MGViewerUtil.prepareEncryptedFile(path,
                        activity.fileManager, activity.purchaseManager,
                        contentChecker, activity.storagePath)) {
                    return null;
                } else {
                    uri = Uri.parse("file://" + path);
                }
            }

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setDataSource(activity, uri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(item.looping);
            mediaPlayer.prepare();

            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mediaPlayer;
    }

    final synchronized MGSoundItem createItem(String uri, int loopCount, int fadeFrom, int fadeTo) {
        MGSoundItem item = new MGSoundItem();
        item.uri = uri;
        // -1 means repeat forever: the player's looping flag does the repeating and loopCount
        // stays 1. Any other count, such as 3, is played that many times by onCompletion.
        if (loopCount == -1) {
            item.loopCount = 1;
            item.looping = true;
        } else {
            item.loopCount = loopCount;
            item.looping = false;
        }
        item.fadeFrom = fadeFrom;
        item.fadeTo = fadeTo;
        return item;
    }

    synchronized void releasePlayer(MediaPlayer player) {
        if (player == null) return;

        // A player matching secondPlayer fades with isNext true; any other player is handled as
        // the first slot, clearing firstPlayer.
        if (secondPlayer == player) {
            // The fade starts at 100: each step 50 ms later takes off 5, so volumes 95 down to 5
            // are set and the 20th step, about one second in, releases the player.
            scheduleFade(player, 100, true);
            secondPlayer = null;

            String path = Uri.parse(secondItem.uri).getPath();
            // The slot item's path goes to MGFileManager.deleteFileAndBackup, so secondItem must
            // still hold the old item here.
            MGFileManager.deleteFileAndBackup(path);
        } else {
            scheduleFade(player, 100, false);
            firstPlayer = null;

            String path = Uri.parse(firstItem.uri).getPath();
            MGFileManager.deleteFileAndBackup(path);
        }
    }

    final void scheduleFade(final MediaPlayer player, final int volume, final boolean isNext) {
        synchronized (lock) {
            if (scheduler == null) {
                scheduler = Executors.newSingleThreadScheduledExecutor();
            }
            activePlayers.add(player);
            scheduler.schedule(new MGSoundManager$3(this, player, volume, isNext), 50, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * True when volume lies outside the span between fadeFrom and fadeTo, in either order:
     * fadeFrom 20 and fadeTo 80 with volume 90 gives true, fadeFrom 80 and fadeTo 20 with volume
     * 50 gives false.
     */
    static boolean isInFadeRange(MGSoundItem item, int volume) {
        return ((item.fadeTo >= item.fadeFrom) && ((volume < item.fadeFrom) || (item.fadeTo < volume)))
                || ((item.fadeTo < item.fadeFrom) && ((volume > item.fadeFrom) || (item.fadeTo > volume)));
    }

    static boolean fadeStep(MGSoundManager soundManager, MediaPlayer player, int volume, boolean isNext) {
        volume -= 5;
        if (volume > 0) {
            player.setVolume(volume / 100.0f, volume / 100.0f);

            if (isNext) {
                soundManager.scheduleFade(player, volume, true);
            } else {
                soundManager.scheduleFade(player, volume, false);
            }
        } else {
            player.reset();
            player.release();
            return true;
        }
        return false;
    }

    /**
     * 再生中の音声を停止する。実際の処理はhandlerにまかせる。
     */
    public final synchronized void stopAll() {
        // Stop commands are posted before COMMAND_SHUTDOWN, so the handler submits their tasks
        // before shutting the executor down.
        if (isPlaying(1))
            postCommand(MGSoundManager$SMHandler.COMMAND_STOP_FIRST);
        if (isPlaying(2))
            postCommand(MGSoundManager$SMHandler.COMMAND_STOP_SECOND);
        postCommand(MGSoundManager$SMHandler.COMMAND_SHUTDOWN);
    }

    public final boolean isPlaying(int index) {
        MediaPlayer player;
        if (2 == index) {
            player = secondPlayer;
        } else {
            player = firstPlayer;
        }
        return ((player != null && player.isPlaying()));
    }

    public final void postCommand(int command) {
        // Dropping a pending message of the same kind leaves one queued per command, so a burst of
        // the same command runs once.
        if (handler.hasMessages(command)) {
            handler.removeMessages(command);
        }
        handler.sendMessageDelayed(handler.obtainMessage(command), 0L);
    }

    /* (非 Javadoc)
     * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // A player that is already fading out belongs to neither slot and is left to its fade.
        if (mp != firstPlayer && mp != secondPlayer) return;
        // Loop count for the slot: with loopCount 3 the sound restarts after the first and second
        // endings and is released after the third.
        MGSoundItem item = secondPlayer == mp ? secondItem : firstItem;

        item.loopCount--;
        if (item.loopCount > 0) {
            mp.start();
        } else {
            releasePlayer(mp);
        }
    }
}
