package unnamed;

/**
 * An absolute URL as a cache key: scheme and host lower-cased, default port 80 dropped.
 */
public final class UrlKey {
    private final String key;

    private UrlKey(String url) throws IndexedException {
        int s = url.indexOf("://");
        // s <= 0 covers both a missing "://" and an empty scheme.
        if (s <= 0)
            throw new IndexedException(url, "Expected scheme", 0);
        int p = s + 3;   // the host ends at the path, query or fragment
        while (p < url.length() && "/?#".indexOf(url.charAt(p)) < 0)
            p++;
        String host = url.substring(s + 3, p).toLowerCase();
        if (host.endsWith(":80"))
            host = host.substring(0, host.length() - 3);
        if (host.length() == 0)
            throw new IndexedException(url, "Expected host", s + 3);
        key = url.substring(0, s).toLowerCase() + "://" + host + (p < url.length() && url.charAt(p) == '/' ? "" : "/") + url.substring(p);
    }

    // null when the text is not an absolute URL
    public static UrlKey of(String url) {
        try {
            return url == null ? null : new UrlKey(url);
        } catch (IndexedException e) {
            return null;
        }
    }

    public final Object getKey() {
        return key;
    }
}
