/*
 * Wraps another ModelIndexFactory so that each new index is passed to a fixed list of validators
 * before it is returned. The validators run in array order through index.accept. The first
 * exception propagates out of newModelIndex, and the later validators do not run.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.ModelIndexFactory;
import com.amazon.coral.model.ModelVisitor;

public class ModelValidatingModelIndexFactory implements ModelIndexFactory {

    private ModelIndexFactory factory;

    public ModelValidatingModelIndexFactory(final ModelIndexFactory f) {
        if (f == null) {
            throw new IllegalArgumentException();
        }
        factory = f;
    }

    @Override
    public ModelIndex newModelIndex() {
        final ModelIndex index = factory.newModelIndex();
        // Every validator is built against this same index, and the array order decides which
        // error a model with several faults reports.
        final ModelVisitor[] validators = {
            new NoIncompleteTargetsValidator(index),
            new ParentExistsValidator(index),
            new NoSelfInheritanceValidator(),
            new NoCircularInheritanceValidator(index),
            new NoDupMemberInheritanceValidator(index),
            new NoIncorrectReferencesValidator(index),
            new OperationsValidator(index),
            new OrphanOperationsValidator(index),
            new MapKeyTypeValidator(index),
            new MemberReferenceValidator(index),
            new CodigoMigrationValidator(),
            new CodigoComplianceValidator(index),
        };

        for (ModelVisitor validator : validators) {
            index.accept(validator);
        }
        return index;
    }
}
