package com.amazon.coral.model;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * A model: a typed, identified description of a shape, with the traits attached to it.
 */
public interface Model extends Serializable {

    Id getId();

    /**
     * @return the model interface this model implements, e.g. {@code ListModel.class}
     */
    Class<? extends Model> getModelType();

    /**
     * @return the traits stored under the given type, null if absent
     */
    <TRAITS extends Traits> TRAITS getTraits(Class<TRAITS> type);

    Map<Class<? extends Traits>, Traits> getAllTraits();

    void accept(ModelVisitor visitor);

    void accept(TraitsVisitor visitor);

    /**
     * The id of a model: a name within a namespace ({@code "asm#"} for shapes, {@code "asm#Struct$"}
     * for members). The source only tells where the id was read and takes no part in equality.
     */
    public static final class Id implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * The id of no model: no parent, target, input or output.
         */
        public static final Id NONE = new Id("", "");

        private final String name;
        private final String namespace;
        private final CharSequence source;

        public Id(String name, String namespace) {
            this(name, namespace, null);
        }

        public Id(String name, String namespace, CharSequence source) {
            this.name = name;
            this.namespace = namespace;
            this.source = source;
        }

        public String getName() {
            return name;
        }

        public String getNamespace() {
            return namespace;
        }

        public CharSequence getSource() {
            return source;
        }

        /**
         * @return the namespace followed by the name
         */
        public CharSequence getId() {
            return namespace + name;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Id)) {
                return false;
            }
            Id other = (Id) o;
            return Objects.equals(name, other.name) && Objects.equals(namespace, other.namespace);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, namespace);
        }

        @Override
        public String toString() {
            return namespace + name;
        }

        private Object readResolve() {
            return NONE.equals(this) ? NONE : this;
        }
    }
}
