package com.amazon.coral.service.http;

import com.amazon.coral.util.PathSequence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Simple class to cache previously sent content.
 */
public class CachedContentFactory
                extends    AbstractContentFactory
{

    private static final
    Logger log = LogManager.getLogger(CachedContentFactory.class);


    /**
     * The content factory that is used to generate the real content.
     */
    private final
    ContentFactory contentFactory;

    /**
     * The actual cache of content so far.
     */
    private final
    ConcurrentHashMap<PathSequence,Content> cache =
        new ConcurrentHashMap<PathSequence,Content>();

    /**
     * The queue of "seen" cached content. If the queue is bigger than
     * the expected size, the oldest will be removed from the cache.
     */
    private final
    ConcurrentLinkedQueue<PathSequence> seen =
        new ConcurrentLinkedQueue<PathSequence>();

    /**
     * The maximum expected number of files to have in the cache
     * before kicking out old files.
     */
    private final
    int limit;


    /**
     * Constructs a new cached content factory.
     *
     * @param contentFactory the factory that provides the real content.
     */
    public
    CachedContentFactory (ContentFactory contentFactory) {
        // The default cache holds up to 250 entries.
        this(contentFactory,250);
    } // CachedContentFactory.<init>()


    /**
     * Constructs a new cached content factory.
     *
     * @param contentFactory the factory that provides the real content.
     * @param limit the maximum number of cached entries; 0 disables caching.
     */
    public
    CachedContentFactory (ContentFactory contentFactory, int limit) {
        if (contentFactory == null) {
            throw new IllegalArgumentException();
        }
        // A limit of 0 is allowed and means content is never cached.
        if (limit < 0) {
            throw new IllegalArgumentException();
        }
        this.contentFactory = contentFactory;
        this.limit          = limit;
    } // CachedContentFactory.<init>()


    /**
     * This method gets the content from the cache first.  If the
     * content is in the cache, then returns the previously sent
     * content.  If it is not in the cache, the content is made from
     * the underlying content factory and is put in the cache for
     * future requests.
     */
    public
    Content newContent (CharSequence path)
      throws IOException
    {

        // Ensure we have a char-sequence for future use
        PathSequence p = PathSequence.newInstance(path);

        // First, check the cache...
        Content content = cacheLookup(p);

        if (content == null) {
            content = contentFactory.newContent(p);

            // With caching off, the content from the underlying factory is returned as is, with no
            // in-memory copy.
            if (limit == 0) {
                return content;
            }

            if (content != null) {
                // If we have "too many" cached files, remove the next
                // oldest out of the cache.  If we are full, then after
                // we put this new path into the cache the last oldest
                // one should be removed.
                int n = seen.size() - limit;

                if (n >= 0) {
                    // NOTE: since two threads could be polling for
                    // removal of the oldest seen path, the cache
                    // might not be as big as 'limit'.  However,
                    // there is also the possibility that the seen
                    // queue is bigger that the cache because of more
                    // than one thread adding to the queue.  All this
                    // means is that in some cases we might have cache
                    // "misses" when we expected a cache "hit".
                    PathSequence old = seen.poll(); // might be null
                    if (old != null) {
                        cache.remove(old);
                    }
                }

                // Storing only when n<=0 lets an overfull queue shrink first. A miss that happens
                // during that time is simply not cached.
                if ((limit > 0) && (n <= 0)) {
                    // The caller also gets the in-memory copy, so the first reader and later cache
                    // hits see the same bytes.
                    content = cacheContent(content);
                    // Nothing removes duplicates: two threads that miss the same path both add it,
                    // so seen can hold it twice.
                    seen.add(p);
                    cacheStore(p,content);
                }
            }
        }

        return content;

    } // CachedContentFactory.newContent()


    /**
     * Looks up the content in the cache and returns it.  Returns
     * <code>null</code> if there is no content for the given
     * path.  This implementation does not check to make sure that
     * the file hasn't expired.
     *
     * @param path the path of for the desired content.
     */
    protected
    Content cacheLookup (CharSequence path) {

        return cache.get(path);

    } // CachedContentFactory.cacheLookup()


    /**
     * Adds the content to the cache.
     *
     * @param path the path of for the desired content.
     *
     * @param content the desired content.
     */
    protected
    void cacheStore (PathSequence path, Content content) {

        cache.put(path,content);

    } // CachedContentFactory.cacheStore()


    /**
     * The returned content is an "in-memory" copy of the given content.
     */
    protected
    Content cacheContent (Content content) {

        // We can only store the content if we can read all of the
        // data right now for later reuse.
        InputStream  real;
        try {
            // If the stream can't be opened or read, the original content is returned, and
            // newContent then caches that, so later hits call its getInputStream again.
            real = content.getInputStream();
        }
        catch ( Throwable t ) {
            return content;
        }

        // Actually cache the data
        final byte[] bytes = readFully (real);
        if (bytes == null) {
            return content;
        }

        return
        new Content() {


            public
            String getPath() {
                return content.getPath();
            }


            public
            String getMimeType() {
                return content.getMimeType();
            }


            public
            InputStream getInputStream()
              throws IOException
            {
                // A new stream per call keeps concurrent readers from sharing a read position.
                return new ByteArrayInputStream(bytes);
            }


            public
            String toString() {
                return content.getPath();
            }


        }; // new Content()

    } // CachedContentFactory.cacheContent()


    /**
     * Reads the input stream to its end and returns its bytes, or
     * <code>null</code> if the stream is <code>null</code> or reading fails.
     */
    protected
    byte[] readFully (InputStream in) {

        if (in == null) {
            return null;
        }

        try {

            int    n;
            byte[] buf  = new byte[2048];

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // The loop ends when read returns -1 (end of stream) or 0.
            while ((n = in.read(buf)) > 0) {
                baos.write(buf,0,n);
            }

            return baos.toByteArray();

        }
        catch ( Throwable t ) {
            // On a read failure the error is logged and null is returned.
            log.error(t);
        }
        finally {
            // The stream is closed either way, with any close error ignored.
            try {
                in.close();
            }
            catch ( Throwable x ) {
                ; // ignore
            }
        }

        return null;

    } // CachedContentFactory.readFully()


} // class CachedContentFactory
