/*
 * Wraps a JSON long whose toString gives its decimal text; parseValue builds one from text,
 * turning a format failure into an ApiException quoting that text.
 */
package unnamed;

public final class LongValue extends JsonValue 
{
	public long value = 0;

	  public LongValue() {}
	  public LongValue(long init) { value=init; }
	  public final String toString() { return String.valueOf(value); }

	/**
	 * <b>LongValue</b><br>
	 * 简单的数字类型转换
	 */
	protected static LongValue parseValue( String s) throws ApiException
	{
		LongValue jv = new LongValue();
		try {
			jv.value = java.lang.Long.parseLong(s);
			return jv;
		} catch (NumberFormatException e) {
			throw new ApiException("Number cast error!\n" + s);
		}
	}
}
