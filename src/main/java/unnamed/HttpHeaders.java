/*
 * Stores HTTP headers in a Hashtable keyed by the lower-cased name, so lookups ignore case. For
 * example, setHeader("Content-Type", v) is found by getContentType(). A null name is ignored on
 * set and returns null on get, and setting a name again replaces the earlier value.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

final public class HttpHeaders
{
	private Hashtable headers;
	
	public HttpHeaders()
	{
		headers = new Hashtable();
	}
	
	public final void setHeader(String name, String value)
	{
		if (name == null)
			return;
		
		// Hashtable rejects null values, so a null value throws NullPointerException here.
		headers.put(name.toLowerCase(), value);
	}
	
	public final String getHeader(String name)
	{
		if (name == null)
			return null;
		
		return (String)headers.get(name.toLowerCase());
	}
	
	public final Enumeration getHeaderNames()
	{
		return headers.keys();
	}
	
	public final String getLocation()
	{
		return (String)headers.get("location");
	}
	
	public final String getContentType()
	{
		return (String)headers.get("content-type");
	}
	
	public final void setContentType(String contentType)
	{
		headers.put("content-type", contentType);
	}
	
	public final void setAccept(String accept)
	{
		headers.put("accept", accept);
	}
	
	public final void setReferer(String referer)
	{
		headers.put("referer", referer);
	}
}
