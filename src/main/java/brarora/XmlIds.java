package brarora;

public abstract class XmlIds {
	public static int xmlIdLowerA = 2131951616;
}
