// Stand-in for the UpstreamContext library (software.amazon.upstreamcontext), which no registry serves:
// named values handed on from an upstream caller, kept per thread.
package software.amazon.upstreamcontext;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values handed on from an upstream caller, built with {@link Builder} and kept per thread.
 */
public final class UpstreamContext {
    private static final ThreadLocal<UpstreamContext> CURRENT = new ThreadLocal<>();

    private final Map<Key<?>, Object> values;

    private UpstreamContext(final Map<Key<?>, Object> values) {
        this.values = values;
    }

    /**
     * @return the context stored on this thread, or null if there is none
     */
    public static UpstreamContext getFromThreadLocalStorage() {
        return CURRENT.get();
    }

    /**
     * Makes this the context of the current thread.
     */
    public void storeInThreadLocalStorage() {
        CURRENT.set(this);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(final Key<T> key) {
        return (T) values.get(key);
    }

    /**
     * A named entry of a context; {@code optional} entries may be missing.
     */
    public static final class Key<T> {
        private final String name;
        private final boolean optional;

        public Key(final String name, final boolean optional) {
            this.name = name;
            this.optional = optional;
        }

        public String getName() {
            return name;
        }

        public boolean isOptional() {
            return optional;
        }
    }

    /**
     * Collects values, then builds a context.
     */
    public static final class Builder {
        private final Map<Key<?>, Object> values = new HashMap<>();

        public <T> Builder put(final Key<T> key, final T value) {
            values.put(key, value);
            return this;
        }

        public UpstreamContext build() {
            return new UpstreamContext(new HashMap<>(values));
        }
    }
}
