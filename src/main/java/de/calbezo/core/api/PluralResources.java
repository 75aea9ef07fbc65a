/*
 * Holds one plurals id as a literal number, kept equal to the resource table by hand.
 */
package de.calbezo.core.api;

/** Resource ids (plurals) by name; each equals the packaged resource table. */
public final class PluralResources {
    public static final int new_deals = 2131755010;
}
