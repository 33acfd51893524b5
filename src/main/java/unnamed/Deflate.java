/*
 * Static helpers for DEFLATE and gzip, all working on arrays that the caller owns. The helpers
 * cover length and distance base tables, canonical Huffman codes built from code lengths, bit
 * reversal for least-significant-bit-first reading, and the fixed DEFLATE tables. There is also a
 * Huffman length builder with a length cap, a decoding tree with two slots per node and a walker
 * over it, a gzip header skipper and a table-driven CRC-32. The Huffman steps chain: buildCodes
 * fills codes from lengths, then reverseCodes flips them, then buildTree indexes the flipped
 * codes, then decodeSymbol walks that tree one buffered bit at a time.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class Deflate {
    /**
     * Pairs of (extra bits, base length) for the 29 DEFLATE length codes; pair i sits at 2i and
     * 2i+1 and stands for length code 257+i.
     */
    public static final int[] lengthExtraBits = new int[]{0, 3, 0, 4, 0, 5, 0, 6, 0, 7, 0, 8, 0, 9, 0, 10, 1, 11, 1, 13, 1, 15, 1, 17, 2, 19, 2, 23, 2, 27, 2, 31, 3, 35, 3, 43, 3, 51, 3, 59, 4, 67, 4, 83, 4, 99, 4, 115, 5, 131, 5, 163, 5, 195, 5, 227, 0, 258};

    /**
     * Pairs of (extra bits, base distance) for the 30 DEFLATE distance codes; pair i sits at 2i
     * and 2i+1.
     */
    public static final int[] distanceExtraBits = new int[]{0, 1, 0, 2, 0, 3, 0, 4, 1, 5, 1, 7, 2, 9, 2, 13, 3, 17, 3, 25, 4, 33, 4, 49, 5, 65, 5, 97, 6, 129, 6, 193, 7, 257, 7, 385, 8, 513, 8, 769, 9, 1025, 9, 1537, 10, 2049, 10, 3073, 11, 4097, 11, 6145, 12, 8193, 12, 12289, 13, 16385, 13, 24577};

    // 在(额外位数, 基值)成对表中查找值所在的条目
    public static final int findCode(int[] table, int value) {
        int index;
        // Linear scan that stops at the first pair whose base exceeds value, so the previous pair
        // is the answer. Example: value 20 in lengthExtraBits stops at base 23 (pair 13) and
        // returns 12 (base 19, 2 extra bits, offset 1). A value below the first base gives -1, and
        // any value at or above the last base gives the last pair.
        for (index = 0; index < (table.length >> 1) && value >= table[(index << 1) + 1]; ++index) {
        }

        return index - 1;
    }

    // 由码长生成规范哈夫曼码
    public static final void buildCodes(int[] codes, byte[] codeLengths) {
        int maxLength = 0;
        for (int n = 0; n < codeLengths.length; ++n) {
            byte length = codeLengths[n];
            // Finds the longest code length, so lengthCounts and nextCodes can be indexed by
            // length.
            maxLength = maxLength > length ? maxLength : (int) length;
        }
        maxLength++;

        short[] lengthCounts = new short[maxLength];
        for (int n = 0; n < codeLengths.length; ++n) {
            // Lengths must be non-negative, because they are used directly as indices.
            ++lengthCounts[codeLengths[n]];
        }

        int code = 0;
        int[] nextCodes = new int[maxLength];

        // Unused symbols (length 0) must not shift the first code of length 1.
        lengthCounts[0] = 0;

        for (int bits = 1; bits < maxLength; ++bits) {
            // Operator precedence makes this (code + count) << 1, which is the canonical step.
            // Example: lengths {2,1,3,3} give counts [0,1,1,2] and nextCodes[1..3] = 0, 2, 6, so
            // the symbols get codes 2, 0, 6 and 7.
            code = code + lengthCounts[bits - 1] << 1;
            nextCodes[bits] = code;
        }

        // Symbols of equal length get consecutive codes in symbol order. codeLengths must be at
        // least as long as codes.
        for (int n = 0; n < codes.length; ++n) {
            byte length;
            if ((length = codeLengths[n]) != 0) {
                codes[n] = nextCodes[length];
                ++nextCodes[length];
            }
        }

    }

    // 按各自码长反转每个码的位序
    public static final void reverseCodes(int[] codes, byte[] codeLengths) {
        for (int n = 0; n < codes.length; ++n) {
            int code = codes[n];
            int reversed = 0;

            for (int bit = 0; bit < codeLengths[n]; ++bit) {
                // Each step shifts one place too far, and the final >>>1 undoes it. Example: code
                // 6 (110) with length 3 passes through 0, 2 and 6, then ends as 3 (011).
                reversed = (reversed | code >>> bit & 1) << 1;
            }

            codes[n] = reversed >>> 1;
        }

    }

    /**
     * Fills the fixed DEFLATE tables, already bit-reversed. Literals 0-143 get 8-bit codes from
     * 48, literals 144-255 get 9-bit codes from 400, symbols 256-279 get 7-bit codes from 0, and
     * 280-285 get 8-bit codes from 192. Every distance gets a 5-bit code equal to its index. codes
     * needs at least 286 entries.
     */
    public static final void fixedTables(int[] codes, byte[] codeLengths, int[] distanceCodes, byte[] distanceLengths) {
        int i;
        for (i = 0; i <= 143; ++i) {
            codes[i] = 48 + i;
            codeLengths[i] = 8;
        }

        for (i = 144; i <= 255; ++i) {
            codes[i] = i + 400 - 144;
            codeLengths[i] = 9;
        }

        for (i = 256; i <= 279; ++i) {
            codes[i] = i - 256;
            codeLengths[i] = 7;
        }

        for (i = 280; i < 286; ++i) {
            codes[i] = 192 + i - 280;
            codeLengths[i] = 8;
        }

        reverseCodes(codes, codeLengths);

        for (i = 0; i < distanceCodes.length; ++i) {
            distanceCodes[i] = i;
            distanceLengths[i] = 5;
        }

        reverseCodes(distanceCodes, distanceLengths);
    }

    /**
     * Lengths are built by incrementing, so codeLengths must start at zero. At least two symbols
     * are read. Zero-frequency symbols get weight MAX_VALUE and are never merged, so their length
     * stays 0.
     */
    public static final void limitLengths(int[] frequencies, byte[] codeLengths, int maxBits) {
        int[] weights = new int[frequencies.length];
        int[] groups = new int[frequencies.length];

        for (short n = 0; n < frequencies.length; ++n) {
            if (frequencies[n] != 0) {
                weights[n] = frequencies[n];
            } else {
                weights[n] = Integer.MAX_VALUE;
            }

            groups[n] = n;
        }

        // 反复合并最轻的两组，组内每个符号的码长加一
        while (true) {
            int lightest;
            int second;
            if (weights[0] < weights[1]) {
                lightest = 0;
                second = 1;
            } else {
                lightest = 1;
                second = 0;
            }

            for (int n = 2; n < frequencies.length; ++n) {
                if (weights[n] < weights[lightest]) {
                    second = lightest;
                    lightest = n;
                } else if (weights[n] < weights[second]) {
                    second = n;
                }
            }

            if (weights[second] == Integer.MAX_VALUE) {
                break;
            }

            weights[lightest] += weights[second];
            int mergedGroup = groups[second];
            weights[second] = Integer.MAX_VALUE;

            // Members of the absorbed group are relabelled to the survivor's group, and both
            // groups gain one bit. The else-if keeps a relabelled member from being counted twice.
            for (int n = 0; n < frequencies.length; ++n) {
                if (groups[n] == mergedGroup) {
                    groups[n] = groups[lightest];
                    ++codeLengths[n];
                } else if (groups[n] == groups[lightest]) {
                    ++codeLengths[n];
                }
            }
        }

        int overLimit = 0;
        for (int n = 0; n < codeLengths.length; ++n) {
            if (codeLengths[n] > maxBits) {
                ++overLimit;
            }
        }

        if (overLimit != 0) {
            short[] longCodes = new short[overLimit];
            int remaining = 0;

            for (short n = 0; n < codeLengths.length; ++n) {
                if (codeLengths[n] > maxBits) {
                    longCodes[remaining++] = n;
                }
            }

            // Scan for the shortest length, starting from symbol 0, which seeds the choice of
            // target below.
            int shortest = 0;
            for (int n = 0; n < codeLengths.length; ++n) {
                if (codeLengths[n] != 0 && codeLengths[shortest] > codeLengths[n]) {
                    shortest = n;
                }
            }

            // Each round lengthens the longest code still under maxBits by one. The longest
            // over-limit symbol then takes that new length, and another over-limit symbol of equal
            // length loses one bit. The count drops by two when that other symbol reaches maxBits.
            while (remaining != 0) {
                int target = shortest;
                for (int n = 0; n < codeLengths.length; ++n) {
                    if (codeLengths[n] < maxBits && codeLengths[target] < codeLengths[n]) {
                        target = n;
                    }
                }

                short longest = 0;
                short sibling = 0;

                for (int n = 0; n < longCodes.length; ++n) {
                    if (codeLengths[longCodes[n]] > codeLengths[longest]) {
                        longest = longCodes[n];
                    } else if (codeLengths[longCodes[n]] == codeLengths[longest]) {
                        sibling = longCodes[n];
                    }
                }

                ++codeLengths[target];
                codeLengths[longest] = codeLengths[target];
                --codeLengths[sibling];
                --remaining;
                if (codeLengths[sibling] == maxBits) {
                    --remaining;
                }
            }
        }
    }

    // 构建解码树：每个节点占两格，左格为-1表示叶子，右格存符号
    public static final void buildTree(int[] codes, byte[] codeLengths, int[] symbols, short[] tree) {
        // Zero marks a child that has not been allocated yet. Node 0 is the root, so a link to 0
        // never means a real child.
        for (int i = 0; i < tree.length; ++i) {
            tree[i] = 0;
        }

        // Node n occupies tree[2n] and tree[2n+1]. Nodes are handed out in pairs as paths are
        // first walked.
        short nextNode = 1;

        for (short symbol = 0; symbol < codes.length; ++symbol) {
            if (codeLengths[symbol] != 0) {
                short node = 0;

                for (short bit = 0; bit < codeLengths[symbol]; ++bit) {
                    // Both children are created together the first time a path passes through this
                    // node.
                    if (tree[node << 1] == 0) {
                        tree[node << 1] = nextNode;
                        ++nextNode;
                        tree[(node << 1) + 1] = nextNode;
                        ++nextNode;
                    }

                    // Code bits are read from the least significant end, so codes must already be
                    // reversed.
                    node = tree[(node << 1) + (codes[symbol] >>> bit & 1)];
                }

                tree[node << 1] = -1;
                // The leaf stores symbols[symbol] rather than the index, which lets the caller
                // remap symbol values.
                tree[(node << 1) + 1] = (short) symbols[symbol];
            }
        }

    }

    // bitBuffer[0] 为位缓冲，bitBuffer[1] 为剩余位数
    public static final int decodeSymbol(long[] bitBuffer, short[] tree) throws IOException {
        short node = 0;

        // Each edge consumes the low bit of bitBuffer[0] and decrements the count in bitBuffer[1].
        // Nothing refills the buffer, so the caller must supply enough bits.
        while (tree[node << 1] != -1) {
            node = tree[(node << 1) + (int) (bitBuffer[0] & 1L)];
            bitBuffer[0] >>>= 1;
            --bitBuffer[1];
            // Landing on node 0 means the bits followed a child that no code assigned.
            if (node == 0) {
                throw new IOException("5");
            }
        }

        return tree[(node << 1) + 1];
    }

    public static final void skipGzipHeader(InputStream stream) throws IOException {
        // Checks the gzip ID bytes and the deflate method byte. Short-circuit evaluation stops
        // reading at the first mismatch.
        if (stream.read() == 31 && stream.read() == 139 && stream.read() == 8) {
            int flags = stream.read();

            // Skips the 4-byte modification time plus the extra-flags and OS bytes.
            stream.skip(6L);
            if ((flags & 4) == 4) {
                // The extra-field length is little-endian.
                stream.skip((long) (stream.read() | stream.read() << 8));
            }

            if ((flags & 8) == 8) {
                // Name and comment are zero-terminated. The loop also ends at end of stream, where
                // read returns -1.
                while (stream.read() > 0) {
                }
            }

            if ((flags & 16) == 16) {
                while (stream.read() > 0) {
                }
            }

            if ((flags & 2) == 2) {
                // The header CRC is two bytes and is skipped unchecked.
                stream.skip(2L);
            }

        } else {
            throw new IOException("0");
        }
    }

    // 表的第3项为0时先生成CRC表
    public static final int crc32(int[] table, int crc, byte[] data, int offset, int length) {
        // An all-zero table triggers generation once. Entry 2 is nonzero after building, so later
        // calls reuse it.
        if (table[2] == 0) {
            for (int n = 0; n < 256; ++n) {
                int value = n;

                for (int bit = 0; bit < 8; ++bit) {
                    if ((value & 1) == 1) {
                        // Reflected CRC step: shift right, and XOR in the polynomial constant when
                        // the dropped bit was set.
                        value = -306674912 ^ value >>> 1;
                    } else {
                        value >>>= 1;
                    }
                }

                table[n] = value;
            }
        }

        // Inverting on entry and on exit lets a returned value be passed back in to continue over
        // more data. Start with 0; an empty range returns the crc unchanged.
        int current = ~crc;

        for (int n = 0; n < length; ++n) {
            current = table[(current ^ data[n + offset]) & 255] ^ current >>> 8;
        }

        return 0xffffffff ^ current;
    }
}
