/*
 * Checks that StreamUtils writes ints and reads them back in big-endian order, that a short stream
 * makes readInt throw, and that byte arrays survive being written and read back with different
 * chunk sizes.
 */
package com.renrevia.util.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * Integers and byte arrays through streams.
 */
public class StreamUtilsTest {

    @Test
    public void writeIntThenReadIntBigEndian() throws Exception {
        int[] values = {0, 1, -1, 0x12345678, -123456789, Integer.MAX_VALUE, Integer.MIN_VALUE};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < values.length; i++) {
            StreamUtils.writeInt(out, values[i]);
        }
        byte[] bytes = out.toByteArray();
        // 0x12345678 is the fourth value, so its four bytes sit at offsets 12 to 15, most
        // significant first.
        assertArrayEquals(new byte[] {0x12, 0x34, 0x56, 0x78}, java.util.Arrays.copyOfRange(bytes, 12, 16));

        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], StreamUtils.readInt(in));
        }
    }

    @Test
    public void readFullyOnAShortStreamThrows() {
        try {
            // Three bytes are one short of an int.
            StreamUtils.readInt(new ByteArrayInputStream(new byte[] {1, 2, 3}));
            fail();
        } catch (IOException ex) {
            // The message is matched exactly as StreamUtils words it.
            assertEquals("Unexpected end-of-stream encounteredd!", ex.getMessage());
        }
    }

    @Test
    public void byteArrayRoundTripInChunks() throws Exception {
        byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 20000 bytes are not a multiple of 3000, so the last chunk written is partial, and
        // reading in 1000-byte chunks must still rebuild the whole array.
        StreamUtils.writeFromByteArray(data, out, 3000);
        assertArrayEquals(data, StreamUtils.readIntoByteArray(new ByteArrayInputStream(out.toByteArray()), 1000));
    }
}
