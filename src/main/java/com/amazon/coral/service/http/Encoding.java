/*
 * Parses one comma-separated entry of an encoding header, such as "gzip;q=0.5", into a trimmed
 * name, a quality factor and the entry's position in the list. Quality defaults to 1.0 when no
 * usable value is given, and position breaks ties between equal qualities during selection.
 * Equality and hashing use the name, ignoring case, and the quality, but not the position.
 */
package com.amazon.coral.service.http;

import com.amazon.coral.service.MalformedHttpRequestException;

import java.util.Locale;

public class Encoding {
    private final String name;
    private final float quality;
    private final int position;
    /**
     * Filled on the first hashCode call; every field it depends on is final, so the cached value
     * stays valid.
     */
    private Integer cachedHashCode = null;

    public Encoding(final String encoding, final int position) {
        // encoding must be non-null and position non-negative
        if (encoding == null || position < 0) {
            throw new IllegalArgumentException();
        }

        // For "gzip ; q=0.5" the parts are "gzip " and " q=0.5", giving name "gzip" and quality
        // 0.5; any part after the second is ignored.
        String[] splits = encoding.split(";");
        if (splits.length > 1) {
            name = splits[0].trim();

            // quality value follows the name, e.g. "gzip;q=0.5"
            String[] qualitySplits = splits[1].split("=");
            // "gzip;q=" splits into just ["q"], since split drops trailing empty strings, so the
            // quality falls back to 1.0.
            if (qualitySplits.length < 2) {
                quality = 1.0F;
            } else {
                try {
                    // Float.parseFloat trims surrounding whitespace; a value such as "q=high"
                    // raises MalformedHttpRequestException.
                    quality = Float.parseFloat(qualitySplits[1]);
                } catch (final NumberFormatException e) {
                    throw new MalformedHttpRequestException("Invalid encoding", e);
                }
            }
        } else {
            name = splits[0].trim();
            quality = 1.0F;
        }
        this.position = position;
    }

    public String getName() {
        return this.name;
    }

    public float getQuality() {
        return this.quality;
    }

    public int getPosition() {
        return this.position;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null || !(o instanceof Encoding)) {
            return false;
        }
        Encoding other = (Encoding)o;
        if (other.name.equalsIgnoreCase(this.name) &&
                other.quality == this.quality) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiplying by quality means every name with quality 0 hashes to 0.
        if (this.cachedHashCode != null) {
            return this.cachedHashCode;
        }
        // Only what equals compares goes in: the name ignoring case, and the quality.
        this.cachedHashCode = (int)(this.name.toLowerCase(Locale.ROOT).hashCode() * 17 * this.quality);
        return this.cachedHashCode;
    }
}
