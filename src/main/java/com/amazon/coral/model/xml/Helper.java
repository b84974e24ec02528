/*
 * Builds Model.Id values from id strings. One form nests a name under a parent id with '$'. The
 * other parses "#", "ns#name", "prefix$name" or a plain name against the root's assembly
 * attribute, rejecting ids that end in '#' or '$'.
 */
package com.amazon.coral.model.xml;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndexFactoryException;

class Helper {
    static Model.Id createId(final Definition d, final Model.Id parent, final String name) {
        final String source = d.getSource();
        // A parent with namespace "A#" and name "S", given "m", yields "m" in namespace "A#S$".
        return new Model.Id(name, parent.getNamespace() + parent.getName() + '$', source);
    }

    static Model.Id createId(final Definition root, final Definition d, final String name) {
        String namespace = root.getAttribute("assembly") + "#";
        final String source = d.getSource();

        String n;

        // "#" alone names the assembly itself, with "#" as its namespace.
        if ("#".equals(name)) {
            // creating the reference to an assembly.
            return new Model.Id(root.getAttribute("assembly"), "#", source);
        }
        // i is the index just past the first '$', or 0 when there is none. A trailing '$' makes i
        // equal the length.
        int i = name.indexOf('$') + 1;

        if (i == name.length()) {
            throw new ModelIndexFactoryException(name + " is a malformed id");
        }

        if (i != 0) {
            // Possible qualified id.

            n = name.substring(i);
            final String p = name.substring(0, i);
            i = p.indexOf('#') + 1;

            if (i == p.length()) {
                throw new ModelIndexFactoryException(name + " is a malformed id");
            }

            // With assembly "A", "S$m" gives namespace "A#S$", while "B#S$m" keeps "B#S$".
            if (i == 0) {
                // Since we could not locate "#", it was an unqualified Id.
                namespace = namespace + p;
            } else {
                namespace = p;
            }

            return new Model.Id(n, namespace, source);
        }

        // mirror the above code for '#'.
        i = name.indexOf('#') + 1;

        if (i == name.length()) {
            throw new ModelIndexFactoryException(name + " is a malformed id");
        }

        // "B#x" gives namespace "B#" and name "x". A plain "x" gives namespace "A#" for assembly
        // "A".
        if (i != 0) {
            // Possible qualified id.
            namespace = name.substring(0, i);
            n = name.substring(i);
        } else {
            n = name;
        }

        return new Model.Id(n, namespace, source);
    }
}
