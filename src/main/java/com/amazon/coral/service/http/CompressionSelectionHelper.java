package com.amazon.coral.service.http;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Selects the encoding to use from a list of acceptable encodings.
 */
class CompressionSelectionHelper {

    private final static Logger log = LogManager.getLogger(CompressionSelectionHelper.class);

    private final static EncodingPrecedenceComparator encodingPrecedenceComparator =
        new EncodingPrecedenceComparator();

    /**
     * @param encodings the candidate encodings; may be null or empty
     */
    static Encoding selectEncoding(final List<Encoding> encodings) {
        // Sorts the caller's list in place. Returns null for a null or empty list, when the top
        // entry has quality 0, or when the top entry is "*".
        Encoding encodingToUse = null;

        if (encodings == null || encodings.size() == 0) {
            return null;
        }

        // After sorting, the highest quality comes first; ties go to the earlier position.
        Collections.sort(encodings, encodingPrecedenceComparator);

        encodingToUse = encodings.get(0);

        // The selected encoding has a quality of 0, don't do anything with this
        if (encodingToUse.getQuality() == 0) {
            if (log.isDebugEnabled()) {
                log.debug("The selected encoding: \"" + encodingToUse.getName()
                    + "\" has a quality factor of 0");
            }
            return null;
        }

        String encodingName = encodingToUse.getName();

        // A wildcard with a non-zero quality has been received: do nothing
        if ("*".equals(encodingName)) {
            return null;
        }

        return encodingToUse;
    }

    /**
     * Comparator uses the quality-factor and the position to figure out precedence between two
     * Encoding objects
     */
    static class EncodingPrecedenceComparator implements Comparator<Encoding> {
        /**
         * A null sorts before a non-null. With equal quality the lower position sorts first, so in
         * "gzip, deflate" gzip wins. Two distinct non-null entries never compare as 0.
         */
        @Override
        public int compare(Encoding o1, Encoding o2) {
            if (o1 == null && o2 != null) {
                return -1;
            } else if (o1 != null && o2 == null) {
                return 1;
            } else if (o1 == o2) {
                return 0;
            }

            float q1 = o1.getQuality();
            float q2 = o2.getQuality();

            if (q1 == q2) {
                // positions come into play; smaller value wins
                if (o1.getPosition() < o2.getPosition())
                    return -1;
                return 1;
            } else if (q1 < q2) {
                // smaller value looses
                return 1;
            } else if (q1 == q2) {
                return 0;
            } else {
                return -1;
            }
        }
    }

}
