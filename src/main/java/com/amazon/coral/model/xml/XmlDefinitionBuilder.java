/*
 * Builds a tree of definition nodes from streamed parser callbacks. Each element start creates a
 * node under the currently open node, or as the root when none is open. Attributes and text go to
 * that open node. Element end checks the tag against a stack and moves back to the parent. An XML
 * comment is held until the next element starts and is stored on it as a "comment" attribute.
 * Callbacks must arrive properly nested, and attributes and text need an open element.
 */
package com.amazon.coral.model.xml;

import com.amazon.coral.model.ModelIndexFactoryException;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * This class will be used in order to create a {@link Definition} from a {@link XmlModelParser}, by using the
 * {@link XmlModelParser.Listener} interface.
 */
class XmlDefinitionBuilder implements XmlModelParser.Listener {

    private int depth = 0;
    /**
     * Pending comment text for the next element; null when there is none.
     */
    private String comment = null;

    private DefinitionImpl root;

    /**
     * Currently open node; null before the first element and again after the root closes.
     */
    private DefinitionImpl last;
    private Stack<XmlModelParser.ElementInfo> tagStack = new Stack<>();

    /**
     * Returns the node created while no element was open, or null if no element has begun.
     */
    public Definition getDefinition() {
        return this.root;
    }

    @Override
    public void onElementBegin(final XmlModelParser.ElementInfo tag) {
        this.tagStack.push(tag);

        StringBuilder source = new StringBuilder();
        // The source is the tag source followed by Y then X in brackets, e.g. "a.xml [3,7]" for Y
        // 3 and X 7.
        source.append(tag.getSource()).append(" [").append(tag.getY()).append(",").append(tag.getX()).append("]");
        // Names are lowercased, so <Structure> and <structure> produce the same name.
        DefinitionImpl def = new DefinitionImpl(tag.getName().toLowerCase(), source.toString());
        if (this.last != null) {
            // Children start as the shared immutable empty list; this identity check swaps in a
            // mutable list on the first child.
            if (this.last.children == Collections.EMPTY_LIST) {
                this.last.children = new LinkedList<>();
            }
            this.last.children.add(def);
        } else {
            this.root = def;
        }
        // Set current node's parent to the last node.
        def.parent = this.last;
        this.last = def;
        if (this.comment != null) {
            // The pending comment is stored before the attributes arrive, so an explicit "comment"
            // attribute on the element overwrites it.
            this.last.attributes.put("comment", this.comment);
        }
        // Cleared so that a comment applies only to the very next element.
        this.comment = null;
        this.depth++;
    }

    @Override
    public void onAttribute(final XmlModelParser.AttributeInfo attr) {
        String key = attr.getName();
        String val = attr.getValue();
        this.last.attributes.put(key, val);
    }

    @Override
    public void onComment(final XmlModelParser.TextInfo tag) {
        // Comments that appear before the first element are dropped.
        if (this.last == null) {
            return;
        }
        StringBuilder source = new StringBuilder();
        source.append(tag.getSource()).append(" [").append(tag.getX()).
                append(",").append(tag.getY()).
                append("]");
        // A later comment before the same element replaces an earlier one.
        this.comment = tag.getText().toString();
    }

    @Override
    public void onText(final XmlModelParser.TextInfo text) {
        this.last.text.append(text.getText());
    }

    @Override
    public void onElementEnd(final XmlModelParser.ElementInfo tag) {
        XmlModelParser.ElementInfo popedTag = this.tagStack.pop();
        // This is an identity comparison, so the parser must pass the same ElementInfo object to
        // begin and end.
        if (popedTag != tag) {
            throw new ModelIndexFactoryException(
                    "Check your syntax, looks like a tag was left unclosed " +
                            popedTag.getName()
            );
        }
        this.depth--;
        this.last = this.last.parent;
    }

    static class DefinitionImpl implements Definition {

        private final String name;
        private final String source;
        private final HashMap<String, String> attributes = new HashMap<>();
        private final StringBuilder text = new StringBuilder();
        private List<Definition> children = Collections.emptyList();
        DefinitionImpl parent;

        DefinitionImpl(final String name, final String source) {
            this.name = name;
            this.source = source;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getSource() {
            return source;
        }

        @Override
        public String getText() {
            return text.toString();
        }

        @Override
        public String getAttribute(final String name) {
            return attributes.get(name);
        }

        /**
         * For a missing "name" on a structure element, the message reads: Missing "name" attribute
         * in "structure" element at: a.xml [3,7].
         */
        @Override
        public String expectAttribute(final String name) {
            String attribute = getAttribute(name);
            if (attribute == null) {
                String errorMessage = String.format(
                        "Missing \"%s\" attribute in \"%s\" element at: %s",
                        name,
                        getName(),
                        getSource()
                );
                throw new ModelIndexFactoryException(errorMessage);
            }
            return attribute;
        }

        @Override
        public Iterable<String> getAttributes() {
            // Keys are unique, so a repeated attribute name appears once and keeps only its last
            // value.
            return this.attributes.keySet();
        }

        @Override
        public Iterable<Definition> getChildren() {
            return this.children;
        }

        @Override
        public String toString() {
            return this.name + " " + this.attributes + " " + this.source;
        }
    }


}
