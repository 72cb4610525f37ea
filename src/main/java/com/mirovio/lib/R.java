package com.mirovio.lib;

public final class R {
	public static final class attr {
		public static final int textSize=0x7f0100c1;
		public static final int dividerWidth=0x7f0100d3;
		public static final int boundWidth=0x7f01009d;
		public static final int boundHeight=0x7f01009e;
		public static final int loadingDrawable=0x7f01009b;
		public static final int density=0x7f01009f;
		public static final int progressView=0x7f0100a0;
		public static final int failedDrawable=0x7f01009c;
		public static final int aspect=0x7f0100e9;
		public static final int direction=0x7f010114;
	}
	public static final class dimen {
		public static final int corner_radius=0x7f090053;
		public static final int default_gap=0x7f090057;
		public static final int tab_label_font_size=0x7f090095;
		public static final int tab_space=0x7f090097;
		public static final int tab_space_bottom_line=0x7f090098;
		public static final int tab_space_plus1=0x7f090099;
		public static final int tab_space_top=0x7f09009a;
		public static final int tab_space_unselected_top=0x7f09009b;
		public static final int keyboard_min_heights=0x7f09006f;
		public static final int screen_min_heights=0x7f090089;
	}

	public static final class id {
		public static final int input_text=0x7f0e02d7;
		public static final int high=0x7f0e0059;
		public static final int xhigh=0x7f0e005c;
		public static final int both=0x7f0e007c;
		public static final int top=0x7f0e0071;
		public static final int bottom=0x7f0e0064;
		public static final int middle=0x7f0e005a;
		public static final int nochange=0x7f0e005b;
		public static final int wv_year=0x7f0e02f9;
		public static final int wv_month=0x7f0e02fa;
		public static final int wv_day=0x7f0e02fb;
		public static final int layout_datetime_pick=0x7f0e02f8;
		public static final int customDatePicker=0x7f0e02fc;
		public static final int id_province=0x7f0e02fd;
		public static final int id_city=0x7f0e02fe;
		public static final int id_district=0x7f0e02ff;
		public static final int layout_lunardate_pick=0x7f0e0300;
	}

	public static final class string {
		public static final int label_reply=0x7f070149;
		public static final int label_close=0x7f070137;
		public static final int label_yes=0x7f07014e;
		public static final int label_no=0x7f070145;
		public static final int label_cancel=0x7f070136;
		public static final int app_name=0x7f070109;
		public static final int label_confirm=0x7f070138;
		public static final int label_back=0x7f070135;
		public static final int label_setting=0x7f07014c;
		public static final int label_favorite=0x7f070141;
		public static final int label_open=0x7f070147;
		public static final int label_ok=0x7f070146;
		public static final int label_refresh=0x7f070148;
		public static final int label_copy=0x7f070139;
		public static final int label_done=0x7f07013b;
		public static final int label_new = 0x7f070144;
		public static final int label_delete=0x7f07013a;
		public static final int label_edit=0x7f070140;
		public static final int label_send=0x7f07014b;
		public static final int label_save=0x7f07014a;
		public static final int msg_cannotFoundPhoto=0x7f070162;
		public static final int msg_loading = 0x7f070170;
		public static final int msg_http_err_network_not_available=0x7f07016c;
		public static final int msg_http_err_connection_error=0x7f070169;
		public static final int msg_http_err_connection_time_out=0x7f07016a;
		public static final int msg_http_err_server_error=0x7f07016e;
		public static final int msg_http_err_download_error=0x7f07016b;
		public static final int msg_http_err_save_download_error=0x7f07016d;
		public static final int msg_notSupportOperation=0x7f070172;
		public static final int label_submit=0x7f07014d;
		public static final int lockscreen_access_pattern_start=0x7f070154;
		public static final int lockscreen_access_pattern_cell_added=0x7f070151;
		public static final int lockscreen_access_pattern_cleared=0x7f070152;
		public static final int lockscreen_access_pattern_detected=0x7f070153;
	}
	public static final class xml {
		public static final int festival = 0x7f050000;
	}

	public static final class drawable {
		public static final int transparent=0x7f020667;
		public static final int device_access_time=0x7f0200df;
		public static final int ic_launcher=0x7f020486;
		public static final int btn_code_lock_touched_holo=0x7f0200b9;
		public static final int btn_code_lock_default_holo=0x7f0200b8;
		public static final int grid_selector_background=0x7f02045d;
		public static final int grid_selector_background_pressed = 0x7f02045e;
		public static final int indicator_code_lock_point_area_red_holo=0x7f0204bd;
		public static final int indicator_code_lock_point_area_default_holo=0x7f0204bb;
		public static final int indicator_code_lock_point_area_green_holo=0x7f0204bc;
		public static final int indicator_code_lock_drag_direction_red_up_holo=0x7f0204ba;
		public static final int indicator_code_lock_drag_direction_green_up_holo=0x7f0204b9;
		public static final int avatar_default=0x7f020058;
		public static final int wheel_shadow=0x7f02070a;
		public static final int wheel_val=0x7f02070b;
		public static final int wheel_bg=0x7f020707;
		public static final int wheel_center_shadow=0x7f020709;
		public static final int wheelview_bg=0x7f02070c;
		public static final int wheel_bg_01=0x7f020708;
	}

	public static final class styleable {
		public static final int AsyncImageView_boundWidth=7;
		public static final int AsyncImageView_loadingDrawable=5;
		public static final int AsyncImageView_progressView=10;
		public static final int[] HorizontalListView={ android.R.attr.fadingEdgeLength, android.R.attr.divider,
				android.R.attr.requiresFadingEdge, R.attr.dividerWidth };
		public static final int HorizontalListView_dividerWidth=3;
		public static final int[] AsyncImageView={ 0x7f010096, 0x7f010097, 0x7f010098, 0x7f010099, 0x7f01009a,
				R.attr.loadingDrawable, R.attr.failedDrawable, R.attr.boundWidth, R.attr.boundHeight, R.attr.density, R.attr.progressView };
		public static final int[] PatternLockView={ R.attr.aspect };
		public static final int PatternLockView_aspect=0;
		public static final int HorizontalListView_android_requiresFadingEdge=2;
		public static final int AsyncImageView_failedDrawable=6;
		public static final int[] DateTimePicker={ R.attr.textSize };
		public static final int[] SwipyRefreshLayout = { R.attr.direction };
		public static final int AsyncImageView_boundHeight=8;
		public static final int AsyncImageView_density=9;
		public static final int HorizontalListView_android_fadingEdgeLength=0;
		public static final int SwipyRefreshLayout_direction=0;
		public static final int HorizontalListView_android_divider=1;
		public static final int DateTimePicker_textSize=0;
	}
	public static final class color {
		public static final int red=0x7f0d0087;
		public static final int tag_movie=0x7f0d00a3;
		public static final int transparent=0x7f0d00ad;
		public static final int tag_style=0x7f0d00a5;
		public static final int tag_music=0x7f0d00a4;
		public static final int black=0x7f0d000c;
		public static final int indigo = 0x7f0d0038;
		public static final int purple = 0x7f0d0053;
		public static final int blue = 0x7f0d000d;
		public static final int green = 0x7f0d0031;
		public static final int yellow = 0x7f0d00bf;
		public static final int semi_transparent = 0x7f0d008f;
		public static final int dark_gray=0x7f0d001f;
		public static final int light_gray=0x7f0d003a;
		public static final int white = 0x7f0d00be;
		public static final int tag_food=0x7f0d00a2;
	}
	public static final class layout {
		public static final int wheel_date_pick=0x7f0300f0;
		public static final int wheel_location_pick=0x7f0300f2;
		public static final int wheel_lunar_date_picker_dialog = 0x7f0300f4;
		public static final int text_input_dialog = 0x7f0300e3;
		public static final int wheel_lunar_date_picker=0x7f0300f3;
		public static final int wheel_date_picker_dialog = 0x7f0300f1;
	}
}
