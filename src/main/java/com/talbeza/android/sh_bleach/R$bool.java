/*
 * Three int ids, 0x7f090000 to 0x7f090002. Each is an int, not the boolean value itself.
 */
package com.talbeza.android.sh_bleach;

public final class R$bool {
	public static final int enable_start_splash_screen=0x7f090000;
	public static final int show_eula_screen=0x7f090001;
	public static final int webview_update_trigger_after_received_contents=0x7f090002;
}
