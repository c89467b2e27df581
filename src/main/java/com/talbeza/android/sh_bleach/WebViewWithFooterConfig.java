/*
 * Declares an empty final configuration class with no members.
 */
package com.talbeza.android.sh_bleach;

public final class WebViewWithFooterConfig {
}
