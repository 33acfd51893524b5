/*
 * Compresses a byte array in one call by writing it through a DeflateStream, closing the stream,
 * and returning the bytes collected in an in-memory buffer.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CompressionUtil {
	public static byte[] compress(byte[] input, int level, int windowBits, int strategy)
			throws IOException {
		ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream(1024);

		DeflateStream gzipStream = new DeflateStream(byteArrayOutput, 1024,
				level, windowBits, strategy);

		gzipStream.write(input);
		// Closing before toByteArray makes the stream finish its output.
		gzipStream.close();

		return byteArrayOutput.toByteArray();
	}
}
