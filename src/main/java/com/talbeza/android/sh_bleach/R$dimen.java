package com.talbeza.android.sh_bleach;

/**
 * The ints here are only IDs. Pass them to Resources.getDimension or getDimensionPixelSize to get
 * a size in pixels for the current display.
 */
public final class R$dimen {
	/**  Button width for tool bar 
 */
	public static final int buttom_tool_bar_center_width=0x7f07000d;
	/**  Button height for tool bar 
 */
	public static final int buttom_tool_bar_height=0x7f07000e;
	/**  Height of buttom tool bar 
 */
	public static final int buttom_tool_bar_height2=0x7f07000f;
	/**  Button width for tool bar 
 */
	public static final int buttom_tool_bar_width=0x7f070010;
	/**
	 * The alphabetical run of dimension IDs starts here at 0x7f070011 and ends at
	 * webview_fotter_image_size, 0x7f07006d. IDs 0x7f070000 to 0x7f070010 are assigned out of name
	 * order.
	 */
	public static final int category_text_size=0x7f070011;
	/**  Spacing of cover gallery 
 */
	public static final int cover_gallery_spacing=0x7f070012;
	/**  Shadow size of cover image in GestureFrame 
 */
	public static final int cover_shadow_size=0x7f070013;
	/**  Height of button 
 */
	public static final int default_button_height=0x7f070014;
	/**  Text size for button text in Button 
 */
	public static final int default_button_text_size=0x7f070015;
	/**  Height of divider for ListView 
 */
	public static final int default_listview_divider_height=0x7f070016;
	/**  Width of price button 
 */
	public static final int default_price_button_width=0x7f070017;
	public static final int default_text_size=0x7f070018;
	/**  Height of default title 
 */
	public static final int default_title_height=0x7f070019;
	public static final int default_title_text_size=0x7f07001a;
	/**  Left margin value for product description text in MGVProductList item 
 */
	public static final int description_left_margin=0x7f07001b;
	/**  Right margin value for product description text in MGVProductList item 
 */
	public static final int description_right_margin=0x7f07001c;
	public static final int detail_about_subscription_text_size=0x7f07001d;
	/**  Height of author area 
 */
	public static final int detail_author_area_height=0x7f07001e;
	/**  Height of description area 
 */
	public static final int detail_description_area_height=0x7f07001f;
	/**  Text size for description 
 */
	public static final int detail_description_text_size=0x7f070020;
	/**  Width of 'Look Inside' button 
 */
	public static final int detail_lookinside_button_width=0x7f070021;
	/**  Width of price button 
 */
	public static final int detail_price_button_width=0x7f070022;
	/**  Width of sub contents list button 
 */
	public static final int detail_sub_contents_list_button_width=0x7f070023;
	/**  Height of title area 
 */
	public static final int detail_title_area_height=0x7f070024;
	/**  Height of type icon area 
 */
	public static final int detail_type_icon_area_height=0x7f070025;
	/**  Text size for download button 
 */
	public static final int download_button_text_size=0x7f070026;
	/**  Text size for downloading button 
 */
	public static final int downloading_button_text_size=0x7f070027;
	public static final int ellipsize_more_text_size=0x7f070028;
	/**  Height for accept button 
 */
	public static final int eula_accept_button_height=0x7f070029;
	/**  Height for accept button 
 */
	public static final int eula_accept_button_height_xlarge=0x7f07002a;
	/**  Text size for accept button 
 */
	public static final int eula_accept_button_text_size=0x7f07002b;
	/**  Text size for accept button 
 */
	public static final int eula_accept_button_text_size_xlarge=0x7f07002c;
	/**  Text size for EULA text 
 */
	public static final int eula_message_text_size=0x7f07002d;
	/**  Text size for EULA text 
 */
	public static final int eula_message_text_size_xlarge=0x7f07002e;
	/**  Text size for title 
 */
	public static final int eula_title_text_size=0x7f07002f;
	/**  Text size for title 
 */
	public static final int eula_title_text_size_xlarge=0x7f070030;
	/**  Height for Expanded state of StoreHeaderView 
 */
	public static final int expanded_height=0x7f070031;
	public static final int large_text_size=0x7f070032;
	public static final int list_description_font_size=0x7f070033;
	public static final int list_title_font_size=0x7f070034;
	/**  Height for Minimum state of StoreHeaderView 
 */
	public static final int min_height=0x7f070035;
	/**  Height of news ticker 
 */
	public static final int news_terop_height=0x7f070036;
	/**  Text size for news 
 */
	public static final int news_text_size=0x7f070037;
	/**  Height for Normal state of StoreHeaderView 
 */
	public static final int normal_height=0x7f070038;
	/**  Left padding size for page switcher 
 */
	public static final int page_swicher_left_padding=0x7f070039;
	/**  Height of page switcher 
 */
	public static final int page_switcher_height=0x7f070003;
	/**  Height of image to be put in page switcher 
 */
	public static final int page_switcher_image_height=0x7f070004;
	/**  Height of image to be put in page switcher 
 */
	public static final int page_switcher_pdf_image_height=0x7f070005;
	/**  Price text size for subscription products 
 */
	public static final int productlist_Subscription_price_text_size=0x7f07003a;
	/**  Width of download/buy button for MGVProductList item 
 */
	public static final int productlist_button_width=0x7f07003b;
	/**  Text size for product description 
 */
	public static final int productlist_description_text_size=0x7f07003c;
	public static final int promotion_padding_value=0x7f07003d;
	/**  Right margin for check icon in PurchaseHistoryHeader and Item 
 */
	public static final int purchase_history_check_icon_margin_right=0x7f07003e;
	/**  Size for check icon in PurchaseHistoryHeader and Item 
 */
	public static final int purchase_history_check_icon_size=0x7f07003f;
	/**  Minimum width for buttons [trash] and download in (Header)PurchaseHistoryItem 
 */
	public static final int purchase_history_minwidth_btn_download=0x7f070040;
	/**  Margin for all sub contents of PurchaseHistoryItem(left side only) 
 */
	public static final int purchase_history_sub_content_padding_left=0x7f070041;
	/**  Text size for author of the book in PurchaseHistoryItem 
 */
	public static final int purchase_history_text_size_author=0x7f070042;
	/**  Text size for buttons [sample...][download] in PurchaseHistoryItem 
 */
	public static final int purchase_history_text_size_btn_download=0x7f070043;
	/**  Text size for button [downloading...] in PurchaseHistoryItem 
 */
	public static final int purchase_history_text_size_btn_downloading=0x7f070044;
	/**  Text size for button [downloaded] in PurchaseHistoryItem 
 */
	public static final int purchase_history_text_size_btn_finish_download=0x7f070045;
	/**  Text size for date of purchase and price of the book in PurchaseHistoryItem 
 */
	public static final int purchase_history_text_size_price_and_date=0x7f070046;
	/**  Text size for title of the book in PurchaseHistoryItem 
 */
	public static final int purchase_history_text_size_title=0x7f070047;
	/**  Right margin for top buttons [readable only] and [edit] in PurchaseHistoryHeader 
 */
	public static final int purchase_history_top_btn_margin_right=0x7f070048;
	/**  Right margin of cloud_icon 
 */
	public static final int radio_button_badge_margin_right=0x7f070049;
	/**  Top margin of cloud_icon 
 */
	public static final int radio_button_badge_margin_top=0x7f07004a;
	/**
	 * Declared as a dimension, so a value read through getDimension is scaled by screen density,
	 * unlike a plain integer resource.
	 */
	public static final int rss_textview_text_scroll_speed=0x7f07004b;
	/**  Height of category list item 
 */
	public static final int search_category_list_item_height=0x7f07004c;
	/**  Text size for category area 
 */
	public static final int search_category_text_size=0x7f07004d;
	/**  Height for cell 
 */
	public static final int search_result_height=0x7f07004e;
	/**  Width of icon for cell 
 */
	public static final int search_result_icon_width=0x7f07004f;
	/**  Bottom margin for setting toggle indicator 
 */
	public static final int setting_toggle_indicator_bottom_margin=0x7f070000;
	/**  Side margin for setting toggle indicator 
 */
	public static final int setting_toggle_indicator_side_margin=0x7f070001;
	/**  Text size for toggle button text. 
 */
	public static final int setting_toggle_text_size=0x7f070002;
	public static final int shelf_check_icon_size=0x7f070050;
	/**  Width of cloud button 
 */
	public static final int shelf_cloud_btn_width=0x7f070006;
	/**  Bottom margin for grid cover
 */
	public static final int shelf_cover_grid_cover_margin_bottom=0x7f070007;
	/**
	 * Part of the low block 0x7f070006 to 0x7f07000c for shelf sizes. It sits apart from the other
	 * shelf_ IDs, so nearby shelf entries do not have adjacent numbers.
	 */
	public static final int shelf_cover_grid_height=0x7f070008;
	/**  Height difference 
 */
	public static final int shelf_cover_grid_height_diff=0x7f070009;
	/**
	 * Separate from shelf_cover_grid_cover_margin_bottom (0x7f070007). The names differ only by
	 * "cover", so check which one a layout means before changing either.
	 */
	public static final int shelf_cover_grid_margin_bottom=0x7f070051;
	/**  Margin value 
 */
	public static final int shelf_cover_grid_margin_left=0x7f07000a;
	/**  Margin for grid cover 
 */
	public static final int shelf_cover_grid_margin_top=0x7f07000b;
	/**  Text size for popup series title in shelf cover grid view 
 */
	public static final int shelf_cover_grid_series_title_text_size=0x7f070052;
	/**
	 * Separate from shelf_check_icon_size. The two IDs can hold different sizes.
	 */
	public static final int shelf_icon_size=0x7f070053;
	/**  Height for a button in toolbar at bottom (Edit Mode) 
 */
	public static final int shelf_list_button_height=0x7f070054;
	/**  Width for a button in toolbar at the bottom (Edit Mode) 
 */
	public static final int shelf_list_button_width=0x7f070055;
	/**  Height of one item in ShelfListView. 
 */
	public static final int shelf_list_item_height=0x7f070056;
	public static final int shelf_margin=0x7f070057;
	/**  Height for tool bar 
 */
	public static final int shelf_tool_bar_height=0x7f07000c;
	public static final int small_text_size=0x7f070058;
	/**  Height for cell 
 */
	public static final int store_list_item_height=0x7f070059;
	/**  Text size for indicator in tap area 
 */
	public static final int tap_area_indicator_explanation_text_size=0x7f07005a;
	/**  Text size for indicator in tap area 
 */
	public static final int tap_area_indicator_explanation_text_size_xlarge=0x7f07005b;
	/**  Text size for Author when the title is displayed as 2 lines in MGVProduct item 
 */
	public static final int title_search_result_two_lines_author_size=0x7f07005c;
	/**  Text size for title when the title is displayed as 2 lines in MGVProduct item 
 */
	public static final int title_search_result_two_lines_title_size=0x7f07005d;
	/**  Button width for value "too long" 
 */
	public static final int too_long_button_width=0x7f07005e;
	/**  Height of news ticker at the top of screen 
 */
	public static final int top_newstelop_height=0x7f07005f;
	/**  Interpage space image's width
 */
	public static final int viewer_epubcomic_interpage_space=0x7f070060;
	/**  Height of seek bar 
 */
	public static final int viewer_seekbar_bg_height=0x7f070061;
	/**  Margin of seek bar 
 */
	public static final int viewer_seekbar_bg_margin=0x7f070062;
	/**  Height of layout to be set to seek bar when playing automatic scroll 
 */
	public static final int viewer_seekbar_layout_height=0x7f070063;
	/**  Width of layout to be set to seek bar when playing automatic scroll 
 */
	public static final int viewer_seekbar_layout_width=0x7f070064;
	/**  Margin top for seekbar
 */
	public static final int viewer_seekbar_margin=0x7f070065;
	/**  Margin bottom for seekbar
 */
	public static final int viewer_seekbar_margin_bottom=0x7f070066;
	public static final int viewer_seekbar_padding=0x7f070067;
	/**
	 * Distinct from viewer_seekbar_padding just above. Changing one leaves the other untouched.
	 */
	public static final int viewer_seekbar_padding_for_page_history=0x7f070068;
	/**  Offset value of thumb for seek bar 
 */
	public static final int viewer_seekbar_thumb_offset=0x7f070069;
	/**  Height for the circle slider of automatic scroll 
 */
	public static final int viewer_slider_nob_height=0x7f07006a;
	public static final int viewer_slider_nob_width=0x7f07006b;
	/**  Top margin of MGC Slider
 */
	public static final int viewer_slider_text_top_margin=0x7f07006c;
	public static final int webview_fotter_image_size=0x7f07006d;
}
