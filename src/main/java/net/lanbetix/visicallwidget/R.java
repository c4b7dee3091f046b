package net.lanbetix.visicallwidget;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int pref_size_labels=0x7f0a0000;
        public static final int pref_size_values=0x7f0a0001;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int layout_landscape=0x7f080000;
    }
    public static final class color {
        /**  -----------------------------------------------------------------
             Color GLOBAL (non-user configured)
                ----------------------------------------------------------------
         */
        public static final int background=0x7f050000;
        public static final int no_contacts=0x7f050001;
        public static final int selection_name=0x7f050002;
    }
    public static final class dimen {
        /** Default screen margins.
         */
        public static final int activity_horizontal_margin=0x7f060002;
        public static final int activity_vertical_margin=0x7f060001;
        public static final int grid_padding=0x7f060003;
        public static final int thumb_padding=0x7f060004;
        public static final int widget_margin=0x7f060000;
    }
    public static final class drawable {
        public static final int call=0x7f020000;
        public static final int home=0x7f020001;
        public static final int ic_error=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int ic_settings=0x7f020004;
        public static final int ic_tick=0x7f020005;
        public static final int loading=0x7f020006;
        public static final int mobile=0x7f020007;
        public static final int preview=0x7f020008;
        public static final int shadow_small4=0x7f020009;
        public static final int text=0x7f02000a;
        public static final int work=0x7f02000b;
    }
    public static final class id {
        public static final int action_ok=0x7f0d000e;
        public static final int action_settings=0x7f0d000d;
        public static final int buttonPane=0x7f0d0008;
        public static final int configureLayout=0x7f0d0000;
        public static final int empty_view=0x7f0d000c;
        public static final int grid_view=0x7f0d000b;
        public static final int leftPane=0x7f0d0005;
        public static final int loadingImage=0x7f0d0002;
        public static final int loadingLayout=0x7f0d0001;
        public static final int loadingText=0x7f0d0003;
        public static final int nameView=0x7f0d0007;
        public static final int personLayout=0x7f0d0004;
        public static final int pictureView=0x7f0d0006;
        public static final int thumbLayout=0x7f0d0009;
        public static final int thumbView=0x7f0d000a;
    }
    public static final class integer {
        public static final int button_size_max=0x7f070001;
        public static final int button_size_min=0x7f070000;
    }
    public static final class layout {
        public static final int configure=0x7f030000;
        public static final int loading=0x7f030001;
        public static final int person_dialog=0x7f030008;
        public static final int person_dialog_landscape=0x7f030002;
        public static final int person_dialog_portrait=0x7f030003;
        public static final int thumbnail=0x7f030004;
        public static final int visicall_widget_large=0x7f030005;
        public static final int visicall_widget_medium=0x7f030006;
        public static final int visicall_widget_small=0x7f030007;
    }
    public static final class menu {
        public static final int person_dialog=0x7f0c0000;
        public static final int visicall_widget_configure=0x7f0c0001;
    }
    public static final class string {
        public static final int action_settings=0x7f090001;
        public static final int app_name=0x7f090000;
        public static final int close=0x7f090003;
        public static final int empty_view_text=0x7f090004;
        public static final int error=0x7f090005;
        public static final int no_phone=0x7f090006;
        public static final int pref_family=0x7f090009;
        public static final int pref_font=0x7f09000a;
        public static final int pref_frames=0x7f09000b;
        public static final int pref_name=0x7f09000c;
        public static final int pref_selected_title=0x7f09000d;
        public static final int pref_size=0x7f09000e;
        public static final int pref_size_default=0x7f09000f;
        public static final int pref_text=0x7f090013;
        public static final int pref_thumbnails_title=0x7f090010;
        public static final int pref_tts=0x7f090011;
        public static final int pref_tts_summary=0x7f090012;
        public static final int thumbDescription=0x7f090007;
        public static final int title_activity_person_dialog=0x7f090008;
        public static final int title_activity_visicall_widget_configure=0x7f090002;
    }
    public static final class style {
        /**
            Base application theme, dependent on API level. This theme is replaced
            by AppBaseTheme from res/values-vXX/styles.xml on newer devices.
    
                Theme customizations available in newer API levels can go in
                res/values-vXX/styles.xml, while customizations related to
                backward-compatibility can go here.
    
                Base application theme for API 11+. This theme completely replaces
                AppBaseTheme from res/values/styles.xml on API 11+ devices.
         */
        public static final int AppBaseTheme=0x7f0b0000;
        /**  All customizations that are NOT specific to a particular API-level can go here. 
         */
        public static final int AppTheme=0x7f0b0001;
        public static final int DialogNoTitle=0x7f0b0002;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
        public static final int visicall_widget_info=0x7f040001;
    }
}
