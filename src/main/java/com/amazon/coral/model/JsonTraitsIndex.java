package com.amazon.coral.model;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

/**
 * Finds models by the type names of the JSON protocols: {@code namespace#Name}.
 */
public class JsonTraitsIndex extends WrappedModelIndex<ModelIndex> {
    /**
     * One index per model index, dropped with it.
     */
    private static final LoadingCache<ModelIndex, JsonTraitsIndex> CACHE = CacheBuilder.newBuilder()
            .weakKeys()
            .build(CacheLoader.from(JsonTraitsIndex::new));

    public JsonTraitsIndex(ModelIndex index) {
        super(index);
    }

    /**
     * @return the shared index over the model index
     */
    public static JsonTraitsIndex getCachedIndex(ModelIndex index) {
        return CACHE.getUnchecked(index);
    }

    /**
     * @param type a qualified type name such as {@code com.example#Thing}; anything from a ':' on
     *        is ignored
     * @return its model, or null if the name is unqualified or names no model
     */
    public Model getModel(String type) {
        final int colon = type.indexOf(':');
        final String name = colon < 0 ? type : type.substring(0, colon);
        final int hash = name.indexOf('#');
        return hash < 0 ? null : getModel(new Model.Id(name.substring(hash + 1), name.substring(0, hash + 1)));
    }
}
