package net.elrotix.dcalc;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int BHDISP0=0x7f050020;
        public static final int BHDISP1=0x7f05001c;
        public static final int BHDISP2=0x7f050018;
        public static final int BHDISP3=0x7f050014;
        public static final int BHDISP4=0x7f050010;
        public static final int BHDISP5=0x7f05000c;
        public static final int BHDISP6=0x7f050008;
        public static final int BHDISP7=0x7f050004;
        public static final int BHLayout=0x7f050003;
        public static final int BRadio=0x7f050027;
        public static final int Button0=0x7f050040;
        public static final int Button1=0x7f05003c;
        public static final int Button2=0x7f05003d;
        public static final int Button3=0x7f05003e;
        public static final int Button4=0x7f050038;
        public static final int Button5=0x7f050039;
        public static final int Button6=0x7f05003a;
        public static final int Button7=0x7f050034;
        public static final int Button8=0x7f050035;
        public static final int Button9=0x7f050036;
        public static final int ButtonA=0x7f050030;
        public static final int ButtonAND=0x7f05004e;
        public static final int ButtonB=0x7f050031;
        public static final int ButtonC=0x7f050032;
        public static final int ButtonCLS=0x7f050048;
        public static final int ButtonD=0x7f05002c;
        public static final int ButtonDEC=0x7f05005c;
        public static final int ButtonDEL=0x7f050042;
        public static final int ButtonE=0x7f05002d;
        public static final int ButtonENT=0x7f050061;
        public static final int ButtonF=0x7f05002e;
        public static final int ButtonHIKU=0x7f050057;
        public static final int ButtonINC=0x7f05005d;
        public static final int ButtonKAKE=0x7f050053;
        public static final int ButtonKAKO1=0x7f050050;
        public static final int ButtonKAKO2=0x7f050051;
        public static final int ButtonNEG=0x7f050041;
        public static final int ButtonNOT=0x7f05004d;
        public static final int ButtonOR=0x7f05004a;
        public static final int ButtonSFTL=0x7f050059;
        public static final int ButtonSFTR=0x7f05005a;
        public static final int ButtonTASU=0x7f050056;
        public static final int ButtonWARU=0x7f050054;
        public static final int ButtonXNOR=0x7f050047;
        public static final int ButtonXOR=0x7f05004b;
        public static final int DHBRadio=0x7f050024;
        public static final int DISPBIN0=0x7f050021;
        public static final int DISPBIN1=0x7f05001d;
        public static final int DISPBIN2=0x7f050019;
        public static final int DISPBIN3=0x7f050015;
        public static final int DISPBIN4=0x7f050011;
        public static final int DISPBIN5=0x7f05000d;
        public static final int DISPBIN6=0x7f050009;
        public static final int DISPBIN7=0x7f050005;
        public static final int DISPCALC01=0x7f050002;
        public static final int DISPDEC01=0x7f050028;
        public static final int DISPHEX0=0x7f050022;
        public static final int DISPHEX1=0x7f05001e;
        public static final int DISPHEX2=0x7f05001a;
        public static final int DISPHEX3=0x7f050016;
        public static final int DISPHEX4=0x7f050012;
        public static final int DISPHEX5=0x7f05000e;
        public static final int DISPHEX6=0x7f05000a;
        public static final int DISPHEX7=0x7f050006;
        public static final int DISPSPS0=0x7f05001f;
        public static final int DISPSPS1=0x7f05001b;
        public static final int DISPSPS2=0x7f050017;
        public static final int DISPSPS3=0x7f050013;
        public static final int DISPSPS4=0x7f05000f;
        public static final int DISPSPS5=0x7f05000b;
        public static final int DISPSPS6=0x7f050007;
        public static final int DLayout01=0x7f050023;
        public static final int DRadio=0x7f050025;
        public static final int FuncKeyLayout=0x7f050045;
        public static final int FuncRow1=0x7f050060;
        public static final int FuncRow2=0x7f050055;
        public static final int FuncRow3=0x7f050052;
        public static final int FuncRow35=0x7f05004f;
        public static final int FuncRow4=0x7f05004c;
        public static final int FuncRow5=0x7f050049;
        public static final int FuncRow6=0x7f050046;
        public static final int HRadio=0x7f050026;
        public static final int KLayout=0x7f050000;
        public static final int KeyLayout=0x7f050029;
        public static final int NumKeyLayout=0x7f05002a;
        public static final int NumKeyLayout01=0x7f05005f;
        public static final int NumKeyRow0=0x7f05005b;
        public static final int NumKeyRow00=0x7f050058;
        public static final int NumKeyRow1=0x7f05003f;
        public static final int NumKeyRow2=0x7f05003b;
        public static final int NumKeyRow3=0x7f050037;
        public static final int NumKeyRow4=0x7f050033;
        public static final int NumKeyRow5=0x7f05002f;
        public static final int NumKeyRow6=0x7f05002b;
        public static final int SPCKEYDISP=0x7f050044;
        public static final int SPCKeyLayout=0x7f050043;
        public static final int SPCKeyLayout2=0x7f05005e;
        public static final int ScrollView01=0x7f050001;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int copy_str=0x7f040001;
        public static final int viboff_str=0x7f040003;
        public static final int vibon_str=0x7f040002;
    }
}
