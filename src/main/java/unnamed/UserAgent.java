/*
 * Builds two descriptions of the device from the five MIDP system properties when constructed, one
 * with plain values and one with labelled values, both separated by semicolons. A property the
 * device does not supply is appended as the text "null". saveImage and loadImage turn a URL into a
 * UrlKey and pass it to the shared ResourceCache. If no key can be made, saving is skipped and
 * loading returns null. The enabled and active flags are only stored and read back here.
 */
package unnamed;

/**
 * Builds the user agent texts of the MIDlet and reaches the image cache.
 */
public class UserAgent {
	private boolean enabled = false, active = false;
    private String userAgent, userAgentDetailed;

    public UserAgent() {
        // Get platform info from System properties.
        // Construct the user agent text.
        String platform = System.getProperty("microedition.platform");
        String config   = System.getProperty("microedition.configuration");
        String profiles = System.getProperty("microedition.profiles");
        String encoding = System.getProperty("microedition.encoding");
        String locale   = System.getProperty("microedition.locale");

        userAgent = new StringBuffer()
                .append("Across/1.0.0 (")
                .append(platform).append("; ")
                .append(locale).append("; ")
                .append(encoding).append("; ")
                .append(profiles).append("; ")
                .append(config)
                .append(") Across/1.0.0")
                .toString();
        userAgentDetailed = new StringBuffer()
                .append("Across/1.0.0 (")
                .append("platform:")     .append(platform).append("; ")
                .append("locale:")       .append(locale)  .append("; ")
                .append("encoding:")     .append(encoding).append("; ")
                .append("profiles:")     .append(profiles).append("; ")
                .append("configuration:").append(config)
                .append(") Across/1.0.0")
                .toString();
    }

    /**
     * This constructor sets neither text, so both getters return null for such an instance.
     */
    public UserAgent(String appName) {
		userAgent = null;
	}

	public final boolean getEnabled() {
        return enabled;
    }

	public final void setEnabled(boolean e) {
		enabled = e;
	}

	public void saveImage(String url, byte[] data) {
        UrlKey key = UrlKey.of(url);
        if (key != null) {
            ResourceCache.getInstance().saveImage(key, data);
        }
    }

    public byte[] loadImage(String url) {
        UrlKey key = UrlKey.of(url);
        if (key != null) {
            return ResourceCache.getInstance().loadImage(key);
        }
        return null;
    }

    public final String getUserAgent() {
		return userAgent;
    }

    public final String getUserAgentDetailed() {
        return userAgentDetailed;
    }

	public final void setActive(boolean a) {
        active = a;
    }

    public final boolean isActive() {
        return active;
    }
}
