/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lower-case hex, using plain
 * int arithmetic. The single method pads the message into 32-bit little-endian words. It then runs
 * each 16-word block through the four 16-step rounds driven by the SHIFT and K tables, adds each
 * block's result into the running state, and writes the four state words out byte by byte.
 */
package unnamed;

/**
 * MD5 (RFC 1321) written out by hand: CLDC has no MessageDigest.
 */
public final class Hasher {

	/**
	 * Rotate amounts, four per round, picked by round * 4 + step % 4.
	 */
	private static final int[] SHIFT = { 7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21 };

	/** floor(abs(sin(i + 1)) * 2^32), i = 0..63 */
	private static final int[] K = {
		0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
		0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
		0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
		0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
		0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
		0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
		0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
		0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391 };

	/**
	 * MD5 of the UTF-8 bytes of the text, as 32 lower-case hex digits.
	 */
	public static String hash(String text) {
		byte[] msg;
		try {
			msg = text.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			// Falls back to the platform's default encoding, so the hex can differ from a UTF-8
			// digest for non-ASCII text.
			msg = text.getBytes();
		}
		// Sized for message + 0x80 + 8 length bytes, rounded up to whole 64-byte blocks: n = 3
		// gives (11 / 64 + 1) * 16 = 16 words, while n = 56 gives 32 words because 56 + 1 + 8
		// exceeds 64.
		int n = msg.length;
		// little-endian words: message, 0x80, zeros, 64-bit bit length
		int[] w = new int[((n + 8) / 64 + 1) * 16];
		for (int i = 0; i < n; i++)
			w[i >> 2] |= (msg[i] & 0xff) << ((i & 3) << 3);
		// The 0x80 marker lands in the byte right after the message, at the same little-endian
		// position a message byte n would take.
		w[n >> 2] |= 0x80 << ((n & 3) << 3);
		// Bit length as a 64-bit value: the low word is n * 8, and the high word holds the bits
		// shifted out of it.
		w[w.length - 2] = n << 3;
		w[w.length - 1] = n >>> 29;

		int[] h = { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476 };
		for (int j = 0; j < w.length; j += 16) {
			int a = h[0], b = h[1], c = h[2], d = h[3];
			for (int i = 0; i < 64; i++) {
				// r is the round (0..3), and g picks the message word, taken mod 16 below.
				int f, g, r = i >> 4;
				if (r == 0) {
					f = (b & c) | (~b & d);
					g = i;
				} else if (r == 1) {
					f = (d & b) | (~d & c);
					g = 5 * i + 1;
				} else if (r == 2) {
					f = b ^ c ^ d;
					g = 3 * i + 5;
				} else {
					f = c ^ (b | ~d);
					g = 7 * i;
				}
				int x = a + f + K[i] + w[j + (g & 15)];
				int s = SHIFT[(r << 2) | (i & 3)];
				a = d;
				d = c;
				c = b;
				// Rotates left by s, then adds to the old b.
				b += (x << s) | (x >>> (32 - s));
			}
			h[0] += a;
			h[1] += b;
			h[2] += c;
			h[3] += d;
		}
		StringBuffer hex = new StringBuffer(32);
		for (int i = 0; i < 16; i++) {
			// The digest bytes come out in little-endian order from h[0] through h[3].
			int v = (h[i >> 2] >>> ((i & 3) << 3)) & 0xff;
			hex.append("0123456789abcdef".charAt(v >> 4)).append("0123456789abcdef".charAt(v & 15));
		}
		return hex.toString();
	}
}
