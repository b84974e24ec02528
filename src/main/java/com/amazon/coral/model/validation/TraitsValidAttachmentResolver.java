package com.amazon.coral.model.validation;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.Traits;

import java.util.Collection;

/**
 * Determines which {@link Model} types a given {@link Traits} class can be attached to.
 */
interface TraitsValidAttachmentResolver {

    Collection<Class<? extends Model>> resolveValidModelAttachments(Class<? extends Traits> traitClass);
}
