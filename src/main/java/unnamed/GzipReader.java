/*
 * Decompresses deflate data on demand: each read call runs a small state machine that produces
 * bytes until the caller's buffer is full or the trailer is reached. readHeader picks the block
 * type and builds the Huffman trees, symbol and bits pull codes from a 64-bit bit buffer that fill
 * tops up from the input stream, and put records every output byte in a 32 KiB window so later
 * back-references can copy from it. For gzip, a running CRC-32 and byte count are kept over the
 * output and compared with the trailer once the last block ends.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Inflater (RFC 1951) on the Deflate helpers. format 1 reads a gzip member (header, data,
 * CRC-32/size trailer, checked when verify is set); any other format reads raw deflate.
 * A stream that is not gzip fails with an IOException from the constructor.
 */
public final class GzipReader extends InputStream {
    /**
     * Order in which the code-length code lengths are stored in a dynamic block header, per RFC
     * 1951.
     */
    private static final byte[] ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };
    /**
     * Identity map, filled by the static block, so tree nodes built by buildTree decode straight
     * to the symbol number.
     */
    private static final int[] SYMBOLS = new int[288];
    /**
     * Fixed-code trees built on the first fixed block and then shared by every reader.
     */
    private static short[] fixedLit, fixedDist;

    private final InputStream in;
    private final byte[] inBuf;
    private int inPos, inLen;
    private final boolean gzip, verify;
    private final long[] bits = new long[2]; // bit buffer (low bits first), bit count
    /**
     * 32768 bytes, the largest deflate distance, so the mask 32767 in put and in the copy wraps
     * positions.
     */
    private final byte[] window = new byte[32768];
    private int windowPos;
    private int state; // 0 block header, 1 stored block, 2 huffman block, 3 trailer, 4 end
    private boolean lastBlock;
    /**
     * stored is the number of bytes left in the current stored block; copyLength and copyDistance
     * describe a back-reference still being copied.
     */
    private int stored, copyLength, copyDistance;
    private short[] litTree, distTree;
    private final int[] crcTable = new int[256];
    private int crc, size;

    static {
        for (int i = 0; i < 288; i++)
            SYMBOLS[i] = i;
    }

    public GzipReader(InputStream in, int bufSize, int format, boolean verify) throws IOException {
        this.in = in;
        inBuf = new byte[bufSize > 0 ? bufSize : 1024];
        gzip = format == 1;
        this.verify = verify;
        if (gzip)
            Deflate.skipGzipHeader(in);
    }

    public final int read() throws IOException {
        byte[] b = new byte[1];
        return read(b, 0, 1) == 1 ? b[0] & 255 : -1;
    }

    /**
     * A back-reference reads from windowPos minus the distance while put advances windowPos, so an
     * overlapping copy repeats recent output: distance 1 with length 5 writes the last byte five
     * more times.
     */
    public final int read(byte[] b, int off, int len) throws IOException {
        int n = 0;
        while (n < len && state < 3) {
            if (copyLength > 0) {
                copyLength--;
                b[off + n++] = put(window[(windowPos - copyDistance) & 32767]);
            } else if (state == 0) {
                if (lastBlock)
                    state = 3;
                else
                    readHeader();
            } else if (state == 1) {
                // Post-decrement: with stored 2, two bytes are emitted and the third check sees 0
                // and returns to the header state.
                if (stored-- == 0)
                    state = 0;
                else
                    b[off + n++] = put((byte) bits(8));
            } else {
                int sym = symbol(litTree);
                if (sym < 256) {
                    b[off + n++] = put((byte) sym);
                } else if (sym == 256) {
                    state = 0;
                } else {
                    // The extra-bit tables hold pairs per code, the number of extra bits and then
                    // the base, hence the index doubled.
                    sym = (sym - 257) << 1;
                    copyLength = Deflate.lengthExtraBits[sym + 1] + bits(Deflate.lengthExtraBits[sym]);
                    int d = symbol(distTree) << 1;
                    copyDistance = Deflate.distanceExtraBits[d + 1] + bits(Deflate.distanceExtraBits[d]);
                }
            }
        }
        // The CRC and size cover only the bytes handed to the caller in this call, so across all
        // calls they cover the whole output.
        if (n > 0 && gzip) {
            crc = Deflate.crc32(crcTable, crc, b, off, n);
            size += n;
        }
        if (state == 3) {
            state = 4;
            if (gzip) {
                // The trailer starts on a byte boundary; since fill loads whole bytes, the count
                // modulo 8 is the unread rest of the current byte.
                bits((int) (bits[1] & 7));
                int c = bits(16) | bits(16) << 16;
                int s = bits(16) | bits(16) << 16;
                if (verify && (c != crc || s != size))
                    throw new IOException("crc");
            }
        }
        // -1 marks the end of the data as InputStream requires, but a zero-length request still
        // returns 0.
        return n > 0 || len == 0 ? n : -1;
    }

    private byte put(byte c) {
        window[windowPos] = c;
        windowPos = (windowPos + 1) & 32767;
        return c;
    }

    private void readHeader() throws IOException {
        // BFINAL bit first, then the two-bit block type.
        lastBlock = bits(1) == 1;
        int type = bits(2);
        if (type == 0) {
            // A stored block aligns to a byte, then carries LEN and its complement NLEN, which
            // must agree.
            bits((int) (bits[1] & 7));
            stored = bits(16);
            if ((bits(16) ^ 0xffff) != stored)
                throw new IOException("stored length");
            state = 1;
            return;
        }
        if (type == 1) {
            if (fixedLit == null) {
                int[] codes = new int[288], distCodes = new int[30];
                byte[] lengths = new byte[288], distLengths = new byte[30];
                Deflate.fixedTables(codes, lengths, distCodes, distLengths);
                fixedDist = tree(distCodes, distLengths);
                fixedLit = tree(codes, lengths);
            }
            litTree = fixedLit;
            distTree = fixedDist;
        } else if (type == 2) {
            // HLIT, HDIST and HCLEN: counts of literal/length codes, distance codes and
            // code-length codes.
            int nLit = bits(5) + 257, nDist = bits(5) + 1, nCode = bits(4) + 4;
            byte[] codeLengths = new byte[19];
            // Lengths not listed in the header stay 0, meaning those codes are unused.
            for (int i = 0; i < nCode; i++)
                codeLengths[ORDER[i]] = (byte) bits(3);
            short[] codeTree = tree(null, codeLengths);
            byte[] lengths = new byte[nLit + nDist];
            for (int i = 0; i < lengths.length;) {
                int sym = symbol(codeTree);
                if (sym < 16) {
                    lengths[i++] = (byte) sym;
                    continue;
                }
                byte v = 0;
                int repeat;
                // 16 repeats the previous length 3 to 6 times, 17 writes 3 to 10 zeros, and 18
                // writes 11 to 138 zeros (7 extra bits of 127 give 138); runs may cross from the
                // literal lengths into the distance lengths because both share one array.
                if (sym == 16) {
                    v = lengths[i - 1];
                    repeat = 3 + bits(2);
                } else {
                    repeat = sym == 17 ? 3 + bits(3) : 11 + bits(7);
                }
                while (repeat-- > 0)
                    lengths[i++] = v;
            }
            byte[] lit = new byte[nLit], dist = new byte[nDist];
            System.arraycopy(lengths, 0, lit, 0, nLit);
            System.arraycopy(lengths, nLit, dist, 0, nDist);
            litTree = tree(null, lit);
            distTree = tree(null, dist);
        } else {
            throw new IOException("block type");
        }
        state = 2;
    }

    // Decoding tree for code lengths (codes: already built and bit-reversed, or null)
    private static short[] tree(int[] codes, byte[] lengths) {
        if (codes == null) {
            codes = new int[lengths.length];
            Deflate.buildCodes(codes, lengths);
            Deflate.reverseCodes(codes, lengths);
        }
        int nodes = 1;
        for (int i = 0; i < lengths.length; i++)
            nodes += lengths[i] << 1;
        short[] tree = new short[nodes << 1];
        Deflate.buildTree(codes, lengths, SYMBOLS, tree);
        return tree;
    }

    private int symbol(short[] tree) throws IOException {
        // 32 bits are requested so decodeSymbol has enough for any code; near the end of input
        // fewer may be buffered, and a negative count afterwards means the code ran past the data.
        fill(32);
        int sym = Deflate.decodeSymbol(bits, tree);
        if (bits[1] < 0)
            throw new IOException("eof");
        return sym;
    }

    private int bits(int n) throws IOException {
        fill(n);
        if (bits[1] < n)
            throw new IOException("eof");
        // Deflate packs bits least significant first, so the value is the low n bits of the
        // buffer.
        int v = (int) (bits[0] & ((1L << n) - 1));
        bits[0] >>>= n;
        bits[1] -= n;
        return v;
    }

    // Loads input bytes until n bits are buffered or the input ends
    private void fill(int n) throws IOException {
        while (bits[1] < n) {
            if (inPos == inLen) {
                inLen = in.read(inBuf, 0, inBuf.length);
                inPos = 0;
                // A read result of -1 or 0 counts as the end of input; the callers then see too
                // few bits and throw.
                if (inLen <= 0) {
                    inLen = 0;
                    return;
                }
            }
            // Each new byte goes above the bits already buffered, so with at most 32 requested the
            // long never overflows.
            bits[0] |= (long) (inBuf[inPos++] & 255) << bits[1];
            bits[1] += 8;
        }
    }
}
