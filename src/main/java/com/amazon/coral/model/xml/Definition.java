package com.amazon.coral.model.xml;

/**
 * An abstract syntax tree used to define models parsed from the XML format.
 * The XML format is parsed using XML-parser specific code which then emits this
 * data structure and passes it to the model builder.
 */
public interface Definition {
    /**
     * Returns the element's name.
     *
     * @return the element's name.
     */
    String getName();

    /**
     * Returns the text value of the element, or null if there is no text.
     *
     * @return the text value of the element, or null if there is no text.
     */
    String getText();

    /**
     * Returns the source info for the element.
     *
     * @return the source info for the element.
     */
    String getSource();

    /**
     * Returns an attribute value by name, or null if absent.
     *
     * @param name  the name for the attribute to retrieve.
     * @return the attribute value or null.
     */
    String getAttribute(String name);

    /**
     * Returns an attribute value by name, and throws an exception if absent.
     *
     * @param name  the name for the expected attribute.
     * @return the attribute value.
     * @throws ModelIndexFactoryException if the attribute is absent.
     */
    String expectAttribute(String name);

    /**
     * The list of attributes of the
     * current element -- attributes include the xmlns attribute if specified.
     *
     * @return the attribute names. Will not be null.
     */
    Iterable<String> getAttributes();

    /**
     * Returns the children of this element -- nested elements are listed as
     * children.
     *
     * @return The list of children in this element.  Will not be null.
     */
    Iterable<Definition> getChildren();
}
