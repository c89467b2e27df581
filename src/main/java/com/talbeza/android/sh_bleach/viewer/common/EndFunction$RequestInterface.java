/*
 * Callbacks through which the end flow hands dismissal, completion, errors, content opening and
 * URL handling to its host.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.os.Bundle;

public interface EndFunction$RequestInterface {
	boolean handleLink(String url);
	void onDismiss();
	void onComplete();
	void onError();
	void openContent(String contentId, Bundle extraData);
	boolean handleUrl(String url);
}
