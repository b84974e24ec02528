package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;
import com.amazon.coral.model.validation.HttpHeadersTraitsValidator;

import java.util.Objects;

/**
 * The httpheaders trait, attached to reference models, with an optional header prefix.
 */
@Trait(name = "httpheaders", targets = ReferenceModel.class)
@UseTraitValidator(HttpHeadersTraitsValidator.class)
public class HttpHeadersTraits extends AbstractTraits {

    /**
     * May be null, meaning no prefix. Unlike the other HTTP traits it isn't passed through
     * nullToEmpty, so null and "" are distinct values.
     */
    private final String prefix;

    /**
     * Create an HttpHeadersTraits with no specified prefix.
     */
    public HttpHeadersTraits() {
        // Same as passing a null prefix.
        this(null);
    }

    /**
     * @param prefix
     *            The prefix of the newly created HttpHeadersTraits.
     */
    public HttpHeadersTraits(final String prefix) {
        this(HttpHeadersTraits.class, Model.Id.NONE, "", "N/A", prefix);
    }

    /**
     * @param type
     *            Interface type with which these traits are to be associated.
     * @param target
     *            The target {@link Model.Id} to which these traits are associated.
     * @param namespace
     *            The namespace of the trait model.
     * @param source
     *            A textual description of where the data originated.
     * @deprecated Use constructor which accepts prefix.
     */
    @Deprecated
    public HttpHeadersTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source) {
        // Same as the full constructor with a null prefix.
        this(type, target, namespace, source, null);
    }

    /**
     * @param type
     *            Interface type with which these traits are to be associated.
     * @param target
     *            The target {@link Model.Id} to which these traits are associated.
     * @param namespace
     *            The namespace of the trait model.
     * @param source
     *            A textual description of where the data originated.
     * @param prefix
     *            The prefix of the newly created HttpHeadersTraits.
     */
    @ValidTraitOr({@ValidTrait(requires = {}), @ValidTrait(requires = {"prefix"})})
    public HttpHeadersTraits(final Class<? extends Traits> type, final Model.Id target,
                             final String namespace, final String source,
                             @TraitProperty(name = "prefix") final String prefix) {
        super(type, target, namespace, source);
        // A null prefix is kept as it is. The getter is marked emitIfNull = false, so a null
        // prefix is left out of the emitted properties.
        this.prefix = prefix;
    }

    /**
     * Get the prefix to associate with all headers.
     * @return The prefix to associate with all headers.
     */
    @TraitProperty(name = "prefix", emitIfNull = false)
    public String getPrefix() { return prefix; }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Requires exactly the same class, unlike the instanceof checks in the sibling traits. An
        // instance of a subclass is never equal to one of this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        final HttpHeadersTraits that = (HttpHeadersTraits) o;
        // Objects.equals treats two null prefixes as equal.
        return Objects.equals(prefix, that.prefix);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals(), so equal objects hash alike. A null prefix adds 0,
        // giving 31 * super.hashCode().
        return 31 * super.hashCode() + (prefix != null ? prefix.hashCode() : 0);
    }
}
