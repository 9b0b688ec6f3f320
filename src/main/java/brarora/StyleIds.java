package brarora;

public abstract class StyleIds {
    public static int styleIdLowerA = 2131820846;
}
