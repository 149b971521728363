/*
 * Part of the shop server stand-in in stubs/ (not part of the app): serves every image the server
 * hands out (product pictures, banners, tiles, drawer icons) as a plain 64x64 solid-colour PNG
 * whose colour is derived from the image name, so different names look different.
 */
package com.taldalix.stubs;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class Images {

    static final int SIZE = 64;

    private Images() {
    }

    /** A solid-colour PNG for any path such as "img/p101a.png". */
    static byte[] png(String path) {
        CRC32 crc = new CRC32();
        crc.update(path.getBytes(StandardCharsets.UTF_8));
        long h = crc.getValue();
        // Mid-range channels, so every picture is visibly coloured but never black or white.
        int r = 60 + (int) (h & 0x7f), g = 60 + (int) ((h >> 8) & 0x7f), b = 60 + (int) ((h >> 16) & 0x7f);

        byte[] raw = new byte[SIZE * (1 + 3 * SIZE)];
        for (int y = 0, i = 0; y < SIZE; y++) {
            raw[i++] = 0; // filter type None
            for (int x = 0; x < SIZE; x++) {
                raw[i++] = (byte) r;
                raw[i++] = (byte) g;
                raw[i++] = (byte) b;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(SIZE).putInt(SIZE)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
