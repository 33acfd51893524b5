/*
 * Exercises the JSON classes: parsing then printing, the typed getters the screens use, values
 * built by hand, and refusal of malformed text. A bad input makes parse return null rather than
 * throw, while getLong throws ApiException for a string that is not a number.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class JsonTest {

	/** Parses, checks the printed form, and that printing is stable. */
	private static void roundTrip(String in, String out) {
		JsonValue v = JsonValue.parse(in);
		// The input is the failure message, so a failing case names itself.
		assertEquals(in, out, String.valueOf(v));
		assertEquals(out, String.valueOf(JsonValue.parse(out)));
	}

	@Test
	public void parseAndPrint() throws ApiException {
		roundTrip(" { \"a\" : 1 , \"b\" : [ ] , \"c\" : { } } ", "{\"a\":1,\"b\":[],\"c\":{}}");
		roundTrip("[1,-42,9223372036854775807,-9223372036854775808,0]",
				"[1,-42,9223372036854775807,-9223372036854775808,0]");
		// Numbers print as written: exponent case, sign and form are kept, not normalized.
		roundTrip("[true,false,null,1.5,-2e3,1E+2]", "[true,false,null,1.5,-2e3,1E+2]");
		roundTrip("{\"x\":[{\"y\":[[\"z\"]]},{}]}", "{\"x\":[{\"y\":[[\"z\"]]},{}]}");
		roundTrip("\"q\\\" b\\\\ s\\/ \\b\\f\\n\\r\\t\"", "\"q\\\" b\\\\ s\\/ \\b\\f\\n\\r\\t\"");
		roundTrip("\"\\u4e2d\\u00E9/\\x41\"", "\"\u4e2d\u00e9\\/A\"");
		// With a duplicate key the later value wins and the key appears once.
		roundTrip("{\"k\":1,\"k\":2}", "{\"k\":2}");

		// values as the screens read them
		JsonObject o = (JsonObject) JsonValue.parse(
				"{\"n\":7,\"s\":\"12\",\"t\":true,\"f\":false,\"z\":null,\"d\":2.9,\"e\":\"\u4e2d\"}");
		assertEquals(7, o.getLong("n"));
		// getLong converts: a numeric string parses, true is 1, false, null and a missing key are
		// 0, and 2.9 truncates to 2.
		assertEquals(12, o.getLong("s"));
		assertEquals(1, o.getLong("t"));
		assertEquals(0, o.getLong("f") + o.getLong("z") + o.getLong("missing"));
		assertEquals(2, o.getLong("d"));
		assertEquals("7", o.getString("n"));
		assertEquals("\u4e2d", o.getString("e"));
		assertNull(o.getString("z"));
		assertNull(o.getString("missing"));
		// A value of the wrong type gives null rather than an exception.
		assertNull(o.getArray("n"));
		assertNull(o.getObject("missing"));

		// built by hand, as the login and batch requests do
		JsonObject built = new JsonObject();
		built.put("cellid", "0");
		built.put("from", 9001601L);
		JsonArray arr = new JsonArray();
		arr.add(built);
		arr.add(new JsonString("a=1&b=x/y"));
		// Slashes in strings are escaped on output, as in the round trips above.
		assertEquals("[{\"cellid\":\"0\",\"from\":9001601},\"a=1&b=x\\/y\"]", arr.toString());
		JsonObject[] one = new JsonObject[1];
		((JsonArray) JsonValue.parse("[{\"a\":3}]")).toArray(one);
		assertEquals(3, one[0].getLong("a"));
	}

	@Test(expected = ApiException.class)
	public void nonNumericStringIsNotALong() throws ApiException {
		((JsonObject) JsonValue.parse("{\"a\":\"abc\"}")).getLong("a");
	}

	@Test
	public void refusesMalformed() {
		// Null and blank inputs are in the list too; each must give null, not an exception.
		String[] bad = { null, "", "   ", "{", "[1,2", "{\"a\":", "{\"a\"}", "\"abc", "\"ab\\",
				"{\"a\":1}x", "[1] [2]", "[1,]", "[,1]", "{,}", "{\"a\":1,}", "{a:1}", "{1:2}", "[1 2]",
				"\"\\q\"", "\"\\u12\"", "\"\\u12G4\"", "\"\\u-123\"", "\"\\x4\"", "tru", "nul", "truex", "[True]",
				"-", "--1", "1-2", "1e", "1.2.3", "0x10", "'a'", "{\"a\" 1}", "[1:2]" };
		for (int i = 0; i < bad.length; i++)
			assertNull(bad[i], JsonValue.parse(bad[i]));
	}
}
