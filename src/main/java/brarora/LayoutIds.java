package brarora;

public abstract class LayoutIds {
	public static int layoutIdUpperA = 2131492952;
	public static int layoutIdUpperB = 2131492954;
	public static int layoutIdUpperC = 2131492956;
	public static int layoutIdUpperD = 2131492957;
	public static int layoutIdUpperE = 2131492958;
	public static int layoutIdUpperF = 2131492968;
	public static int layoutIdUpperG = 2131492969;
	public static int layoutIdUpperH = 2131492970;
	public static int layoutIdUpperI = 2131493023;
	public static int layoutIdUpperJ = 2131493039;
	public static int layoutIdUpperK = 2131493042;
	public static int layoutIdUpperL = 2131493043;
	public static int layoutIdUpperM = 2131493063;
	public static int layoutIdUpperN = 2131493064;
	public static int layoutIdUpperO = 2131493065;
	public static int layoutIdUpperP = 2131493070;
	public static int layoutIdUpperQ = 2131493089;

	public static int layoutIdLowerA = 2131492892;
	public static int layoutIdLowerB = 2131492895;
	public static int layoutIdLowerC = 2131492896;
	public static int layoutIdLowerD = 2131492897;
	public static int layoutIdLowerE = 2131492898;
	public static int layoutIdLowerF = 2131492900;
	public static int layoutIdLowerG = 2131492901;
	public static int layoutIdLowerH = 2131492902;
	public static int layoutIdLowerI = 2131492903;
	public static int layoutIdLowerJ = 2131492904;
	public static int layoutIdLowerK = 2131492905;
	public static int layoutIdLowerL = 2131492906;
	public static int layoutIdLowerM = 2131492907;
	public static int layoutIdLowerN = 2131492908;
	public static int layoutIdLowerO = 2131492909;
	public static int layoutIdLowerP = 2131492911;
	public static int layoutIdLowerQ = 2131492912;
	public static int layoutIdLowerR = 2131492913;
	public static int layoutIdLowerS = 2131492914;
	public static int layoutIdLowerT = 2131492915;
	public static int layoutIdLowerU = 2131492917;
	public static int layoutIdLowerV = 2131492919;
	public static int layoutIdLowerW = 2131492920;
	public static int layoutIdLowerX = 2131492929;
	public static int layoutIdLowerY = 2131492931;
	public static int layoutIdLowerZ = 2131492932;
}
