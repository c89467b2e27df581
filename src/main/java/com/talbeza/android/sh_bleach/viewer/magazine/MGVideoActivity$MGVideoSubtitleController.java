/*
 * Loads subtitle cues from a text file of blank-line-separated blocks and shows the cue that
 * matches the current video position. loadSubtitles fills and sorts items. updateSubtitle then
 * reads the position from the activity's VideoView, sets the activity's subtitle TextView and
 * posts message 2 to the activity handler, which calls updateSubtitle again, so each call
 * schedules the next. currentIndex and lastPosition carry the search cursor between ticks, so each
 * scan resumes where the previous one stopped.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 動画の字幕制御
 */
class MGVideoActivity$MGVideoSubtitleController {

    final MGVideoActivity activity;

    /**
     * Index of the cue the last tick settled on; it only moves forward, except when the position
     * goes backward.
     */
    private int currentIndex;
    /**
     * Video position seen at the previous tick, used to detect a backward seek.
     */
    private int lastPosition;

    // 字幕リスト
    ArrayList<MGVideoActivity$MGVideoSubtitleController$SubtitleItem> items;

    /**
     * コンストラクタ
     * @param activity 字幕を表示するActivity
     */
    public MGVideoActivity$MGVideoSubtitleController(MGVideoActivity activity)
    {
        this.activity = activity;
        currentIndex = 0;
        lastPosition = 0;
        items = new ArrayList<MGVideoActivity$MGVideoSubtitleController$SubtitleItem>();
    }

    /**
     * タイム文字列をミリ秒に変換
     */
    private static int parseTime(String time)
    {
        // Expects hours:minutes:seconds,millis. For example, "01:02:03,456" splits into 1, 2, 3
        // and 456, which total 3,600,000 + 120,000 + 3,000 + 456 = 3,723,456. Fewer than four
        // fields or a non-number throws, which loadSubtitles catches to stop reading. Hours above
        // 596 overflow int.
        String[] tokens = time.split(":|,");

        int hour = Integer.parseInt(tokens[0]);
        int minute = Integer.parseInt(tokens[1]);
        int second = Integer.parseInt(tokens[2]);
        int msec = Integer.parseInt(tokens[3]);

        int total = hour * 60 * 60 * 1000;
        total += minute * 60 * 1000;
        total += second * 1000;
        total += msec;

        return total;
    }

    public final void updateSubtitle()
    {
        int pos = activity.videoView.getCurrentPosition();
        // 巻き戻ったかもしれないときは再度頭から
        if (pos < lastPosition) { currentIndex = 0; }

        // Example with cues A [1000,3000] and B [5000,6000]. At pos 2000 the loop finds B starts
        // in 3000 while A is still running, so the interval becomes A's remaining 1000 and A is
        // shown. At pos 4000 B's start, 1000 ms ahead, wins; A is kept but cleared as ended, and
        // the next tick falls when B starts.
        MGVideoActivity$MGVideoSubtitleController$SubtitleItem item = items.get(currentIndex);
        int interval = item.startTime - pos;
        boolean bClear = false;

        // 現在の時間が一つも既存のitem範囲にない場合は
        // 開始時間がmsecを含む次のitemを探す。
        // なければ、最後のitemを使う。
        for (; interval < 0 && currentIndex < items.size()-1; ) {
            MGVideoActivity$MGVideoSubtitleController$SubtitleItem nextitem = items.get(currentIndex+1);
            interval = nextitem.startTime - pos;
            if (interval > 0 && pos < item.endTime) {
                // 現在のitemの終了時刻あたりも考慮する
                interval = item.endTime - pos;
            }
            if (interval >= 0) {
                break;
            }
            item = nextitem;
            ++currentIndex;
        }

        // 見つけたitemの表示判定
        // 1. 開始時刻と終了時刻の間であれば、表示中でインターバル終了待ち
        // 2. 終了時刻を過ぎていたら、このitemは不要なので常に次のitemで
        //
        if (interval < 0) {
            if (pos < item.endTime) {
                // 表示中/終了直前っぽい
                interval = item.endTime - pos;
            }
            else {
                // 終了時刻を過ぎているので表示を消す
                bClear = true;
            }
        }
        else {
            // A non-negative interval can still point at a cue that has ended or not yet begun, so
            // the window is checked directly; a pos equal to endTime still shows the cue.
            if (pos > item.endTime || pos < item.startTime) {
                bClear = true;
            }
        }
        lastPosition = pos;

        // クリア表示が必要か？
        if (bClear) {
            activity.subtitleText.setText("");
            activity.subtitleText.setBackgroundColor(MGVideoActivity.CLEAR_COLOR);
        }
        else
        {
            activity.subtitleText.setText(item.text);
            activity.subtitleText.setBackgroundColor(MGVideoActivity.SUBTITLE_BACKGROUND_COLOR);
        }
        if (interval < 0 || !activity.videoView.isPlaying()) {
            //
            // 1. 待ち時間設定なし
            // 2. 再生中でない場合も待ち時間設定なし
            //
            interval = 1000;
        }
        // Message 2 is handled by the activity handler, which calls back into updateSubtitle; the
        // delay is 0 when the next cue starts exactly at pos.
        activity.handler.sendEmptyMessageDelayed(2, interval);
    }

    /**
     * 指定したテキストファイルから字幕を読み込みます。
     * @param path
     */
    public final void loadSubtitles(String path)
    {
        // Holds one block's index line, time line and first text line.
        String[] tokens = new String[3];
        try {
            FileReader fr = new FileReader(path);
            BufferedReader br = new BufferedReader(fr);
            while (true) {
                int index = 0;
                // 字幕ブロックを読む
                for (; index < tokens.length; index++) {
                    tokens[index] = br.readLine();
                    if (tokens[index] == null) break;
                }

                // 字幕ブロックはインデックス、時刻指定、テキストのセット
                if (index < 3) {
                    break;
                }
                // テキスト読み込み（複数行になる場合あり）
                String text = tokens[2];
                String line;
                while (true) {
                    line = br.readLine();
                    // A blank line ends the block's text; EOF also ends it and, once this block is
                    // stored, ends the whole read.
                    if (line == null || line.length() <= 0) break;
                    text += "\n" + line;
                }

                try {
                    // インデックスは読み飛ばす
                    // 時刻指定
                    String[] times = tokens[1].split("-?->");
                    int startTime = parseTime(times[0].trim());
                    int endTime = parseTime(times[1].trim());

                    items.add(new MGVideoActivity$MGVideoSubtitleController$SubtitleItem(this, startTime, endTime, text));
                    if (line != null) continue;
                }
                catch (Exception e) {
                    // フォーマット異常があればそこで読み込みを終える
                }
                break;
            }
            fr.close();
        }
        catch (FileNotFoundException e) {
            // 字幕ファイルがなくてもエラーにしない
        }
        catch (IOException e) {
        }

        // Orders cues by start time for the forward scan in updateSubtitle; the sort is stable, so
        // cues with equal starts keep their file order. New cues are appended to whatever items
        // already holds.
        Collections.sort(items, new Comparator<MGVideoActivity$MGVideoSubtitleController$SubtitleItem>() {
            @Override
            public int compare(MGVideoActivity$MGVideoSubtitleController$SubtitleItem lhs, MGVideoActivity$MGVideoSubtitleController$SubtitleItem rhs) {
                if (lhs.startTime == rhs.startTime) return 0;
                return (lhs.startTime < rhs.startTime ? -1 : 1);
            }
        });
    }
}
