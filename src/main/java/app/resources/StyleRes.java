/*
 * Both fields read R.xml, so they are ids of XML resources, whatever the class name suggests.
 */
package app.resources;

/** Resource ids (xml) by name; each equals the packaged resource table. */
public final class StyleRes {
    public static final int push_settings = de.calbezo.app.R.xml.push_settings;
    public static final int settings = de.calbezo.app.R.xml.settings;
}
