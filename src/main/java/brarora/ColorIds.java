package brarora;

public abstract class ColorIds {
    public static int colorIdLowerA = 2131099685;
    public static int colorIdLowerB = 2131099709;
    public static int colorIdLowerC = 2131099711;
    public static int colorIdLowerD = 2131099712;
    public static int colorIdLowerE = 2131099789;
    public static int colorIdLowerF = 2131100302;
    public static int colorIdLowerG = 2131100312;
    public static int colorIdLowerH = 2131100313;
}
