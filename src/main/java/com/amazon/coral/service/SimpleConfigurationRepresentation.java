package com.amazon.coral.service;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Return structure for {@link ChainComponent#describe()}, as well as any internal {@code describe()} methods.
 * <p>
 * May be instantiated using the {@link #builder} or using the {@link #of(Class, Type)} static
 * factory method calls with the attached Class and Type values.
 * <p>
 * Also includes a {@code toString()} to return the entire recursive structure as indented text.
 */
public final class SimpleConfigurationRepresentation {

    /**
     * Required String length maximum for the className prefix.
     */
    private static final int ONE_KB = 1024;

    /**
     * Required String size maximum for the JSON string to be deserialized.
     */
    private static final int ONE_MB = ONE_KB * 1024;

    /**
     * Contract: Fully qualified class name.
     */
    private final String className;

    /**
     * Contract: General classification of the functionality of this component.
     */
    private final String type;

    /**
     * Contract: Direct descendants in the chain that are called by this component.
     */
    private final List<SimpleConfigurationRepresentation> children;

    /**
     * build() stores these as name() strings, and fromJsonObject parses them back with valueOf, so
     * renaming a constant breaks previously serialized JSON.
     */
    public enum Type {
        DefaultOrchestrator,
        DelegatingOrchestrator,
        HandlingOrchestrator,
        DefaultChainComponent,
        SingleDelegatingHandler,
        MultiDelegatingHandler,
        ChoiceDelegatingHandler,
        TerminalHandler;
    }

    /**
     * Do not publicly construct directly. Use the builder, or {@link #of(Class, Type)} or
     * {@link #of(Class, Type, SimpleConfigurationRepresentation)}, as needed.
     *
     * @param className The fully qualified class name of the instance being represented.
     * @param type The general classification type for this representation
     * @param children Any children that may be reached from this node
     */
    private SimpleConfigurationRepresentation(
        final String className, final String type, final List<SimpleConfigurationRepresentation> children) {
        this.className = className;
        this.type = type;
        this.children = children;
    }

    public String getClassName() {
        return className;
    }

    public String getType() {
        return type;
    }

    /**
     * This is the unmodifiable list from build(), so callers cannot add children through it.
     */
    public List<SimpleConfigurationRepresentation> getChildren() {
        return children;
    }

    /**
     * Builder for {@link SimpleConfigurationRepresentation} objects.
     */
    public static class Builder {

        private String className;

        private SimpleConfigurationRepresentation.Type type;

        /**
         * Defaults to an empty list, so a leaf such as a TerminalHandler need not set children.
         */
        private List<SimpleConfigurationRepresentation> children = Collections.emptyList();

        public SimpleConfigurationRepresentation.Builder className(final String className) {
            this.className = className;
            return this;
        }

        public SimpleConfigurationRepresentation.Builder type(final SimpleConfigurationRepresentation.Type type) {
            this.type = type;
            return this;
        }

        public SimpleConfigurationRepresentation.Builder children(
            final List<SimpleConfigurationRepresentation> children) {
            this.children = children;
            return this;
        }

        /**
         * Builds the entire tree. Validates all required values to ensure that the structure will be complete
         * and syntactically valid. Includes a quick sanity check to validate generic structure requirements
         * based on the provided Type.
         * <p>
         * The children are stored as an unmodifiable list.
         *
         * @return Constructed {@link SimpleConfigurationRepresentation} with the supplied initial values.
         */
        public SimpleConfigurationRepresentation build() {

            if (className == null) {
                throw new NullPointerException("Non null class name required.");
            }

            // Caps className at 1024 chars before the per-character scan.
            if (className.length()
                > ONE_KB) {
                throw new IllegalArgumentException("className too large");
            }

            // Accepts only Java identifier characters and '.'. Nested names such as Outer$Inner
            // pass, but array class names containing '[' or ';' are rejected. An empty name passes
            // this check.
            if (!className.chars().allMatch(ch -> Character.isJavaIdentifierPart(ch) || ch == '.')) {
                throw new IllegalArgumentException("Illegal characters in className");
            }

            if (type == null) {
                throw new NullPointerException("Non null type required.");
            }

            // Allow for 0 length arrays if immutable structure.
            if (children == null) {
                throw new NullPointerException("Non null children required.");
            }

            // Validate children are not null. Each child was already validated when it was built.
            for (final SimpleConfigurationRepresentation child : children) {
                if (child == null) {
                    throw new NullPointerException("Non null members of children required.");
                }
            }

            // A TerminalHandler must be a leaf.
            if (type == SimpleConfigurationRepresentation.Type.TerminalHandler && children.size() != 0) {
                throw new IllegalArgumentException("TerminalHandlers should have no children");
            }

            // These three types need exactly one child. Every other type accepts any count,
            // including zero.
            if ((type == SimpleConfigurationRepresentation.Type.DelegatingOrchestrator
                || type == SimpleConfigurationRepresentation.Type.HandlingOrchestrator
                || type == SimpleConfigurationRepresentation.Type.SingleDelegatingHandler)
                && children.size() != 1) {
                throw new IllegalArgumentException(String.format("%s should delegate to exactly 1 child",
                    type.toString()));
            }

            // The enum is stored as its name() string. unmodifiableList is a view, not a copy, so
            // the list given to the builder must not change after build.
            return new SimpleConfigurationRepresentation(className, type.name(), Collections.unmodifiableList(
                children));
        }
    }

    /**
     * Factory method supporting fluent builder style usage.
     *
     * @return new builder to construct fully validated {@link SimpleConfigurationRepresentation}.
     */
    public static SimpleConfigurationRepresentation.Builder builder() {
        return new SimpleConfigurationRepresentation.Builder();
    }

    public static SimpleConfigurationRepresentation ofDelegatingOrchestrator(final Class<?> clazz,
        final SimpleConfigurationRepresentation child) {
        // Wraps the child in a singleton list. A null child is rejected by build() with
        // NullPointerException.
        return new SimpleConfigurationRepresentation.Builder().className(clazz.getName()).type(
            SimpleConfigurationRepresentation.Type.DelegatingOrchestrator).children(
            Collections.singletonList(child)).build();
    }

    public static SimpleConfigurationRepresentation ofHandlingOrchestrator(final Class<?> clazz,
        final SimpleConfigurationRepresentation child) {
        return new SimpleConfigurationRepresentation.Builder().className(clazz.getName()).type(
            SimpleConfigurationRepresentation.Type.HandlingOrchestrator).children(
            Collections.singletonList(child)).build();
    }

    /**
     * Relies on the builder's empty default children.
     */
    public static SimpleConfigurationRepresentation ofTerminalHandler(final Class<?> clazz) {
        return new SimpleConfigurationRepresentation.Builder().className(clazz.getName()).type(
            SimpleConfigurationRepresentation.Type.TerminalHandler).build();
    }

    public static SimpleConfigurationRepresentation ofSingleDelegatingHandler(final Class<?> clazz,
        final SimpleConfigurationRepresentation child) {
        return new SimpleConfigurationRepresentation.Builder().className(clazz.getName()).type(
            SimpleConfigurationRepresentation.Type.SingleDelegatingHandler).children(
            Collections.singletonList(child)).build();
    }

    public static SimpleConfigurationRepresentation of(final Class<?> clazz,
        final SimpleConfigurationRepresentation.Type type) {
        // Passes no children, so DelegatingOrchestrator, HandlingOrchestrator and
        // SingleDelegatingHandler fail build() here; use the overload that takes a child.
        return new SimpleConfigurationRepresentation.Builder().className(
            clazz.getName()).type(type).build();
    }

    /**
     * Passes exactly one child, so a TerminalHandler fails build() here.
     */
    public static SimpleConfigurationRepresentation of(final Class<?> clazz, final SimpleConfigurationRepresentation.Type type,
        final SimpleConfigurationRepresentation child) {
        return new SimpleConfigurationRepresentation.Builder().className(
            clazz.getName()).type(type).children(Collections.singletonList(child)).build();
    }

    private String prettyPrint(final int level) {
        final StringBuilder sb = new StringBuilder();
        // Indents one tab per nesting level; each child prints on its own line at level + 1.
        sb.append(String.join("", Collections.nCopies(level, "\t")));
        // Object's toString, giving the class name plus the hex of the overridden hashCode.
        sb.append(super.toString());
        sb.append(", className: ");
        sb.append(className);
        sb.append(", type: ");
        sb.append(type);
        sb.append(", children: ");
        for (final SimpleConfigurationRepresentation child : children) {
            sb.append("\n");
            sb.append(child.prettyPrint(level + 1));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return prettyPrint(0);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final SimpleConfigurationRepresentation that = (SimpleConfigurationRepresentation)o;
        return className.equals(that.className) && type == that.type && children.equals(that.children);
    }

    @Override
    public int hashCode() {
        return Objects.hash(className, type, children);
    }

    /**
     * Recursively parses a JSON representation of a {@link SimpleConfigurationRepresentation}.
     *
     * @param jsonString JSON-serialized string
     * @return A constructed SimpleConfigurationRepresentation represented by the JSON string
     */
    public static SimpleConfigurationRepresentation fromJson(final String jsonString) {
        // Rejects input longer than 1024 * 1024 = 1,048,576 chars before parsing. A null string
        // skips this check.
        if (jsonString != null && jsonString.length() > ONE_MB) {
            throw new IllegalArgumentException("SimpleConfigurationRepresentation payload too large");
        }
        return fromJsonObject(new JSONObject(jsonString));
    }

    /**
     * Convert internal JSON object to {@link SimpleConfigurationRepresentation}.
     *
     * @param js JSON-serialized SimpleConfigurationRepresentation
     * @return Equivalent {@link SimpleConfigurationRepresentation} object.
     */
    static SimpleConfigurationRepresentation fromJsonObject(final JSONObject js) {
        // Type.valueOf rejects an unknown type name with IllegalArgumentException.
        final SimpleConfigurationRepresentation.Builder builder =
            builder().className(js.getString("className")).type(
                SimpleConfigurationRepresentation.Type.valueOf(js.getString("type")));
        final List<SimpleConfigurationRepresentation> children = new ArrayList<>();
        final JSONArray childrenArray = js.getJSONArray("children");
        // Each child is rebuilt through build(), so the same validation applies at every level of
        // the tree.
        for (int i = 0; i < childrenArray.length(); i ++) {
            children.add(fromJsonObject(childrenArray.getJSONObject(i)));
        }
        builder.children(children);
        return builder.build();
    }
}
