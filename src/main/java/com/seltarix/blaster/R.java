package com.seltarix.blaster;

public final class R {
    public static final class array {
        public static final int clipsize=0x7f060000;
        public static final int clipsizevalues=0x7f060001;
        public static final int vibrationlevel=0x7f060002;
        public static final int vibrationlevelvalues=0x7f060003;
    }
    public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adUnitId=0x7f010001;
    }
    public static final class drawable {
        public static final int a280=0x7f020000;
        public static final int automode=0x7f020001;
        public static final int bowcaster=0x7f020002;
        public static final int dc15a=0x7f020003;
        public static final int dc15s=0x7f020004;
        public static final int dl44=0x7f020005;
        public static final int e11trans=0x7f020006;
        public static final int ic_menu_agenda=0x7f020007;
        public static final int ic_menu_help=0x7f020008;
        public static final int ic_menu_info_details=0x7f020009;
        public static final int ic_menu_manage=0x7f02000a;
        public static final int ic_menu_preferences=0x7f02000b;
        public static final int ic_menu_recent_history=0x7f02000c;
        public static final int ic_menu_send=0x7f02000d;
        public static final int ic_menu_star=0x7f02000e;
        public static final int icon=0x7f02000f;
        public static final int iconthermal=0x7f020010;
        public static final int jangofettblaster=0x7f020011;
        public static final int singlemode=0x7f020012;
        public static final int sporting_blaster=0x7f020013;
        public static final int stunoff=0x7f020014;
        public static final int stunon=0x7f020015;
        public static final int thermal=0x7f020016;
        public static final int thermalclosed12=0x7f020017;
        public static final int thermalopen12=0x7f020018;
        public static final int tusken_rifle=0x7f020019;
    }
    public static final class id {
        public static final int BANNER=0x7f070000;
        public static final int IAB_BANNER=0x7f070002;
        public static final int IAB_LEADERBOARD=0x7f070003;
        public static final int IAB_MRECT=0x7f070001;
        public static final int ScrollView01=0x7f07000f;
        public static final int ad=0x7f070009;
        public static final int ammoBar=0x7f07000b;
        public static final int btnChangeWeapon=0x7f07000a;
        public static final int button1=0x7f070012;
        public static final int gallery1=0x7f070013;
        public static final int linearLayout1=0x7f070005;
        public static final int linearLayout2=0x7f070006;
        public static final int linearLayout3=0x7f070007;
        public static final int modeSwitch=0x7f07000c;
        public static final int relativeLayout1=0x7f070004;
        public static final int relativeLayout2=0x7f070008;
        public static final int stunBtn=0x7f07000d;
        public static final int text=0x7f070011;
        public static final int titletext=0x7f07000e;
        public static final int trademarkstext=0x7f070010;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int menudialog=0x7f030001;
        public static final int thermal=0x7f030002;
        public static final int weapons=0x7f030003;
    }
    public static final class raw {
        public static final int a280empty=0x7f050000;
        public static final int a280fire=0x7f050001;
        public static final int a280full=0x7f050002;
        public static final int a280recharge=0x7f050003;
        public static final int boot=0x7f050004;
        public static final int bowcasteraltfire=0x7f050005;
        public static final int bowcasterempty=0x7f050006;
        public static final int bowcasterfire=0x7f050007;
        public static final int dc15fire=0x7f050008;
        public static final int dc15rapid=0x7f050009;
        public static final int dl44fire=0x7f05000a;
        public static final int dl44reload=0x7f05000b;
        public static final int empty=0x7f05000c;
        public static final int fire=0x7f05000d;
        public static final int full=0x7f05000e;
        public static final int jangofettblasterfire=0x7f05000f;
        public static final int leiafire=0x7f050010;
        public static final int mode=0x7f050011;
        public static final int recharge=0x7f050012;
        public static final int stun=0x7f050013;
        public static final int stuncharge=0x7f050014;
        public static final int thermalactivate=0x7f050015;
        public static final int thermalbeep=0x7f050016;
        public static final int thermalbounce=0x7f050017;
        public static final int thermalexplode=0x7f050018;
        public static final int thermalthrow=0x7f050019;
        public static final int thermalwarning=0x7f05001a;
        public static final int tuskenanger=0x7f05001b;
        public static final int tuskenempty=0x7f05001c;
        public static final int tuskenfire=0x7f05001d;
        public static final int tuskenreload=0x7f05001e;
    }
    public static final class string {
        public static final int app_name=0x7f080001;
        public static final int fromdev=0x7f080005;
        public static final int hello=0x7f080000;
        public static final int helpBlaster=0x7f080003;
        public static final int helpThermal=0x7f080004;
        public static final int whatsnew=0x7f080002;
    }
    public static final class styleable {
        public static final int com_google_ads_AdView_adSize = 0;
        public static final int com_google_ads_AdView_adUnitId = 1;
        public static final int[] com_google_ads_AdView = {
            0x7f010000, 0x7f010001
        };
        public static final int gallery1_android_galleryItemBackground = 0;
        public static final int[] gallery1 = {
            0x0101004c
        };
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
