package com.amazon.coral.service.http;

import com.amazon.coral.util.CharSequenceComparator;

public abstract class AbstractContentFactory
                    implements ContentFactory
{

    private static final
    CharSequenceComparator comparator = CharSequenceComparator.CASE_SENSITIVE_ORDER;


    /**
     * Returns the text after the last '.' of the given path, or an empty
     * sequence if there is none. A leading or trailing '.' is ignored.
     */
    protected
    CharSequence getExtension (CharSequence path) {

        if (path == null) {
            throw new IllegalArgumentException();
        }

        // search backwards, skipping the first and last char
        int len = path.length();
        // Scans from len-2 down to index 1, so "x.css" gives "css", while ".css" and "x." give an
        // empty sequence. Lengths 0 and 1 never loop.
        for (int i = len - 2; i > 0; i--) {
            if (path.charAt(i) == '.') {
                return path.subSequence(i+1,len);
            }
        }

        return "";

    } // AbstractContentFactory.getExtension()

} // class AbstractContentFactory
