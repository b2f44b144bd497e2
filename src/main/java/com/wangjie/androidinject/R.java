package com.wangjie.androidinject;

public final class R {
	public static final class anim {
		public static final int fade_in = 0x7f050010;
		public static final int push_down_in = 0x7f050013;
		public static final int push_down_out = 0x7f050014;
		public static final int push_up_in = 0x7f050015;
		public static final int push_up_out = 0x7f050016;
		public static final int slide_bottom_in = 0x7f05001b;
		public static final int slide_left_in = 0x7f05001c;
		public static final int slide_left_out = 0x7f05001d;
		public static final int slide_right_in = 0x7f05001e;
		public static final int slide_right_out = 0x7f05001f;
		public static final int slide_top_out = 0x7f050020;
	}

	public static final class attr {
		public static final int cardBackgroundColor = 0x7f0100de;
		public static final int cardCornerRadius = 0x7f0100df;
		public static final int cardElevation = 0x7f0100e0;
		public static final int cardMaxElevation = 0x7f0100e1;
		public static final int cardPreventCornerOverlap = 0x7f0100e3;
		public static final int cardUseCompatPadding = 0x7f0100e2;
		public static final int contentPadding = 0x7f0100e4;
		public static final int contentPaddingBottom = 0x7f0100e8;
		public static final int contentPaddingLeft = 0x7f0100e5;
		public static final int contentPaddingRight = 0x7f0100e6;
		public static final int contentPaddingTop = 0x7f0100e7;
		public static final int filterAlphaVector = 0x7f010100;
		public static final int filterBlueVector = 0x7f0100ff;
		public static final int filterBrightnessVector = 0x7f010101;
		public static final int filterGreenVector = 0x7f0100fe;
		public static final int filterRedVector = 0x7f0100fd;
		public static final int shadowEndColor = 0x7f0100ea;
		public static final int shadowSize = 0x7f0100eb;
		public static final int shadowStartColor = 0x7f0100e9;
	}

	public static final class color {
		public static final int ab__gray_light = 0x7f0e0009;
		public static final int cardview_dark_background = 0x7f0e001f;
		public static final int cardview_light_background = 0x7f0e0020;
		public static final int cardview_shadow_end_color = 0x7f0e0021;
		public static final int cardview_shadow_start_color = 0x7f0e0022;
	}

	public static final class dimen {
		public static final int cardview_compat_inset_shadow = 0x7f0a005d;
		public static final int cardview_default_elevation = 0x7f0a005e;
		public static final int cardview_default_radius = 0x7f0a005f;
		public static final int cardview_shadow_size = 0x7f0a0060;
	}

	public static final class drawable {
		public static final int ab__shape_corners_black = 0x7f020000;
		public static final int selector_bg_sheet_corner_all = 0x7f0200ff;
		public static final int selector_bg_sheet_item = 0x7f020100;
		public static final int shape_corners_gray_corner_all = 0x7f020103;
		public static final int shape_corners_white_corner_all = 0x7f020104;
		public static final int shape_corners_white_corner_top_lr = 0x7f020105;
	}

	public static final class id {
		public static final int ab__id_adapter_child_position = 0x7f100000;
		public static final int ab__id_adapter_group_position = 0x7f100001;
		public static final int ab__id_adapter_item_position = 0x7f100002;
		public static final int ab__id_adapter_item_type_render = 0x7f100003;
		public static final int ab_drop_menu_item_title = 0x7f1000a6;
		public static final int ab_drop_menu_lv = 0x7f1000a5;
		public static final int ab_horizontial_edit_menu_items_view = 0x7f1000a7;
		public static final int ab_sheet_cancel_tv = 0x7f1000aa;
		public static final int ab_sheet_item_title_tv = 0x7f1000ab;
		public static final int ab_sheet_lv = 0x7f1000a9;
		public static final int ab_sheet_title_tv = 0x7f1000a8;
		public static final int ids_adapter_on_adapter_click_listener = 0x7f10000a;
		public static final int view_height = 0x7f100022;
		public static final int view_width = 0x7f100024;
	}

	public static final class layout {
		public static final int ab_drop_menu = 0x7f040000;
		public static final int ab_drop_menu_item = 0x7f040001;
		public static final int ab_horizontial_edit_menu = 0x7f040002;
		public static final int ab_sheet = 0x7f040003;
		public static final int ab_sheet_item = 0x7f040004;
	}

	public static final class string {
		public static final int app_name = 0x7f09004a;
		public static final int tag_fragment_tab_click_only = 0x7f0901ec;
	}

	public static final class style {
		public static final int CardView = 0x7f0b009e;
		public static final int CardView_Dark = 0x7f0b00e2;
		public static final int CardView_Light = 0x7f0b00e3;
		public static final int LoadingDialogStyle = 0x7f0b00e5;
		public static final int animDialogPushDown = 0x7f0b0190;
		public static final int animDialogPushUp = 0x7f0b0191;
		public static final int customDialogStyle = 0x7f0b0199;
	}

	public static final class styleable {
		public static final int[] CardView = {
			0x0101013f, 0x01010140, com.wangjie.androidinject.R.attr.cardBackgroundColor, com.wangjie.androidinject.R.attr.cardCornerRadius, com.wangjie.androidinject.R.attr.cardElevation, com.wangjie.androidinject.R.attr.cardMaxElevation,
			com.wangjie.androidinject.R.attr.cardUseCompatPadding, com.wangjie.androidinject.R.attr.cardPreventCornerOverlap, com.wangjie.androidinject.R.attr.contentPadding, com.wangjie.androidinject.R.attr.contentPaddingLeft, com.wangjie.androidinject.R.attr.contentPaddingRight, com.wangjie.androidinject.R.attr.contentPaddingTop,
			com.wangjie.androidinject.R.attr.contentPaddingBottom, com.wangjie.androidinject.R.attr.shadowStartColor, com.wangjie.androidinject.R.attr.shadowEndColor, com.wangjie.androidinject.R.attr.shadowSize
		};
		public static final int CardView_cardBackgroundColor = 2;
		public static final int CardView_cardCornerRadius = 3;
		public static final int CardView_cardElevation = 4;
		public static final int CardView_cardMaxElevation = 5;
		public static final int CardView_cardPreventCornerOverlap = 7;
		public static final int CardView_cardUseCompatPadding = 6;
		public static final int CardView_contentPadding = 8;
		public static final int CardView_contentPaddingBottom = 12;
		public static final int CardView_contentPaddingLeft = 9;
		public static final int CardView_contentPaddingRight = 10;
		public static final int CardView_contentPaddingTop = 11;
		public static final int CardView_shadowEndColor = 14;
		public static final int CardView_shadowSize = 15;
		public static final int CardView_shadowStartColor = 13;
		public static final int[] ColorFilterImageButton = {
			com.wangjie.androidinject.R.attr.filterRedVector, com.wangjie.androidinject.R.attr.filterGreenVector, com.wangjie.androidinject.R.attr.filterBlueVector, com.wangjie.androidinject.R.attr.filterAlphaVector, com.wangjie.androidinject.R.attr.filterBrightnessVector
		};
		public static final int ColorFilterImageButton_filterAlphaVector = 3;
		public static final int ColorFilterImageButton_filterBlueVector = 2;
		public static final int ColorFilterImageButton_filterBrightnessVector = 4;
		public static final int ColorFilterImageButton_filterGreenVector = 1;
		public static final int ColorFilterImageButton_filterRedVector = 0;
	}
}
