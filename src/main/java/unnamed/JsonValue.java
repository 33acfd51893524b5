package unnamed;

/**
 * A JSON value: object, array, string, number or literal. The small reader here
 * turns server text into the tree; toString() writes JSON back.
 */
public abstract class JsonValue {

	/** true, false, null, or a number that is not a long (kept as its text). */
	static final class Literal extends JsonValue {
		final String text;
		Literal(String t) { text = t; }
		public final String toString() { return text; }
	}

	static final Literal NULL = new Literal("null");

	/**
	 * Reads JSON text; null when it is missing, malformed or too big.
	 */
	public static JsonValue parse(String s) {
		if (s == null)
			return null;
		try {
			int[] p = new int[1];
			JsonValue v = read(s, p);
			if (skip(s, p) == s.length())
				return v;
		} catch (Throwable e) {
			// malformed (incl. truncated: index errors), or too deep / too big
		}
		return null;
	}

	private static int skip(String s, int[] p) {
		int i = p[0];
		while (i < s.length() && s.charAt(i) <= ' ')
			i++;
		return p[0] = i;
	}

	/** The next non-blank char, consumed. */
	private static char next(String s, int[] p) {
		int i = skip(s, p);
		p[0] = i + 1;
		return s.charAt(i);
	}

	private static JsonValue read(String s, int[] p) throws ApiException {
		char c = next(s, p);
		if (c == '{') {
			JsonObject o = new JsonObject();
			if (s.charAt(skip(s, p)) == '}') {
				p[0]++;
				return o;
			}
			do {
				if (next(s, p) != '"')
					break;
				String key = readString(s, p).value;
				if (next(s, p) != ':')
					break;
				o.put(key, read(s, p));
			} while ((c = next(s, p)) == ',');
			if (c == '}')
				return o;
		} else if (c == '[') {
			JsonArray a = new JsonArray();
			if (s.charAt(skip(s, p)) == ']') {
				p[0]++;
				return a;
			}
			do {
				a.add(read(s, p));
			} while ((c = next(s, p)) == ',');
			if (c == ']')
				return a;
		} else if (c == '"') {
			return readString(s, p);
		} else if (c == '-' || c >= '0' && c <= '9') {
			int i = p[0] - 1, j = p[0];
			while (j < s.length() && "+-.eE0123456789".indexOf(s.charAt(j)) >= 0)
				j++;
			p[0] = j;
			String t = s.substring(i, j);
			if (t.indexOf('.') < 0 && t.indexOf('e') < 0 && t.indexOf('E') < 0) {
				try {
					return LongValue.parseValue(t);
				} catch (ApiException e) {
					// too big for a long: kept as text below
				}
			}
			Double.parseDouble(t); // refuses bad numbers
			return new Literal(t);
		} else {
			String[] words = { "true", "false", "null" };
			for (int k = 0; k < 3; k++) {
				if (s.startsWith(words[k], p[0] - 1)) {
					p[0] += words[k].length() - 1;
					return k == 2 ? NULL : new Literal(words[k]);
				}
			}
		}
		throw new ApiException("Bad JSON at " + p[0]);
	}

	/** Reads a string body; p is just past the opening quote. */
	private static JsonString readString(String s, int[] p) throws ApiException {
		int i = p[0];
		for (char c; (c = s.charAt(i)) != '"'; i++) {
			if (c == '\\') {
				int k = "\"\\/bfnrtux".indexOf(s.charAt(++i));
				if (k < 0)
					throw new ApiException("Bad escape at " + i);
				for (int h = k == 8 ? 4 : k == 9 ? 2 : 0; h > 0; h--) {
					if (Character.digit(s.charAt(++i), 16) < 0)
						throw new ApiException("Bad escape at " + i);
				}
			}
		}
		String raw = s.substring(p[0], i);
		p[0] = i + 1;
		return JsonString.unescape(raw);
	}
}
