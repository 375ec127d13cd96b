/*
 * Checks the static UrlResolver helpers against fixed expectations: resolve joins a reference to a
 * base address, isRelative tells whether an address needs a base, and isValid tells which
 * addresses can be opened as they are. The first test resolves each relative form against a page
 * address that has a query and a fragment. The second checks that addresses with a scheme pass
 * through unchanged, and that a bare host gets an http prefix.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UrlResolverTest {
	/**
	 * The query and fragment show what a reference keeps from the base. A path drops both, a query
	 * keeps the path, and a fragment keeps the path and the query.
	 */
	static final String BASE = "http://wap.browser.example/a/b/page.html?x=1#top";

	@Test
	public void relativeAgainstAPage() {
		assertEquals("http://wap.browser.example/a/b/page2.html", UrlResolver.resolve(BASE, "page2.html"));
		assertEquals("http://wap.browser.example/a/c/d.html?q=2#f", UrlResolver.resolve(BASE, "../c/./d.html?q=2#f"));
		// From /a/b/ the first .. gives /a/ and the second gives /. The third would go above the
		// root, so it is dropped.
		assertEquals("http://wap.browser.example/x.html", UrlResolver.resolve(BASE, "../../../x.html"));
		assertEquals("http://wap.browser.example/abs.html", UrlResolver.resolve(BASE, "/abs.html"));
		assertEquals("http://wap.browser.example/a/b/page.html?q=1", UrlResolver.resolve(BASE, "?q=1"));
		assertEquals("http://wap.browser.example/a/b/page.html?x=1#frag", UrlResolver.resolve(BASE, "#frag"));
		assertEquals("http://other.example/y", UrlResolver.resolve(BASE, "//other.example/y"));
		assertEquals("http://wap.browser.example/page2.html", UrlResolver.resolve("wap.browser.example", "page2.html"));
		assertEquals("http://forum.browser.example/sub/", UrlResolver.resolve("http://forum.browser.example", "sub/"));
		assertEquals(BASE, UrlResolver.resolve(BASE, null));
	}

	@Test
	public void absoluteAndHostAddresses() {
		String[] absolute = { "http://forum.browser.example", "http://command/command=lookfileList&a=1", "ext:cf:x", "photo://UC_Photo_0.png",
				"file:///e/a.txt", "mailto:a@b.example" };
		for (int i = 0; i < absolute.length; i++) {
			assertFalse(absolute[i], UrlResolver.isRelative(absolute[i]));
			assertTrue(absolute[i], UrlResolver.isValid(absolute[i]));
			assertEquals(absolute[i], UrlResolver.resolve(BASE, absolute[i]));
		}
		assertTrue(UrlResolver.isRelative("wap.browser.example"));
		// The substring(2) call leaves b/c.html, which has no colon.
		assertTrue(UrlResolver.isRelative("a:b/c.html".substring(2)));
		assertEquals("http://wap.browser.example", UrlResolver.resolve(null, "wap.browser.example"));
		assertEquals("http://forum.browser.example/x", UrlResolver.resolve("", "forum.browser.example/x"));
		assertEquals("http://forum.browser.example:8080/x", UrlResolver.resolve(null, "forum.browser.example:8080/x"));
		// A javascript: address has a scheme but is still not valid.
		assertFalse(UrlResolver.isValid("javascript:void(0)"));
		assertFalse(UrlResolver.isValid("page2.html"));
		assertFalse(UrlResolver.isValid(null));
	}
}
