/*
 * Click handler that opens AccountAuthActivity through an explicit component, passing the
 * intentextra_start_scene extra with the value com-access-signin.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.talbeza.android.sh_bleach.preference.AccountAuthActivity;

class ShelfActivity$39 implements View.OnClickListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$39(ShelfActivity activity) {
        this.shelfActivity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this.shelfActivity, AccountAuthActivity.class));
        intent.putExtra("intentextra_start_scene", "com-access-signin");
        this.shelfActivity.startActivity(intent);
    }
}
