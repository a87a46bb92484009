/*
 * Rebuilds a string from an array of longs: each long after the first is XOR-ed with output from a
 * seeded java.util.Random, and the results are laid out as bytes, decoded with the named charset
 * and cut at the first NUL character.
 */
package com.xj.anylogic.libraries.pedestrian6;

import java.io.UnsupportedEncodingException;
import java.util.Random;

final class EncodedText {
    private static final String CHARSET_NAME = new String(new char[]{'U', 'T', 'F', '8'});
    private final String value;

    /**
     * Writes the low byte first, shifting right by 8 each step, and stops at the array end.
     */
    private static final void writeLongBytes(long l, byte[] array, int offset) {
        int n = Math.min(array.length, offset + 8);
        int n2 = offset;
        while (n2 < n) {
            array[n2] = (byte)l;
            l >>= 8;
            ++n2;
        }
    }

    // the first element seeds a generator whose output is XOR-ed with the remaining elements
    EncodedText(long[] longs) {
        int longsLength = longs.length;
        // Eight bytes per long after the first; an empty array fails here with
        // NegativeArraySizeException.
        byte[] bytes = new byte[8 * (longsLength - 1)];
        long seed = longs[0];
        Random rnd = new Random(seed);
        int n = 1;
        while (n < longsLength) {
            long n2 = rnd.nextLong();
            EncodedText.writeLongBytes(longs[n] ^ n2, bytes, 8 * (n - 1));
            ++n;
        }
        try {
            String s;
            s = new String(bytes, CHARSET_NAME);
            // Text from the first NUL char onward is dropped, so zero bytes in the last long do
            // not reach the value.
            int x = s.indexOf(0);
            this.value = x != -1 ? s.substring(0, x) : s;
        }
        catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public final String toString() {
        return this.value;
    }
}
