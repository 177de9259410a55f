package com.midero.upgrade_package_new.lib;

public final class R {

public static final class layout{
	public static final int dlg_upgrade_elderly_assistant = 0x7f040045;
}

public static final class string{
	public static final int app_name = 0x7f07001f;
}

public static final class style{
	public static final int dialog = 0x7f0a0170;
}

public static final class id{
	public static final int tv_dlg_custom_title = 0x7f0e0112;
	public static final int v_1_view_up = 0x7f0e012b;
	public static final int ll_1_btn = 0x7f0e012c;
	public static final int btn_dlg_set_time_custom_cancel = 0x7f0e012d;
	public static final int btn_dlg_set_time_custom_ok = 0x7f0e012e;
	public static final int v_1_view_down = 0x7f0e012f;
	public static final int scroll_view = 0x7f0e0130;
	public static final int tv_1_upgrade_version_context = 0x7f0e0131;
	public static final int tv_1_upgrade_message = 0x7f0e0132;
}

public static final class drawable{
	public static final int drw_1_shape_rectangle_grey_e3e3e3 = 0x7f020080;
	public static final int drw_1_shape_rectangle_white_no_stroke_f7f7f7 = 0x7f020081; 
	public static final int drw_1_profile_background = 0x7f020070;
	public static final int drw_1_dialog_bg = 0x7f020061;
}

public static final class color{
	public static final int color_e3e3e3 = 0x7f0d003e;
	public static final int color_f7f7f7 = 0x7f0d0046;
	
	public static final int transparent = 0x7f0d00a0;
	public static final int transparent_40 = 0x7f0d00a1;
	public static final int transparent_60 = 0x7f0d00a2;
}

}
