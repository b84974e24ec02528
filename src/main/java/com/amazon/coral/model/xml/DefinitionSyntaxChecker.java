/*
 * Checks the shape of a parsed definition tree before any model is built. check requires a root
 * named definition that carries exactly assembly and version attributes, with version "1.0". It
 * then walks the root's children by element name, checking each one's attributes and, for list,
 * map, operation, service and structure, the nested elements and their counts. Element and
 * attribute names compare without regard to case. A failure throws ModelIndexFactoryException with
 * the element's source, so checking stops at the first problem. Children whose names are not
 * listed here pass without any check.
 */
package com.amazon.coral.model.xml;

import com.amazon.coral.model.ModelIndexFactoryException;

import java.util.List;

class DefinitionSyntaxChecker {
    private static boolean equal(final String a, final String b) {
        return String.CASE_INSENSITIVE_ORDER.compare(a, b) == 0;
    }

    /**
     * The attrs list is both the required set and the only allowed set. For example, with attrs
     * {name}, an element carrying name and encoding fails on 'encoding', and an element with no
     * attributes fails with Expected 'name'.
     */
    public static void checkAttributes(final Definition d, final String... attrs) {
        // expAttrs[i] records whether attrs[i] was seen on the element.
        final boolean[] expAttrs = new boolean[attrs.length];

        for (String key : d.getAttributes()) {
            // comments and namespace declarations are always allowed but
            // never stand in for an expected attribute
            if ("comment".equals(key) || "xmlns".equals(key) || key.startsWith("xmlns:")) {
                continue;
            }

            boolean fnd = false;

            // for each of the expected attributes provided, if any attribute
            // actually contained in the definition matches one of the expected
            // attributes, we record that the expected attribute has been found.

            // if none of the defined expected attributes match the key allowed
            // within the current definition, it is sent over the wrong type of
            // definition, an exception is thrown and no further validation
            // of the current definition is done -- fail-fast behavior: fail
            // on the first error
            for (int i = 0; i < expAttrs.length; i++) {
                // Search for the keys in provided attributes.
                if (equal(attrs[i], key)) {
                    // Only the first matching entry is marked, so a name listed twice in attrs
                    // leaves its second slot false and always fails the final pass.
                    expAttrs[i] = true;
                    fnd = true;
                    break;
                }
            }

            if (! fnd) {
                throw new ModelIndexFactoryException("Unsupported attribute '" + key + "'  @" + d.getSource());
            }
        }

        // This pass runs only after every present attribute was accepted, so an unsupported
        // attribute is reported before a missing one.
        for (int i = 0; i < expAttrs.length; i++) {
            if (! expAttrs[i]) {
                throw new ModelIndexFactoryException("Expected '" + attrs[i] + "' attribute @" + d.getSource());
            }
        }
    }

    /**
     * Same as the checkAttributes(...) above except we also permit the optional
     * attributes provided.
     * @param d the {@link Definition} whose attributes we want to validate
     * @param required the attributes we want to verify are present in the {@link Definition}
     * @param optional the attributes we don't mind seeing no matter how far they deviate from
     * the allowed attribute list
     */
    private void checkAttributes(final Definition d, final List<String> required, final List<String> optional) {

        final boolean[] expAttrs = new boolean[required.size()];

        for (String key : d.getAttributes()) {
            boolean fnd = false;

            // Search for the keys in provided attributes.
            for (int i = 0; i < expAttrs.length; i++) {
                if (equal(required.get(i), key) || "comment".equals(key)) {
                    expAttrs[i] = true;
                    fnd = true;
                    break;
                }
            }
            if (optional.contains(key)) {
                fnd = true;
            }
            if (! fnd) {
                throw new ModelIndexFactoryException("Unsupported attribute '" + key + "'  @" + d.getSource());
            }
        }

        for (int i = 0; i < expAttrs.length; i++) {
            if (! expAttrs[i]) {
                throw new ModelIndexFactoryException("Expected '" + required.get(i) + "' attribute @" + d.getSource());
            }
        }
    }

    public void check(final Definition d) {
        final String name = d.getName();

        if (equal("definition", name)) {
            checkModel(d);
        } else {
            throw new ModelIndexFactoryException(
                    "Expected 'definition' element @" + d.getSource() + " found '" + d.getName() + "'");
        }
    }

    private void checkModel(final Definition d) {
        // Any attribute besides assembly, version, comment or namespace declarations is rejected.
        checkAttributes(d, "assembly", "version");

        // The comparison is exact and case-sensitive, so "1.00" or "1.0 " is rejected.
        if (!d.getAttribute("version").equals("1.0")) {
            throw new ModelIndexFactoryException(
                    "Only assembly version 1.0 is supported, found "
                    + d.getAttribute("version") + " @" + d.getSource());
        }

        for (final Definition child : d.getChildren()) {
            final String name = child.getName();

            if (equal("byte", name)) {
                checkAttributes(child, "name");
            } else if (equal("blob", name)) {
                checkAttributes(child, "name");
            } else if (equal("bigdecimal", name)) {
                checkAttributes(child, "name");
            } else if (equal("biginteger", name)) {
                checkAttributes(child, "name");
            } else if (equal("boolean", name)) {
                checkAttributes(child, "name");
            } else if (equal("character", name)) {
                checkAttributes(child, "name");
            } else if (equal("timestamp", name)) {
                checkAttributes(child, "name");
            } else if (equal("double", name)) {
                checkAttributes(child, "name");
            } else if (equal("envelope", name)) {
                checkAttributes(child, "name");
            } else if (equal("float", name)) {
                checkAttributes(child, "name");
            } else if (equal("long", name)) {
                checkAttributes(child, "name");
            } else if (equal("integer", name)) {
                checkAttributes(child, "name");
            } else if (equal("void", name)) {
                checkAttributes(child, "name");
            } else if (equal("short", name)) {
                checkAttributes(child, "name");
            } else if (equal("string", name)) {
                // Tries name alone first, then retries with name and encoding. Both sets are
                // exact, so only these two shapes pass. For a string with only encoding, the
                // retry's error, Expected 'name', is the one reported.
                try {
                    checkAttributes(child, "name");
                } catch (ModelIndexFactoryException e) {
                    checkAttributes(child, "name", "encoding");
                }
            } else if (equal("structure", name)) {
                checkStructureModel(child);
            } else if (equal("map", name)) {
                checkMapModel(child);
            } else if (equal("list", name)) {
                checkListModel(child);
            } else if (equal("reference", name)) {
                // reference needs both name and target.
                checkAttributes(child, "name", "target");
            } else if (equal("operation", name)) {
                checkOperationModel(child);
            } else if (equal("service", name)) {
                checkServiceModel(child);
            }
        }
    }

    /**
     * A list takes exactly one member child, and that child carries only target.
     */
    private void checkListModel(final Definition d) {
        checkAttributes(d, "name");
        int count = 0;

        for (Definition child : d.getChildren()) {
            final String name = child.getName();
            if (!equal("member", name)) {
                throw new ModelIndexFactoryException(
                        "Expected 'member' element @" + child.getSource()
                        + " found '" + name + "'");
            }
            count++;
            checkAttributes(child, "target");
        }

        // Zero or several members fail here, for example "found 2". Attribute errors in a member
        // are thrown earlier, inside the loop.
        if (count != 1) {
            throw new ModelIndexFactoryException(
                "Expected one 'member' element @" + d.getSource() + " found " + count);
        }
    }

    /**
     * input and output may each appear at most once, error any number of times, and each child
     * carries only target. The counts are checked after the loop, so a child's attribute error is
     * reported first.
     */
    private void checkOperationModel(final Definition d) {
        checkAttributes(d, "name");
        int input = 0;
        int output = 0;

        for (Definition child : d.getChildren()) {
            final String name = child.getName();
            if (equal("input", name)) {
                // There can be at most one input
                input++;
                checkAttributes(child, "target");
            } else if (equal("output", name)) {
                // There can be at most one output
                output++;
                checkAttributes(child, "target");
            } else if (equal("error", name)) {
                checkAttributes(child, "target");
            } else {
                throw new ModelIndexFactoryException(
                        "Expected 'input', 'output' or 'error' element @" + d.getSource()
                        + " found '" + name + "'");
            }
        }

        if (input > 1) {
            throw new ModelIndexFactoryException("Expected zero or one 'input' elements @" + d.getSource());
        }

        if (output > 1) {
            throw new ModelIndexFactoryException("Expected zero or one 'output' elements @" + d.getSource());
        }
    }

    /**
     * A service may have no operations. Every child must be an operation carrying only target.
     */
    private void checkServiceModel(final Definition d) {
        checkAttributes(d, "name");

        for (Definition child : d.getChildren()) {
            final String name = child.getName();

            if (!equal("operation", name)) {
                throw new ModelIndexFactoryException(
                        "Expected 'operation' element @" + d.getSource() + " found '" + name + "'");
            }
            checkAttributes(child, "target");
        }
    }

    /**
     * A map needs exactly one key and one value child, in any order.
     */
    private void checkMapModel(final Definition d) {
        checkAttributes(d, "name");
        int key = 0;
        int value = 0;

        for (Definition child : d.getChildren()) {
            final String name = child.getName();

            if (equal("key", name)) {
                key++;
            } else if (equal("value", name)) {
                value++;
            } else {
                throw new ModelIndexFactoryException(
                        "Expected 'key' or 'value' element @" + child.getSource() + " found '" + name + "'");
            }
            // Reached only for key and value children, because any other name has already thrown.
            checkAttributes(child, "target");
        }

        if (key != 1) {
            throw new ModelIndexFactoryException(
                "Expected one 'key' element @" + d.getSource() + " found " + key);
        }

        if (value != 1) {
            throw new ModelIndexFactoryException(
                "Expected one 'value' element @" + d.getSource() + " found " + value);
        }
    }

    /**
     * Accepts exactly one of four attribute sets: {name, isa, abstract}, {name, isa}, {name,
     * abstract} or {name}. For name plus isa, the first attempt fails on the missing abstract and
     * the second passes. When none fits, the exception that escapes comes from the name-only
     * check.
     */
    private void checkStructureModel(final Definition d) {
        try {
            checkAttributes(d, "name", "isa", "abstract");
        } catch (final ModelIndexFactoryException failure1) {
            try {
                checkAttributes(d, "name", "isa");
            } catch (final ModelIndexFactoryException failure2) {
                try {
                    checkAttributes(d, "name", "abstract");
                } catch (final ModelIndexFactoryException failure3) {
                    checkAttributes(d, "name");
                }
            }
        }

        for (Definition child : d.getChildren()) {
            final String name = child.getName();
            if (!equal("member", name)) {
                throw new ModelIndexFactoryException(
                        "Expected 'member' element @" + child.getSource() +
                        " found '" + name + "'");
            }

            // Each member needs both name and target.
            checkAttributes(child, "name", "target");
        }
    }
}
