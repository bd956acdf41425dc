/*
 * Converts between hex text and byte arrays, two characters per byte with the high nibble first.
 * ModbusCmdConverter uses parseHexBinary to turn its built frame string into bytes for the CRC.
 */
package com.torvoto.commands.ModbusHexCmd;

public class DatatypeConverter
{
    private static final char[] hexCode = "0123456789ABCDEF".toCharArray();

    public static byte[] parseHexBinary(String s)
    {
        int len = s.length();

        if (len % 2 != 0) {
            throw new IllegalArgumentException("hexBinary needs to be even-length: " + s);
        }
        byte[] out = new byte[len / 2];
        for (int i = 0; i < len; i += 2)
        {
            int h = hexToBin(s.charAt(i));
            int l = hexToBin(s.charAt(i + 1));
            if ((h == -1) || (l == -1)) {
                throw new IllegalArgumentException("contains illegal character for hexBinary: " + s);
            }
            // Packs the two nibbles into one byte. For example, "1F" gives h=1 and l=15, so
            // 1*16+15 = 31.
            out[(i / 2)] = ((byte)(h * 16 + l));
        }
        return out;
    }

    public static String printHexBinary(byte[] data)
    {
        StringBuilder r = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The shift sign-extends negative bytes, so the mask keeps only the high nibble. For
            // example, (byte)0xA5 prints as "A5".
            r.append(hexCode[(b >> 4 & 0xF)]);
            r.append(hexCode[(b & 0xF)]);
        }
        return r.toString();
    }

    private static int hexToBin(char ch) {
        // Accepts digits and both letter cases. Any other character returns -1, which makes
        // parseHexBinary throw.
        if (('0' <= ch) && (ch <= '9')) return ch - '0';
        if (('A' <= ch) && (ch <= 'F')) return ch - 'A' + 10;
        if (('a' <= ch) && (ch <= 'f')) return ch - 'a' + 10;
        return -1;
    }
}
