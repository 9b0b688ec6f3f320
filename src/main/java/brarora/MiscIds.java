/*
 * Holds one fixed integer resource id in a mutable public static field.
 */
package brarora;

public abstract class MiscIds {
    public static int miscIdLowerA = 2131165512;
}
