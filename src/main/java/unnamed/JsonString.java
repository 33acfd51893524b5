package unnamed;

/**
 * JSON string value.
 */
public final class JsonString extends JsonValue {

	public JsonString() {

	}

	public JsonString(String v) {
		value = v;
	}

	public String value = null;

	/**
	 * Quotes and escapes the text.
	 */
	public final String toString() {

		StringBuffer buff = new StringBuffer();
		buff.append('\"');
		// value must be set before this runs, for example through the one-argument constructor.
		int n = value.length();
		for (int i = 0; i < n; i++) {
			char self = value.charAt(i);
			switch (self) {
			case '\"':
				buff.append('\\').append('\"'); break;
			case '\\':
				buff.append('\\').append('\\'); break;
			case '/':
				buff.append('\\').append('/'); break;
			case '\b':
				buff.append('\\').append('b'); break;
			case '\f':
				buff.append('\\').append('f'); break;
			case '\n':
				buff.append('\\').append('n'); break;
			case '\r':
				buff.append('\\').append('r'); break;
			case '\t':
				buff.append('\\').append('t'); break;
			default:
				buff.append(self);
			}
		}
		buff.append('\"');

		return buff.toString();
	}

	protected static JsonString unescape(String s) {
		StringBuffer buff = new StringBuffer();
		int n = s.length();
		for (int i = 0; i < n; i++) {
			char self = s.charAt(i);
			// The pre-increment moves i onto the escape letter. A backslash at the very end fails
			// the bound check and goes to the else branch, so it is kept as is.
			if (self == '\\' && ++i < n) {
				char next = s.charAt(i);
				switch (next) {
					case '\"': {
						buff.append('\"');
						break;
					}
					case '\\': {
						buff.append('\\');
						break;
					}
					case '/': {
						buff.append('/');
						break;
					}
					case 'b': {
						buff.append('\b');
						break;
					}
					case 'f': {
						buff.append('\f');
						break;
					}
					case 'n': {
						buff.append('\n');
						break;
					}
					case 'r': {
						buff.append('\r');
						break;
					}
					case 't': {
						buff.append('\t');
						break;
					}
					case 'u': {
						if (i + 5 <= n) {
							buff.append((char)Integer.parseInt(s.substring(i + 1, i + 5), 16));
							i += 4;
						}
						break;
					}
					case 'x': {
						if (i + 3 <= n) {
							buff.append((char)Integer.parseInt(s.substring(i + 1, i + 3), 16));
							i += 2;
						}
						break;
					}
					// An unknown escape keeps just the character after the backslash, so "\q"
					// becomes "q".
					default: {
						buff.append(next);
					}
				}
			} else {
				buff.append(self);
			}
		}
		JsonString text = new JsonString();
		text.value = buff.toString();
		return text;
	}
}
