/*
 * Turns bytes into uppercase hexadecimal text, two characters per byte, high half first.
 */
package de.calbezo.core.api;

final class HexEncoder {
    private static final char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, giving "FF" rather than
            // a negative index.
            int byteValue = bytes[i] & 0xFF;
            chars[i * 2] = HEX_DIGITS[byteValue >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[byteValue & 0xF];
        }
        return new String(chars);
    }
}
