package brarora;

public abstract class AttrIds {
    public static int attrIdLowerA = 2130771980;
    public static int attrIdLowerB = 2130771981;
}
