/*
 * Holds one fixed plural resource id in a mutable public static field.
 */
package brarora;

public abstract class PluralIds {
    public static int pluralIdLowerA = 2131689709;
}
