/*
 * Checks Hasher.hash, a hex MD5 digest of a string's UTF-8 bytes, against fixed digests and
 * against the JDK's MessageDigest for every length from 0 to 199.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;
import org.junit.Test;

public class HasherTest {

	@Test
	public void knownDigests() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Hasher.hash(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Hasher.hash("abc"));
		// RFC 1321 suite: 80 bytes, two blocks
		assertEquals("57edf4a22be3c955ac49da2e2107b67a", Hasher.hash(
				"12345678901234567890123456789012345678901234567890123456789012345678901234567890"));
		// non-ASCII is hashed as UTF-8
		assertEquals("3d4acf94adca8562b4990599b15488de", Hasher.hash("\u4e2d\u6587\u5bc6\u7801"));
	}

	@Test
	public void paddingBoundariesMatchJdk() throws Exception {
		StringBuffer s = new StringBuffer();
		// The append runs after each check, so the string hashed at step n has length n.
		for (int n = 0; n < 200; n++, s.append((char) ('a' + n % 26))) {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.toString().getBytes("UTF-8"));
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < d.length; i++)
				hex.append(Integer.toHexString((d[i] & 0xff) | 0x100).substring(1));
			assertEquals("length " + n, hex.toString(), Hasher.hash(s.toString()));
		}
	}
}
