/*
 * Fifty-seven compile-time int ids for color resources, one per name. Fifty-five of them, from
 * MGV_BOOKLIST_DESCRIPTION through whitegray, run with no gaps from 0x7f0a0000 to 0x7f0a0036 in
 * name order. Values are literals, so reading classes embed them and see a change only after they
 * are recompiled.
 */
package com.talbeza.android.sh_bleach;

public final class R$color {
	/**
	 * Uppercase letters sort before lowercase ones, so the three MGV_ names take the first ids,
	 * 0x7f0a0000 to 0x7f0a0002.
	 */
	public static final int MGV_BOOKLIST_DESCRIPTION=0x7f0a0000;
	public static final int MGV_BOOKLIST_PRICE=0x7f0a0001;
	public static final int MGV_BOOKLIST_TITLE=0x7f0a0002;
	public static final int already_bought_button_text_color=0x7f0a0003;
	public static final int aqua=0x7f0a0004;
	public static final int black=0x7f0a0005;
	public static final int category_area_background=0x7f0a0006;
	/**
	 * common_font breaks the name order. It holds 0x7f0a0037, one past whitegray's 0x7f0a0036,
	 * while category_area_background at 0x7f0a0006 is followed directly by common_list_font at
	 * 0x7f0a0007.
	 */
	public static final int common_font=0x7f0a0037;
	public static final int common_list_font=0x7f0a0007;
	public static final int common_list_font_d=0x7f0a0008;
	public static final int contents_detail_alpha_color=0x7f0a0009;
	public static final int darkblue=0x7f0a000a;
	public static final int darkgray=0x7f0a000b;
	public static final int default_background=0x7f0a000c;
	public static final int default_even_cell_background=0x7f0a000d;
	public static final int default_linkhighlight_color=0x7f0a000e;
	public static final int default_listview_divider=0x7f0a000f;
	public static final int default_main_bar_background=0x7f0a0010;
	public static final int default_main_text_color=0x7f0a0011;
	public static final int default_selected_cell_background=0x7f0a0012;
	public static final int default_splash_color=0x7f0a0013;
	public static final int default_thema_button_text_color=0x7f0a0014;
	public static final int eula_accept_button_text_color=0x7f0a0015;
	public static final int eula_message_background_color=0x7f0a0016;
	public static final int eula_message_text_color=0x7f0a0017;
	public static final int eula_screen_color=0x7f0a0018;
	public static final int eula_title_text_color=0x7f0a0019;
	public static final int galleryFocused=0x7f0a001a;
	public static final int gallery_background=0x7f0a001b;
	public static final int lightblue=0x7f0a001c;
	public static final int list_subtitle_background_color=0x7f0a001d;
	public static final int listview_divider=0x7f0a001e;
	public static final int litegray=0x7f0a001f;
	public static final int look_inside_button_text_color=0x7f0a0020;
	public static final int look_inside_button_text_color_disabled=0x7f0a0021;
	public static final int notification_text_color_new=0x7f0a0022;
	public static final int notification_text_color_old=0x7f0a0023;
	public static final int price_button_text_color=0x7f0a0024;
	public static final int product_default_bg_color=0x7f0a0025;
	public static final int product_default_txt_color=0x7f0a0026;
	public static final int red=0x7f0a0027;
	public static final int row_color=0x7f0a0028;
	public static final int screenbackground=0x7f0a0029;
	public static final int search_category_area_background=0x7f0a002a;
	public static final int selected_background=0x7f0a002b;
	public static final int setting_disable=0x7f0a002c;
	public static final int setting_enable=0x7f0a002d;
	/**
	 * shelf_cover also sits outside the sequence, at 0x7f0a0038, the highest id in the class.
	 * shelf_search_area_background, which comes after it, holds 0x7f0a002e.
	 */
	public static final int shelf_cover=0x7f0a0038;
	public static final int shelf_search_area_background=0x7f0a002e;
	public static final int store_listitem_alpha_color=0x7f0a002f;
	public static final int store_text_disabled_color=0x7f0a0030;
	public static final int tap_page_move_area_color=0x7f0a0031;
	public static final int viewer_epub_loading_image_background=0x7f0a0032;
	public static final int viewer_omf_advanced_scaling_frame_color=0x7f0a0033;
	public static final int viewer_omf_background_color=0x7f0a0034;
	/**
	 * At the end of the sort, white is 0x7f0a0035 and whitegray is 0x7f0a0036, the last id of the
	 * gap-free run.
	 */
	public static final int white=0x7f0a0035;
	public static final int whitegray=0x7f0a0036;
}
