/*
 * Checks ContentFactory implementations and decorators. File system and class loader factories
 * resolve paths to content and return null for what they refuse. A caching factory reads content
 * once, and decorators redirect, restrict, map or chain paths. Many tests wrap echo, which serves
 * "content of PATH" and records each path in asked. That list shows which paths reach the inner
 * factory and in what form.
 */
package com.amazon.coral.service.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ContentFactoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Serves "content of PATH" for every path and records the paths asked for. */
    private final List<String> asked = new ArrayList<String>();
    private final ContentFactory echo = path -> {
        asked.add(path.toString());
        return content(path.toString(), "content of " + path);
    };

    private static Content content(final String path, final String body) {
        // Each getInputStream call makes a new stream over the body, so the same Content can be
        // read more than once.
        return new Content() {
            public String getPath() { return path; }
            public String getMimeType() { return "text/plain"; }
            public InputStream getInputStream() {
                return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    private static String read(Content c) throws IOException {
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void fileSystemServesFilesUnderItsRootOnly() throws IOException {
        File root = tmp.newFolder("root");
        Files.write(new File(root, "a.html").toPath(), "<p>hi</p>".getBytes(StandardCharsets.UTF_8));
        Files.write(tmp.newFile("secret.txt").toPath(), "secret".getBytes(StandardCharsets.UTF_8));
        ContentFactory cf = new FileSystemContentFactory(root);

        // "/x/../a.html" normalizes to "/a.html". The text/html type follows from the .html
        // ending.
        Content c = cf.newContent("/x/../a.html");
        assertEquals("/a.html", c.getPath());
        assertEquals("text/html", c.getMimeType());
        assertEquals("<p>hi</p>", read(c));

        // secret.txt sits in the temporary folder next to root. Both ".." paths would leave root
        // and yield null, and "/" names the root directory itself, which is also refused.
        assertNull(cf.newContent("/../secret.txt"));
        assertNull(cf.newContent("../../secret.txt"));
        assertNull(cf.newContent("/"));
    }

    @Test
    public void classLoaderServesResourcesButNotDirectories() throws IOException {
        ContentFactory cf = new ClassLoaderContentFactory(getClass().getClassLoader());

        Content c = cf.newContent("com/amazon/coral/service/http/TechnicalDifficulties.html");
        // The path is given without a leading slash but reported with one. The resource must be
        // present on the test classpath.
        assertEquals("/com/amazon/coral/service/http/TechnicalDifficulties.html", c.getPath());
        assertEquals("text/html", c.getMimeType());
        assertEquals(true, read(c).contains("technical difficulties"));

        // A directory and a missing resource both yield null.
        assertNull(cf.newContent("/com/amazon/coral/service/http/"));
        assertNull(cf.newContent("/no/such.txt"));
    }

    @Test
    public void cachedServesTheSecondReadFromCache() throws IOException {
        ContentFactory cf = new CachedContentFactory(echo);

        assertEquals("content of /a", read(cf.newContent("/a")));
        // "//a" collapses to "/a" and is served from the cache. asked holds one entry, so the
        // inner factory was called only once.
        assertEquals("content of /a", read(cf.newContent("//a")));
        assertEquals(Collections.singletonList("/a"), asked);
    }

    @Test
    public void cachedClosesWhatItReadsAndKeepsNoUnreadableCopy() throws IOException {
        List<String> closed = new ArrayList<String>();
        ContentFactory cf = new CachedContentFactory(path -> new Content() {
            public String getPath() { return path.toString(); }
            public String getMimeType() { return "text/plain"; }
            public InputStream getInputStream() {
                // Under the cache, "/none" gives a null stream, and every other path gives a
                // one-byte stream that records its path when closed.
                return "/none".equals(getPath()) ? null : new ByteArrayInputStream(new byte[] {1}) {
                    @Override
                    public void close() {
                        closed.add(getPath());
                    }
                };
            }
        });

        cf.newContent("/a");
        // The close is recorded right after newContent, before the test reads anything, so the
        // cache reads the inner stream at once and closes it.
        assertEquals(Collections.singletonList("/a"), closed);
        // A null inner stream stays null through the cache rather than turning into an empty body.
        assertNull(cf.newContent("/none").getInputStream());
    }

    @Test
    public void decoratorsFilterAndRewritePaths() throws IOException {
        ContentFactory redirect = new RedirectContentFactory(echo,
                Collections.<CharSequence, CharSequence>singletonMap("/old", "/new/page"));
        // Only the exact key "/old" is redirected. Other paths pass through unchanged.
        assertEquals("/new/page", redirect.newContent("/old").getPath());
        assertEquals("/other", redirect.newContent("/other").getPath());

        ContentFactory restricted = new RestrictedContentFactory(echo, "/a", "/b/c");
        // "/b/./c" normalizes to the allowed "/b/c". "/b", which is only a prefix of an allowed
        // path, is refused.
        assertEquals("/b/c", restricted.newContent("/b/./c").getPath());
        assertNull(restricted.newContent("/b"));

        ContentFactory prefix = new PrefixRestrictedContentFactory(echo, "/docs");
        assertEquals("/docs/x", prefix.newContent("/docs/x").getPath());
        // The prefix must end at a path-segment boundary: "/docs/x" matches, but "/docsX" does
        // not.
        assertNull(prefix.newContent("/docsX"));

        asked.clear();
        ContentFactory mapped = new PathMappedContentFactory(echo, "/new", "/old");
        Content c = mapped.newContent("/new/x");
        assertEquals("/new/x", c.getPath());
        // The reported path stays "/new/x", while the inner factory is asked for "/old/x".
        assertEquals("content of /old/x", read(c));
        // "/newer/x" does not match "/new" on a segment boundary, so it reaches echo unmapped.
        assertEquals("content of /newer/x", read(mapped.newContent("/newer/x")));

        ContentFactory composite = new CompositeContentFactory(prefix, echo);
        // Factories are tried in turn. prefix refuses "/z", so echo answers it, and when every
        // factory refuses the result is null.
        assertEquals("/docs/y", composite.newContent("/docs/y").getPath());
        assertEquals("/z", composite.newContent("/z").getPath());
        assertNull(new CompositeContentFactory(prefix, restricted).newContent("/z"));
    }
}
