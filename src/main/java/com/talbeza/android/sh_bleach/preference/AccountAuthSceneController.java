/*
 * Keeps a stack of scene handlers for the account activity, with the current scene at the end of
 * the list. Subclasses decide from an intent which scene to open and push it.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public abstract class AccountAuthSceneController {

	final LinkedList<AccountAuthSceneHandler> handlers = new LinkedList<AccountAuthSceneHandler>();
	WeakReference<AccountAuthActivity> activityRef;

	public final AccountAuthActivity getActivity()
  {
    return this.activityRef.get();
  }

  public final AccountAuthSceneHandler getCurrentHandler()
  {
    // On an empty stack, getCurrentHandler returns null and popScene does nothing.
    if (this.handlers.size() > 0)
      return this.handlers.getLast();
    return null;
  }

	public abstract void handleIntent(Intent intent);

	public abstract boolean isForcedScene(Intent intent);

	public final void popScene() {
		if (handlers.size() > 0)
			handlers.removeLast();
	}

	public abstract void openScene(Class<?> cls, Object param);

}
