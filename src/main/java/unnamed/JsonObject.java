package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * JSON object; keys keep their insertion order when printed.
 */
public final class JsonObject extends JsonValue {

	private final Hashtable map = new Hashtable();
	private final Vector keys = new Vector();

	final void put(String key, JsonValue value) {
		if (!map.containsKey(key))
			keys.addElement(key);
		map.put(key, value);
	}

	public final void put(String key, long value) {
		put(key, new LongValue(value));
	}

	public final void put(String key, String value) {
		put(key, value == null ? (JsonValue) NULL : new JsonString(value));
	}

	public final boolean has(String key) {
		return map.containsKey(key);
	}

	/** The text of a string or other value; null when missing or null. */
	public final String getString(String key) {
		Object v = map.get(key);
		if (v == null || v == NULL)
			return null;
		return v instanceof JsonString ? ((JsonString) v).value : v.toString();
	}

	/** A number, a numeric string, or true (1) / false, null, missing (0). */
	public final long getLong(String key) throws ApiException {
		Object v = map.get(key);
		if (v == null)
			return 0;
		if (v instanceof LongValue)
			return ((LongValue) v).value;
		if (v instanceof JsonString)
			return LongValue.parseValue(((JsonString) v).value).value;
		String t = v.toString();
		if (t.equals("true"))
			return 1;
		if (t.equals("false") || t.equals("null"))
			return 0;
		try {
			return (long) Double.parseDouble(t);
		} catch (NumberFormatException e) {
			throw new ApiException("Number cast error!\n" + t);
		}
	}

	/** The array under the key; null when missing or not an array. */
	public final JsonArray getArray(String key) {
		Object v = map.get(key);
		return v instanceof JsonArray ? (JsonArray) v : null;
	}

	/** The object under the key; null when missing or not an object. */
	public final JsonObject getObject(String key) {
		Object v = map.get(key);
		return v instanceof JsonObject ? (JsonObject) v : null;
	}

	public final String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append('{');
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.elementAt(i);
			if (i > 0)
				buff.append(',');
			buff.append(new JsonString(key)).append(':').append(map.get(key));
		}
		return buff.append('}').toString();
	}
}
