package com.amazon.coral.service.http;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

/**
 * The composite content factory has the ability to fetch content
 * from multiple content factories.  The content factories are
 * searched in order and the first one to return a non-<code>null</code>
 * content is returned.
 *
 */
public class CompositeContentFactory
                implements ContentFactory
{


    /**
     * The actual content factories.
     */
    private final
    ContentFactory[] factories;


    /**
     * Constructs a new composite content factory using the given
     * collection of factories.
     */
    public
    CompositeContentFactory (Collection<ContentFactory> factories) {

        if (factories == null) {
            throw new IllegalArgumentException();
        }

        // Null entries are rejected up front so newContent never fails partway through its search.
        for ( ContentFactory factory : factories ) {
            if (factory == null) {
                throw new IllegalArgumentException();
            }
        }

        // The array is copied out of the collection, so later changes to it do not alter the
        // search order. An empty collection makes newContent always return null.
        this.factories =
        factories.toArray(new ContentFactory[factories.size()]);

    } // CompositeContentFactory.<init>()


    /**
     * Constructs a new composite content factory using the given
     * collection of factories.
     */
    public
    CompositeContentFactory (ContentFactory ... factories) {

        if (factories == null) {
            throw new IllegalArgumentException();
        }

        for ( ContentFactory factory : factories ) {
            if (factory == null) {
                throw new IllegalArgumentException();
            }
        }

        // Cloned so the caller cannot change the array after construction.
        this.factories = factories.clone();

    } // CompositeContentFactory.<init>()


    /**
     * Calls the 'newContent' method on each content factory instance
     * and returns the very first one which returns a non-<code>null</code>
     * value.
     */
    public
    Content newContent (CharSequence path)
      throws IOException
    {

        Content content = null;

        for (ContentFactory factory : factories) {
            // An exception from any factory stops the search and propagates; later factories are
            // not tried.
            content = factory.newContent(path);
            if (content != null) {
                break;
            }
        }

        return content;

    } // CompositeContentFactory.newContent()


    /**
     * Returns a description of this content factory including
     * all content factories in the order they were searched.
     */
    public
    String toString () {
        return Arrays.asList(factories).toString();
    }


} // class CompositeContentFactory
