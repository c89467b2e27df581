package com.talbeza.android.sh_bleach.game;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talbeza.android.sh_bleach.R;

/**
 * ゲームを起動するクラス。
 * 起動できるゲームは文字列配列 game_list に、起動先の URI として並ぶ。
 */
public class GameStarter {

    /**
     * game_list の index 番目のゲームを起動します。
     *
     * @param context コンテキスト
     * @param index game_list 上の位置
     * @return 起動できた場合 true
     */
    public static boolean startActivityAt(Context context, int index) {
        String[] games = context.getResources().getStringArray(R.array.game_list);
        // An index outside the list starts nothing.
        if (index < 0 || index >= games.length) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(games[index]));
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
