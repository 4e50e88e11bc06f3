package com.zendetro.zhjs;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int background_color=0x7f06001b;
        public static final int contents_text=0x7f060001;
        public static final int encode_view=0x7f060002;
        public static final int gray_bg=0x7f060000;
        public static final int help_button_view=0x7f060003;
        public static final int help_view=0x7f060004;
        public static final int possible_result_points=0x7f060005;
        public static final int result_image_border=0x7f060006;
        public static final int result_minor_text=0x7f060007;
        public static final int result_points=0x7f060008;
        public static final int result_text=0x7f060009;
        public static final int result_view=0x7f06000a;
        public static final int sbc_header_text=0x7f06000b;
        public static final int sbc_header_view=0x7f06000c;
        public static final int sbc_layout_view=0x7f06000e;
        public static final int sbc_list_item=0x7f06000d;
        public static final int sbc_page_number_text=0x7f06000f;
        public static final int sbc_snippet_text=0x7f060010;
        public static final int share_text=0x7f060011;
        public static final int share_view=0x7f060012;
        public static final int status_text=0x7f060014;
        public static final int status_view=0x7f060013;
        public static final int text_color=0x7f06001c;
        public static final int transparent=0x7f060015;
        public static final int viewfinder_frame=0x7f060016;
        public static final int viewfinder_laser=0x7f060017;
        public static final int viewfinder_mask=0x7f060018;
        public static final int white=0x7f060019;
        public static final int lightblack=0x7f06001a;
    }
    public static final class drawable {
        public static final int androidpn=0x7f020000;
        public static final int back_bg=0x7f020001;
        public static final int contactbg=0x7f020002;
        public static final int del=0x7f020003;
        public static final int header_blue=0x7f020004;
        public static final int header_green=0x7f020005;
        public static final int header_yellow=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int load=0x7f020008;
        public static final int search=0x7f020009;
        public static final int search_1=0x7f02000a;
        public static final int sym_keyboard_delete=0x7f02000b;
        public static final int sym_keyboard_done=0x7f02000c;
        public static final int sym_keyboard_left=0x7f02000d;
        public static final int sym_keyboard_right=0x7f02000e;
        public static final int sym_keyboard_shift=0x7f02000f;
        public static final int sym_keyboard_space=0x7f020010;
        public static final int tool_narrow=0x7f020011;
        public static final int tool_next=0x7f020012;
        public static final int tool_pre=0x7f020013;
        public static final int tool_refresh=0x7f020014;
        public static final int tool_zoom=0x7f020015;
        public static final int welcome=0x7f020016;
    }
    public static final class id {
        public static final int MyListView=0x7f09000b;
        public static final int appView=0x7f090028;
        public static final int btn=0x7f090021;
        public static final int closeBtn=0x7f09000a;
        public static final int configLayout=0x7f090003;
        public static final int datePicterID=0x7f09000d;
        public static final int displayName=0x7f090008;
        public static final int gif=0x7f090011;
        public static final int headerlayout=0x7f09001e;
        public static final int imageView1=0x7f090019;
        public static final int index_no=0x7f090004;
        public static final int loadingMsg=0x7f090012;
        public static final int myListItem=0x7f090005;
        public static final int name=0x7f090006;
        public static final int narrow_btn=0x7f090027;
        public static final int next_btn=0x7f090024;
        public static final int noticeContent=0x7f090015;
        public static final int noticeIcon=0x7f090013;
        public static final int noticeTitle=0x7f090014;
        public static final int number=0x7f090007;
        public static final int pb1=0x7f09001a;
        public static final int pic=0x7f09000f;
        public static final int pre_btn=0x7f090023;
        public static final int preview_view=0x7f090000;
        public static final int progressBar1=0x7f090018;
        public static final int receivedTime=0x7f090016;
        public static final int refresh_btn=0x7f090025;
        public static final int returnBtn=0x7f09000e;
        public static final int searchBtn=0x7f090009;
        public static final int sideBar=0x7f09000c;
        public static final int sysImage=0x7f09001b;
        public static final int sysTitle=0x7f09001c;
        public static final int textView1=0x7f090017;
        public static final int timePicterID=0x7f09001d;
        public static final int title=0x7f090020;
        public static final int toollayout=0x7f090022;
        public static final int txtResult=0x7f090002;
        public static final int viewfinder_view=0x7f090001;
        public static final int webpage_pb=0x7f09001f;
        public static final int zoomCtrl=0x7f090010;
        public static final int zoom_btn=0x7f090026;
    }
    public static final class layout {
        public static final int code_main=0x7f030000;
        public static final int config_dialog=0x7f030001;
        public static final int contact_index=0x7f030002;
        public static final int contact_item=0x7f030003;
        public static final int contacts=0x7f030004;
        public static final int datepicker=0x7f030005;
        public static final int img=0x7f030006;
        public static final int loading=0x7f030007;
        public static final int main=0x7f030008;
        public static final int notice=0x7f030009;
        public static final int pb=0x7f03000a;
        public static final int small_image=0x7f03000b;
        public static final int sys_notification=0x7f03000c;
        public static final int timepicker=0x7f03000d;
        public static final int webpage=0x7f03000e;
        public static final int yixin_callback=0x7f03000f;
    }
    public static final class raw {
        public static final int beep=0x7f050000;
        public static final int local=0x7f050001;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int channelCode=0x7f07000d;
        public static final int exit_dlg_cancel_btn=0x7f070007;
        public static final int exit_dlg_message=0x7f070005;
        public static final int exit_dlg_ok_btn=0x7f070006;
        public static final int exit_dlg_title=0x7f070004;
        public static final int go=0x7f070001;
        public static final int scan_hint=0x7f070002;
        public static final int scan_no_result=0x7f070003;
        public static final int webpage_narrow_tag=0x7f07000c;
        public static final int webpage_next_tag=0x7f070009;
        public static final int webpage_pre_tag=0x7f070008;
        public static final int webpage_refresh_tag=0x7f07000a;
        public static final int webpage_zoom_tag=0x7f07000b;
    }
    public static final class style {
        public static final int dialog=0x7f080000;
    }
    public static final class xml {
        public static final int config=0x7f040000;
        public static final int qwerty=0x7f040001;
        public static final int symbols=0x7f040002;
    }
}
