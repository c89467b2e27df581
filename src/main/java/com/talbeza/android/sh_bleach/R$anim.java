/*
 * Fourteen compile-time int constants, one per animation name, numbered from 0x7f040000 up to
 * 0x7f04000d with no gaps and in alphabetical order of name.
 */
package com.talbeza.android.sh_bleach;

/**
 * Static final literals are inlined into the classes that read them, so a changed value reaches
 * those classes only when they are recompiled.
 */
public final class R$anim {
	public static final int fade_in=0x7f040000;
	public static final int fade_in_slide_in_from_top=0x7f040001;
	public static final int fade_out=0x7f040002;
	public static final int fade_out_slide_out_to_top=0x7f040003;
	public static final int option_panel_enter=0x7f040004;
	public static final int option_panel_exit=0x7f040005;
	public static final int push_up_in=0x7f040006;
	public static final int push_up_out=0x7f040007;
	public static final int rotate_360=0x7f040008;
	public static final int rotate_m90=0x7f040009;
	public static final int rotate_p90=0x7f04000a;
	public static final int slide_in=0x7f04000b;
	public static final int slide_in_rtol=0x7f04000c;
	public static final int slide_out=0x7f04000d;
}
