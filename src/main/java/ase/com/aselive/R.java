package ase.com.aselive;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int button=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int list_item_wh=0x7f020002;
        public static final int ticker_cdd=0x7f020003;
        public static final int ticker_theme=0x7f020004;
        public static final int watch_screen=0x7f020005;
    }
    public static final class id {
        public static final int AVGprice=0x7f080034;
        public static final int LQTY=0x7f080031;
        public static final int Open=0x7f080029;
        public static final int ScrollView11=0x7f080013;
        public static final int ScrollView_settings=0x7f080023;
        public static final int Settings=0x7f08003a;
        public static final int Symbol=0x7f080026;
        public static final int a=0x7f080004;
        public static final int action_settings=0x7f080044;
        public static final int add=0x7f08000b;
        public static final int aselive=0x7f080015;
        public static final int ask_QTY=0x7f08002c;
        public static final int ask_price=0x7f08002d;
        public static final int b=0x7f080003;
        public static final int bid_QTY=0x7f08002a;
        public static final int bid_price=0x7f08002b;
        public static final int c=0x7f080005;
        public static final int capital=0x7f080038;
        public static final int close=0x7f080028;
        public static final int color_picker=0x7f08003e;
        public static final int company=0x7f08000d;
        public static final int confirm_paswword=0x7f08001d;
        public static final int country_table=0x7f080014;
        public static final int d=0x7f080006;
        public static final int depth_table=0x7f080022;
        public static final int e=0x7f080007;
        public static final int email=0x7f08001e;
        public static final int finish=0x7f08000e;
        public static final int group=0x7f080002;
        public static final int high=0x7f08002e;
        public static final int index_table=0x7f080043;
        public static final int info=0x7f080019;
        public static final int last=0x7f080030;
        public static final int list=0x7f08003d;
        public static final int ll_country=0x7f080012;
        public static final int ll_country2=0x7f080020;
        public static final int ll_country3=0x7f080021;
        public static final int login=0x7f080018;
        public static final int low=0x7f08002f;
        public static final int max=0x7f080033;
        public static final int min=0x7f080032;
        public static final int next_list_down=0x7f080040;
        public static final int next_list_up=0x7f08003f;
        public static final int password=0x7f080017;
        public static final int register=0x7f08001a;
        public static final int remove=0x7f08000c;
        public static final int result=0x7f08001f;
        public static final int result_field2=0x7f08000a;
        public static final int rl_country_heading=0x7f08000f;
        public static final int save=0x7f08001c;
        public static final int scrollView1=0x7f080000;
        public static final int scroller=0x7f080041;
        public static final int scroller2=0x7f080042;
        public static final int security_en=0x7f080027;
        public static final int spin=0x7f080009;
        public static final int symbol=0x7f080008;
        public static final int textView1=0x7f080001;
        public static final int textView2=0x7f08001b;
        public static final int text_size_decrease=0x7f08003c;
        public static final int text_size_increase=0x7f08003b;
        public static final int ticker=0x7f080024;
        public static final int ticker2=0x7f080025;
        public static final int top=0x7f080039;
        public static final int tv_11=0x7f080010;
        public static final int tv_12=0x7f080011;
        public static final int user_name=0x7f080016;
        public static final int var=0x7f080035;
        public static final int var_percentage=0x7f080036;
        public static final int volume=0x7f080037;
    }
    public static final class layout {
        public static final int activity_color_picker=0x7f030000;
        public static final int activity_company__list=0x7f030001;
        public static final int activity_company_index=0x7f030002;
        public static final int activity_main=0x7f030003;
        public static final int activity_registration__form=0x7f030004;
        public static final int market_depth=0x7f030005;
        public static final int settings=0x7f030006;
        public static final int watch_screen=0x7f030007;
    }
    public static final class menu {
        public static final int color_picker=0x7f070000;
        public static final int company__list=0x7f070001;
        public static final int company_index=0x7f070002;
        public static final int main=0x7f070003;
        public static final int registration__form=0x7f070004;
        public static final int settings=0x7f070005;
        public static final int watch_screen=0x7f070006;
    }
    public static final class string {
        public static final int action_settings=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050002;
        public static final int title_activity_color_picker=0x7f050007;
        public static final int title_activity_company__list=0x7f050006;
        public static final int title_activity_company_index=0x7f050008;
        public static final int title_activity_registration__form=0x7f050005;
        public static final int title_activity_settings=0x7f050004;
        public static final int title_activity_watch_screen=0x7f050003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
