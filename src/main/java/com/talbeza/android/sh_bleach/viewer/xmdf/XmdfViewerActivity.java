/*
 * Declares a CustomActivity subclass that adds no members of its own.
 */
package com.talbeza.android.sh_bleach.viewer.xmdf;

import com.talbeza.android.sh_bleach.app.CustomActivity;

public class XmdfViewerActivity extends CustomActivity {
}
