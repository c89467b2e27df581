/*
 * Empty interface: it declares no methods for callers to implement.
 */
package com.talbeza.android.sh_bleach.common;

public interface MGTaskManager$LoadCombinedJarContentsListener {
};
