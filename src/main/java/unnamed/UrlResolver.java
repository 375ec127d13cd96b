package unnamed;

import java.util.Vector;

/**
 * The browser's addresses. An absolute address starts with a scheme: "http://host/path", or one
 * of the pseudo addresses the browser makes ("http://command/command=...", "ext:...",
 * "photo://...", "file://...", "mailto:..."). A relative one ("page2.html", "../a/b.html",
 * "/abs.html", "?q=1", "#frag", "//host/x") is read against the address of its page. An address
 * typed or stored without a scheme ("wap.browser.example", "forum.browser.example/x") has no page
 * to be read against: resolve(null, address) makes it "http://" + address.
 */
public final class UrlResolver
{
	/** True when url has no scheme, so that it needs a base; false for null. */
	public static boolean isRelative(String url)
	{
		// Only a ':' after a valid scheme counts, so "host.example:80/x" is relative.
		return url != null && schemeEnd(url) < 0;
	}

	/**
	 * An address that can be opened: it has a scheme, as resolve gives every address of a page
	 * that has one, and is not "javascript:", which the browser does not run.
	 */
	public static boolean isValid(String url)
	{
		// Lower-cased first, so "JavaScript:" is refused as well.
		return url != null && schemeEnd(url) > 0 && !url.toLowerCase().startsWith("javascript:");
	}

	/**
	 * url read against base. An absolute url comes back as it is; an empty or null one gives
	 * base. With no base, a url without a scheme is a host address ("http://" + url), except one
	 * starting with '/', '?', '#' or '.', which comes back as it is; so does every relative url
	 * against a base that has no host ("ext:...", "mailto:...").
	 */
	public static String resolve(String base, String url)
	{
		if (url == null || url.length() == 0)
		{
			// An empty url gives base as it is, even a null one.
			return base;
		}
		if (!isRelative(url))
		{
			return url;
		}
		if (base == null || base.length() == 0)
		{
			if (url.startsWith("//"))
			{
				return "http:" + url;
			}
			return "/?#.".indexOf(url.charAt(0)) >= 0 ? url : "http://" + url;
		}
		if (isRelative(base))
		{
			// A stored base without a scheme is first read as a host address.
			base = resolve(null, base);
		}
		int scheme = base.indexOf("://");
		// With no "://", as in "ext:..." or "mailto:...", there is no host to read against.
		if (scheme < 0)
		{
			return url;
		}
		int hostEnd = indexOfAny(base, "/?#", scheme + 3);
		int pathEnd = indexOfAny(base, "?#", hostEnd);
		String path = base.substring(hostEnd, pathEnd);
		char first = url.charAt(0);
		if (url.startsWith("//"))
		{
			// Keeps only the base's scheme and ':': "http:" + "//host/x".
			return base.substring(0, scheme + 1) + url;
		}
		if (first == '#')
		{
			// Only the base's fragment is replaced; its query stays.
			return base.substring(0, indexOfAny(base, "#", pathEnd)) + url;
		}
		if (first == '?')
		{
			// Query and fragment are replaced; an empty path becomes "/".
			return base.substring(0, hostEnd) + (path.length() == 0 ? "/" : path) + url;
		}
		if (first != '/')
		{
			// "/a/b.html" and "c.html" give "/a/c.html".
			url = (path.length() == 0 ? "/" : path.substring(0, path.lastIndexOf('/') + 1)) + url;
		}
		int end = indexOfAny(url, "?#", 0);
		// Only the path is normalized: "/a/b/../x.html?p=../q" gives "/a/x.html?p=../q".
		return base.substring(0, hostEnd) + normalize(url.substring(0, end)) + url.substring(end);
	}

	/** The index of the ':' that ends a scheme (a letter, then letters, digits, '+' or '-'), or -1. */
	private static int schemeEnd(String url)
	{
		for (int i = 0; i < url.length(); i++)
		{
			char c = url.charAt(i);
			if (c == ':')
			{
				return i > 0 ? i : -1;
			}
			boolean letter = c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
			// The first character must be a letter, so "1a:" has no scheme.
			if (!letter && (i == 0 || !(c >= '0' && c <= '9' || c == '+' || c == '-')))
			{
				return -1;
			}
		}
		return -1;
	}

	/** The first index from start of a character of chars in text, or text's length. */
	private static int indexOfAny(String text, String chars, int start)
	{
		for (int i = start; i < text.length(); i++)
		{
			if (chars.indexOf(text.charAt(i)) >= 0)
			{
				return i;
			}
		}
		return text.length();
	}

	/** A path starting with '/' without its "." and ".." segments; ".." stops at the root. */
	private static String normalize(String path)
	{
		Vector segments = new Vector();
		int start = 1;
		while (start <= path.length())
		{
			int end = path.indexOf('/', start);
			boolean last = end < 0;
			String segment = path.substring(start, last ? path.length() : end);
			// ".." at the root is dropped: "/../a" gives "/a".
			if (segment.equals("..") && segments.size() > 0)
			{
				segments.removeElementAt(segments.size() - 1);
			}
			if (!segment.equals(".") && !segment.equals(".."))
			{
				segments.addElement(segment);
			}
			else if (last)
			{
				// A path ending in "." or ".." keeps its trailing '/': "/a/b/.." gives "/a/".
				segments.addElement("");
			}
			// A trailing '/' gives one more, empty, segment, so "/a/" stays "/a/".
			start = last ? path.length() + 1 : end + 1;
		}
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < segments.size(); i++)
		{
			result.append('/').append(segments.elementAt(i));
		}
		return result.length() == 0 ? "/" : result.toString();
	}
}
