// Stand-in for com.amazon.ditto.CoralRpcSerializerFactory of the Ditto JSON library, which no
// registry serves: makes the rest-json serializers. Only the members this project calls.
package com.amazon.ditto;

import com.amazon.coral.model.ModelIndex;

/**
 * Makes the {@link Serializer}s of the rest-json binding.
 */
public final class CoralRpcSerializerFactory {
    private CoralRpcSerializerFactory() {
    }

    /**
     * @return a serializer of whole requests: members bound to the URI, query string or headers
     *         stay out of the body
     */
    public static Serializer newCoralRestJsonSerializerForClients(final ModelIndex index) {
        return new Serializer(index, true);
    }

    /**
     * @param filter whether members bound to the URI, query string or headers stay out of the body
     * @return a serializer of payloads
     */
    public static Serializer newCoralRestJsonSerializerForPayloads(final ModelIndex index, final boolean filter) {
        return new Serializer(index, filter);
    }
}
