package com.amazon.coral.model;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.amazon.coral.reflect.CachedClassInfoFactory;
import com.amazon.coral.reflect.ClassInfo;
import com.amazon.coral.reflect.ClassInfoFactory;
import com.amazon.coral.reflect.Invoker;
import com.amazon.coral.reflect.ReflectiveClassInfoFactory;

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

    private static final ClassInfoFactory CLASS_INFO = new CachedClassInfoFactory(new ReflectiveClassInfoFactory());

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

    /**
     * @return the bean accessors of the model's Java class (see {@link JavaTraits})
     * @throws IllegalArgumentException if the model has no JavaTraits or its class cannot be loaded
     */
    public ClassInfo getClassInfo(Model model) {
        return CLASS_INFO.newClassInfo(getJavaClass(model));
    }

    /**
     * @return a new instance of the model's Java class, made by its public no-argument constructor
     * @throws IllegalArgumentException if there is no such class or constructor
     */
    public Object newInstance(Model model) {
        try {
            return getJavaClass(model).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot make an instance of " + model.getId(), e);
        }
    }

    /**
     * @return the structure member's value in the bean, read by its getter (null if it has none);
     * a map, such as the object of a filtered bean value, holds the members by name
     */
    public Object getMember(StructureModel structure, Object bean, CharSequence name) {
        if (bean instanceof Map) {
            return ((Map<?, ?>) bean).get(name.toString());
        }
        Invoker getter = CLASS_INFO.newClassInfo(bean.getClass()).getGetter(javaName(structure, name));
        return getter == null ? null : getter.invoke(bean);
    }

    /**
     * Sets the structure member in the bean by its setter; a member without a setter is skipped.
     */
    public void setMember(StructureModel structure, Object bean, CharSequence name, Object value) {
        Invoker setter = CLASS_INFO.newClassInfo(bean.getClass()).getSetter(javaName(structure, name));
        if (setter != null) {
            setter.invoke(bean, value);
        }
    }

    /**
     * @return the member's name in its Java class: its {@link JavaNameTraits} name, or the member name
     */
    static String javaName(StructureModel structure, CharSequence name) {
        JavaNameTraits traits = structure.getMemberModel(name).getTraits(JavaNameTraits.class);
        return traits == null ? name.toString() : traits.getName();
    }

    private static Class<?> getJavaClass(Model model) {
        JavaTraits traits = model.getTraits(JavaTraits.class);
        if (traits == null) {
            throw new IllegalArgumentException("No Java class for " + model.getId());
        }
        try {
            return Class.forName(traits.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
