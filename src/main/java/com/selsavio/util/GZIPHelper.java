/*
 * Compresses and decompresses byte arrays with gzip entirely in memory, and reads the uncompressed
 * size stored in a gzip stream's trailer.
 */
package com.selsavio.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZIPHelper {
    public static byte[] compress(byte[] bytes) {
        ByteArrayOutputStream outbytes = new ByteArrayOutputStream();

        try {
            GZIPOutputStream out = new GZIPOutputStream(outbytes);
            out.write(bytes);
            // finish writes the gzip trailer before the buffer is read out.
            out.finish();
            out.close();
        } catch (IOException e) {
            // Writing to an in-memory buffer is not expected to fail, so an IOException surfaces
            // as an AssertionError that carries the cause.
            AssertionError ae = new AssertionError("Unable to compress data.");
            ae.initCause(e);
            throw ae;
        }

        return outbytes.toByteArray();
    }

    public static byte[] decompress(byte[] bytes) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes));

        return SUtility.readBytesFromStream(in);
    }

    /**
     * Reads the uncompressed size from the little-endian gzip trailer.
     *
     * @param bytes Compressed bytes.
     */
    public static long getSize(byte[] bytes) {
        // The last four bytes hold the size modulo 2^32, least significant first: trailer bytes 10
        // 27 00 00 in hex give 0x2710, which is 10000. The top byte is widened to long so that
        // sizes above 2^31 stay positive.
        int s = bytes.length - 4;
        return
                  ((long) (bytes[s + 3] & 0xFF) << 24)
                + ((bytes[s + 2] & 0xFF) << 16)
                + ((bytes[s + 1] & 0xFF) <<  8)
                +  (bytes[s] & 0xFF);
    }
}
