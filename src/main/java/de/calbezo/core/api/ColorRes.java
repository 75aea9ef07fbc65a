/*
 * Three color ids written as literal numbers, kept equal to the resource table by hand.
 */
package de.calbezo.core.api;

/** Resource ids (color) by name; each equals the packaged resource table. */
public final class ColorRes {
    public static final int accent = 2131099672;
    public static final int gray = 2131099746;
    public static final int led = 2131099756;
}
