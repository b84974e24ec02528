/*
 * Wraps another index factory and, once that factory has built an index, runs trait validators
 * over it. newModelIndex walks every model's traits; for each trait class annotated with
 * UseTraitValidator it builds the named validator through getTraitValidator and has the index
 * accept it. A set of validator classes makes each validator class run at most once per index,
 * even when several trait classes name it. Every validator built in one call is handed the same
 * ReferenceModelIndex, which wraps the index being returned.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.ModelIndexFactory;
import com.amazon.coral.model.ModelVisitor;
import com.amazon.coral.model.Traits;
import com.amazon.coral.model.UseTraitValidator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

/**
 * Runs, over another factory's index, the validator that each trait class present in it names with
 * {@link UseTraitValidator}; each validator class runs once.
 */
public class TraitsValidatingModelIndexFactory implements ModelIndexFactory, TraitsValidatorProvider {

    private final ModelIndexFactory factory;

    /**
     * A null factory is rejected here, so newModelIndex never has to check it.
     */
    public TraitsValidatingModelIndexFactory(final ModelIndexFactory factory) {
        if (factory == null) {
            throw new IllegalArgumentException();
        }
        this.factory = factory;
    }

    @Override
    public ModelIndex newModelIndex() {
        final ModelIndex index = factory.newModelIndex();
        final ReferenceModelIndex referenceIndex = new ReferenceModelIndex(index);
        final Set<Class<? extends ModelVisitor>> done = new HashSet<>();
        for (final Model.Id id : index.getModels()) {
            for (final Class<? extends Traits> traitsType : index.getModel(id).getAllTraits().keySet()) {
                // hasValidatorFor must come first, because without the annotation getAnnotation
                // would yield null; the short-circuit keeps value() from being called on it.
                // done.add returns false for a validator class already run, so if trait classes A
                // and B both name V, V runs once.
                if (hasValidatorFor(traitsType)
                        && done.add(traitsType.getAnnotation(UseTraitValidator.class).value())) {
                    index.accept(getTraitValidator(referenceIndex, traitsType));
                }
            }
        }
        return index;
    }

    @Override
    public boolean hasValidatorFor(final Class<? extends Traits> traitsType) {
        return traitsType.isAnnotationPresent(UseTraitValidator.class);
    }

    /**
     * Builds the validator with the constructor it has: (ReferenceModelIndex), (ModelIndex) or ().
     */
    @Override
    public ModelVisitor getTraitValidator(final ReferenceModelIndex modelIndex,
            final Class<? extends Traits> traitsType) {
        final Class<? extends ModelVisitor> type = traitsType.getAnnotation(UseTraitValidator.class).value();
        try {
            // The one-argument forms are tried in this order, and the same modelIndex is passed to
            // whichever constructor is found.
            for (final Class<?> parameter : new Class<?>[] { ReferenceModelIndex.class, ModelIndex.class }) {
                try {
                    final Constructor<? extends ModelVisitor> c = type.getDeclaredConstructor(parameter);
                    // setAccessible lets validators with non-public classes or constructors be
                    // built.
                    c.setAccessible(true);
                    return c.newInstance(modelIndex);
                } catch (NoSuchMethodException e) {
                    // try the next form
                }
            }
            // This is reached only when neither one-argument constructor exists; if no no-argument
            // constructor exists either, the NoSuchMethodException ends as an
            // IllegalStateException below.
            final Constructor<? extends ModelVisitor> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (InvocationTargetException e) {
            // A runtime exception thrown by the validator's constructor is rethrown unchanged, so
            // callers see its own type; checked exceptions and errors are wrapped instead.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException("Cannot create " + type.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }
}
