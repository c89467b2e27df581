/*
 * Close button handler that ends the video viewer through closeWithResult with result -1.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.view.View;

class MGVideoControlView$2 implements View.OnClickListener
{
    @Override
    public void onClick(View v)
    {
        controlView.activity.closeWithResult(-1);
    }

	MGVideoControlView controlView;
}
