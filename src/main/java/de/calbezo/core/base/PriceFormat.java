/*
 * Formats numbers as price text with one of four DecimalFormat patterns and parses such text back.
 * SHORT and LONG print whole or two-decimal digits. MEDIUM and FULL add a literal trailing space,
 * so a caller's suffix lands after a blank.
 */
package de.calbezo.core.base;

import java.text.DecimalFormat;
import java.text.ParseException;

public enum PriceFormat {

    SHORT(new DecimalFormat("0")),

    MEDIUM(new DecimalFormat("0 ")),

    LONG(new DecimalFormat("0.00")),

    FULL(new DecimalFormat("0.00 "));

    private final DecimalFormat format;

    PriceFormat(DecimalFormat format) {
        this.format = format;
    }

    public String format(Object number, String suffix) {
        String returnValue;
        returnValue = format.format(number);
        if (suffix != null) {
            returnValue += suffix;
        }
        return returnValue;
    }

    public Number parse(String source) throws ParseException {
        // Cuts everything from the first inner space, so " 12 EUR" becomes "12". The space added
        // next matches the suffix in the MEDIUM and FULL patterns.
        source = source.trim().replaceFirst(" .*", "");
        if (this != SHORT) {
            source += " ";
        }
        return format.parse(source);
    }

    public String format(Float number, String suffix) {
        return format(number.doubleValue(), suffix);
    }
    public String format(Double number, String suffix) {
        return format(number.doubleValue(), suffix);
    }

    public String format(double number, String suffix) {
        String returnValue;
        returnValue = format.format(number);
        if (suffix != null) {
            returnValue += suffix;
        }
        return returnValue;
    }

    /**
     * SHORT rounds the number before it is put into the format string, e.g. ("%s items", 7.8)
     * yields "8 items".
     */
    public static String format(String format, double number) {
        return String.format(
                format,
                SHORT.format(
                        number,
                        null
                )
        );
    }

}
