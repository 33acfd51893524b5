package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * gzip writer for CompressionUtil: the data goes out as stored (uncompressed) deflate
 * blocks of up to bufSize bytes between the gzip header and the CRC-32/size trailer, which
 * GzipReader and any gunzip read. level, windowBits and strategy are accepted, not used.
 */
public final class DeflateStream extends OutputStream {
    private final OutputStream out;
    private final byte[] buf;
    private final int[] crcTable = new int[256];
    private int count, crc, size;

    public DeflateStream(OutputStream out, int bufSize, int level, int windowBits, int strategy) throws IOException {
        this.out = out;
        buf = new byte[bufSize > 0 && bufSize < 65536 ? bufSize : 65535];
        out.write(new byte[] { 31, (byte) 139, 8, 0, 0, 0, 0, 0, 0, (byte) 255 });
    }

    public final void write(int b) throws IOException {
        if (count == buf.length)
            writeBlock(false);
        buf[count++] = (byte) b;
    }

    private void writeBlock(boolean last) throws IOException {
        crc = Deflate.crc32(crcTable, crc, buf, 0, count);
        size += count;
        out.write(last ? 1 : 0);
        writeShort(count);
        writeShort(~count);
        out.write(buf, 0, count);
        count = 0;
    }

    private void writeShort(int v) throws IOException {
        out.write(v);
        out.write(v >> 8);
    }

    public final void close() throws IOException {
        writeBlock(true);
        writeShort(crc);
        writeShort(crc >> 16);
        writeShort(size);
        writeShort(size >> 16);
        out.close();
    }
}
