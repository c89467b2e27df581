/*
 * Row action that starts the game through the game starter, passing 0 and ignoring the row
 * position.
 */
package com.talbeza.android.sh_bleach.contentlist;

import android.content.Context;

import com.talbeza.android.sh_bleach.game.GameStarter;

final class ContentsListConfig$5 implements ContentsListConfig$ContentsListActionListener {
    @Override
    public final void perform(Context context, int position) {

        // ゲームを起動する
        GameStarter.startActivityAt(context, 0);
    }
}
