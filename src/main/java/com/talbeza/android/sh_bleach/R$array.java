/*
 * Thirty-seven compile-time int ids for array resources, one per name, running from 0x7f080000 to
 * 0x7f080024 with no gaps and in alphabetical order of name. Each value is a literal, so classes
 * that read it embed the number and see a change only after they are recompiled.
 */
package com.talbeza.android.sh_bleach;

public final class R$array {
	/**
	 * Name order sets each offset: background_color comes first at 0x7f080000, and
	 * background_color_path follows at 0x7f080001.
	 */
	public static final int background_color=0x7f080000;
	public static final int background_color_path=0x7f080001;
	public static final int bookinfo_cover=0x7f080002;
	public static final int bookinfo_default_setting=0x7f080003;
	public static final int css_color_path=0x7f080004;
	public static final int czoom_rate_setting=0x7f080005;
	public static final int default_color_editable=0x7f080006;
	public static final int default_color_fixed=0x7f080007;
	public static final int default_editable_colors=0x7f080008;
	public static final int default_fixed_colors=0x7f080009;
	public static final int default_font_list=0x7f08000a;
	public static final int default_font_path=0x7f08000b;
	public static final int default_font_size_percent=0x7f08000c;
	public static final int default_font_size_point=0x7f08000d;
	public static final int default_fontsize_setting=0x7f08000e;
	public static final int default_linkhighlight_rgb=0x7f08000f;
	public static final int direction_list=0x7f080010;
	public static final int epub_font_list=0x7f080011;
	public static final int epub_font_path=0x7f080012;
	public static final int epub_font_set_list=0x7f080013;
	public static final int epub_font_set_path=0x7f080014;
	public static final int epub_fontsize_setting=0x7f080015;
	public static final int game_list=0x7f080016;
	public static final int preference_initvalue_array=0x7f080017;
	public static final int preference_initvalue_order_array=0x7f080018;
	public static final int preset_shelf_desc=0x7f080019;
	public static final int preset_shelf_title=0x7f08001a;
	public static final int preset_shelf_type=0x7f08001b;
	/**
	 * The four tablet_ names sort between preset_shelf_type and top_banner_default, so they take
	 * the consecutive ids 0x7f08001c to 0x7f08001f.
	 */
	public static final int tablet_10inch_epub_fontsize_setting=0x7f08001c;
	public static final int tablet_10inch_fontsize_setting=0x7f08001d;
	public static final int tablet_7inch_epub_fontsize_setting=0x7f08001e;
	public static final int tablet_7inch_fontsize_setting=0x7f08001f;
	public static final int top_banner_default=0x7f080020;
	public static final int top_banner_type=0x7f080021;
	public static final int top_banner_url=0x7f080022;
	public static final int wallpapers=0x7f080023;
	/**
	 * The last id, 0x7f080024, is offset 36, which gives 37 entries when counting from zero.
	 */
	public static final int wallpapers_thumb=0x7f080024;
}
