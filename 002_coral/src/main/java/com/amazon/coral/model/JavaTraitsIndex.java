package com.amazon.coral.model;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the model of a Java class through the models' {@link JavaTraits}.
 */
public class JavaTraitsIndex extends WrappedModelIndex<ModelIndex> {
    /**
     * One index per model index, dropped with it.
     */
    private static final LoadingCache<ModelIndex, JavaTraitsIndex> CACHE = CacheBuilder.newBuilder()
            .weakKeys()
            .build(CacheLoader.from(JavaTraitsIndex::new));

    private final Map<String, Model> byClassName = new HashMap<>();

    public JavaTraitsIndex(ModelIndex index) {
        super(index);
        for (Model.Id id : index.getModels()) {
            Model model = index.getModel(id);
            JavaTraits traits = model.getTraits(JavaTraits.class);
            if (traits != null) {
                byClassName.put(traits.getClassName(), model);
            }
        }
    }

    /**
     * @return the shared index over the model index
     */
    public static JavaTraitsIndex getCachedIndex(ModelIndex index) {
        return CACHE.getUnchecked(index);
    }

    /**
     * @return the model whose Java class is the given one, or null
     */
    public Model getModel(Class<?> clazz) {
        return byClassName.get(clazz.getName());
    }
}
