/*
 * Percent-encodes a string as UTF-8 for use in URLs; the fields and constructors only hold a
 * length, a short array, flags and a link to another instance. ASCII characters in the switch
 * become fixed escapes, all other ASCII passes through unchanged, and each non-ASCII character is
 * turned into its UTF-8 bytes, each written as % and two uppercase hex digits. For example "a b/é"
 * becomes "a%20b%2F%C3%A9".
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public class UrlCodec
{
    public int length;
    public short[] data;
    public short flags;
    public UrlCodec next;

    public UrlCodec() {
    }

    public static String encodeUrl(final String data) {
        try {
            // Only UTF-8 is handled; an UnsupportedEncodingException is printed and makes the
            // result null.
            final String encoding = "UTF-8";
            if (encoding.equals("UTF-8")) {
                final StringBuffer stringBuffer = new StringBuffer();
                for (int length = data.length(), i = 0; i < length; ++i) {
                    final char c;
                    // Letters, digits and punctuation not listed below, such as '-', '.', '?' and
                    // '!', are copied as they are.
                    if ((c = data.charAt(i)) >= 0 && c < '\u0080') {
                        switch (c) {
                            case '%': {
                                stringBuffer.append("%25");
                                break;
                            }
                            case '#': {
                                stringBuffer.append("%23");
                                break;
                            }
                            case '+': {
                                // Escape letters are mixed case: '+' becomes %2b while '/' becomes
                                // %2F.
                                stringBuffer.append("%2b");
                                break;
                            }
                            case '/': {
                                stringBuffer.append("%2F");
                                break;
                            }
                            case '=': {
                                stringBuffer.append("%3d");
                                break;
                            }
                            case '<': {
                                stringBuffer.append("%3c");
                                break;
                            }
                            case '>': {
                                stringBuffer.append("%3e");
                                break;
                            }
                            case '\'': {
                                stringBuffer.append("%27");
                                break;
                            }
                            case '&': {
                                stringBuffer.append("%26");
                                break;
                            }
                            case ' ': {
                                stringBuffer.append("%20");
                                break;
                            }
                            case '~': {
                                stringBuffer.append("%7e");
                                break;
                            }
                            case '{': {
                                stringBuffer.append("%7b");
                                break;
                            }
                            case '}': {
                                stringBuffer.append("%7d");
                                break;
                            }
                            case '^': {
                                stringBuffer.append("%5e");
                                break;
                            }
                            case '[': {
                                stringBuffer.append("%5b");
                                break;
                            }
                            case ']': {
                                stringBuffer.append("%5d");
                                break;
                            }
                            case '\\': {
                                stringBuffer.append("%5c");
                                break;
                            }
                            case '@': {
                                stringBuffer.append("%40");
                                break;
                            }
                            default: {
                                stringBuffer.append(c);
                                break;
                            }
                        }
                    }
                    else {
                        // a surrogate pair is one character: its halves alone would not encode
                        final String chars = c >= '\ud800' && c <= '\udbff' && i + 1 < length ? data.substring(i, i + 2) : String.valueOf(c);
                        // When a pair was taken, i moves one extra step so the low surrogate is
                        // not encoded again.
                        i += chars.length() - 1;
                        // For é the bytes are -61 and -87, which come out as %C3%A9.
                        final byte[] bytes = chars.getBytes(encoding);
                        for (int j = 0; j < bytes.length; ++j) {
                            stringBuffer.append('%');
                            // multi-byte UTF-8 bytes are negative, so the sign-extended hex keeps its last two digits
                            stringBuffer.append(Integer.toHexString(bytes[j]).substring(6).toUpperCase());
                        }
                    }
                }
                return stringBuffer.toString();
            }
            throw new UnsupportedEncodingException("Only UTF-8 is supported now!");
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the given array reference as it is, without copying.
     */
    public UrlCodec(final int length, final short[] data) {
        this.length = length;
        this.data = data;
    }
}
