package com.briveno.emojiconlibrary;

public final class R {
    public static final class attr {
        public static final int emojiconSize=0x7f010015;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f0200d7;
        public static final int orca_composer_tab=0x7f02013c;
        public static final int orca_composer_tab_active=0x7f02013d;
        public static final int orca_composer_tab_dark=0x7f02013e;
        public static final int orca_composer_tab_pressed=0x7f02013f;
        public static final int orca_emoji_backspace_back_normal=0x7f020140;
        public static final int orca_emoji_backspace_front_button=0x7f020141;
        public static final int orca_emoji_backspace_front_normal=0x7f020142;
        public static final int orca_emoji_backspace_front_pressed=0x7f020143;
        public static final int orca_emoji_category_cars=0x7f020144;
        public static final int orca_emoji_category_nature=0x7f020145;
        public static final int orca_emoji_category_objects=0x7f020146;
        public static final int orca_emoji_category_people=0x7f020147;
        public static final int orca_emoji_category_punctuation=0x7f020148;
        public static final int orca_emoji_tab_background=0x7f020149;
        public static final int orca_emoji_tab_dark_background=0x7f02014a;
        public static final int emoji_1f349=0x7f02004a;
        public static final int emoji_1f35a=0x7f02004b;
        public static final int emoji_1f35c=0x7f02004c;
        public static final int emoji_1f366=0x7f02004d;
        public static final int emoji_1f36d=0x7f02004e;
        public static final int emoji_1f377=0x7f02004f;
        public static final int emoji_1f379=0x7f020050;
        public static final int emoji_1f37a=0x7f020051;
        public static final int emoji_1f381=0x7f020052;
        public static final int emoji_1f382=0x7f020053;
        public static final int emoji_1f428=0x7f020054;
        public static final int emoji_1f436=0x7f020055;
        public static final int emoji_1f437=0x7f020056;
        public static final int emoji_1f439=0x7f020057;
        public static final int emoji_1f44a=0x7f020058;
        public static final int emoji_1f44b=0x7f020059;
        public static final int emoji_1f44c=0x7f02005a;
        public static final int emoji_1f44d=0x7f02005b;
        public static final int emoji_1f44e=0x7f02005c;
        public static final int emoji_1f44f=0x7f02005d;
        public static final int emoji_1f48c=0x7f02005e;
        public static final int emoji_1f48d=0x7f02005f;
        public static final int emoji_1f493=0x7f020060;
        public static final int emoji_1f494=0x7f020061;
        public static final int emoji_1f498=0x7f020062;
        public static final int emoji_1f600=0x7f020063;
        public static final int emoji_1f601=0x7f020064;
        public static final int emoji_1f602=0x7f020065;
        public static final int emoji_1f603=0x7f020066;
        public static final int emoji_1f604=0x7f020067;
        public static final int emoji_1f605=0x7f020068;
        public static final int emoji_1f606=0x7f020069;
        public static final int emoji_1f607=0x7f02006a;
        public static final int emoji_1f609=0x7f02006b;
        public static final int emoji_1f60a=0x7f02006c;
        public static final int emoji_1f60b=0x7f02006d;
        public static final int emoji_1f60c=0x7f02006e;
        public static final int emoji_1f60d=0x7f02006f;
        public static final int emoji_1f60e=0x7f020070;
        public static final int emoji_1f60f=0x7f020071;
        public static final int emoji_1f610=0x7f020072;
        public static final int emoji_1f611=0x7f020073;
        public static final int emoji_1f612=0x7f020074;
        public static final int emoji_1f613=0x7f020075;
        public static final int emoji_1f614=0x7f020076;
        public static final int emoji_1f615=0x7f020077;
        public static final int emoji_1f616=0x7f020078;
        public static final int emoji_1f617=0x7f020079;
        public static final int emoji_1f618=0x7f02007a;
        public static final int emoji_1f619=0x7f02007b;
        public static final int emoji_1f61a=0x7f02007c;
        public static final int emoji_1f61b=0x7f02007d;
        public static final int emoji_1f61c=0x7f02007e;
        public static final int emoji_1f61d=0x7f02007f;
        public static final int emoji_1f61e=0x7f020080;
        public static final int emoji_1f61f=0x7f020081;
        public static final int emoji_1f620=0x7f020082;
        public static final int emoji_1f621=0x7f020083;
        public static final int emoji_1f622=0x7f020084;
        public static final int emoji_1f623=0x7f020085;
        public static final int emoji_1f624=0x7f020086;
        public static final int emoji_1f625=0x7f020087;
        public static final int emoji_1f626=0x7f020088;
        public static final int emoji_1f627=0x7f020089;
        public static final int emoji_1f628=0x7f02008a;
        public static final int emoji_1f629=0x7f02008b;
        public static final int emoji_1f62a=0x7f02008c;
        public static final int emoji_1f62b=0x7f02008d;
        public static final int emoji_1f62c=0x7f02008e;
        public static final int emoji_1f62d=0x7f02008f;
        public static final int emoji_1f62e=0x7f020090;
        public static final int emoji_1f62f=0x7f020091;
        public static final int emoji_1f630=0x7f020092;
        public static final int emoji_1f631=0x7f020093;
        public static final int emoji_1f632=0x7f020094;
        public static final int emoji_1f633=0x7f020095;
        public static final int emoji_1f634=0x7f020096;
        public static final int emoji_1f635=0x7f020097;
        public static final int emoji_1f636=0x7f020098;
        public static final int emoji_1f637=0x7f020099;
        public static final int emoji_2764=0x7f02009a;
        public static final int emoji_delete=0x7f02009b;
    }
    public static final class layout {
        public static final int emoji_gridview=0x7f03001c;
        public static final int emojicon_grid=0x7f03001d;
        public static final int emojicon_item=0x7f03001e;
        public static final int emojicons=0x7f03001f;
    }
    public static final class id {
        public static final int Emoji_GridView=0x7f0500dd;
        public static final int emojicon_icon=0x7f0500de;
        public static final int emojis_backspace=0x7f0500e6;
        public static final int emojis_pager=0x7f0500df;
        public static final int emojis_tab=0x7f0500e0;
        public static final int emojis_tab_0_people=0x7f0500e1;
        public static final int emojis_tab_1_nature=0x7f0500e2;
        public static final int emojis_tab_2_objects=0x7f0500e3;
        public static final int emojis_tab_3_cars=0x7f0500e4;
        public static final int emojis_tab_4_punctuation=0x7f0500e5;
    }
    public static final class string {
        public static final int app_name=0x7f080007;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
    public static final class styleable {
        public static final int[] Emojicon=new int[] {
			0x7f010015
		};
        public static final int Emojicon_emojiconSize=0;
    }
}
