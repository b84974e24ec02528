/*
 * String constants naming the classes and fields of ODM messages inside Codigo datagrams. The
 * datagram helper matches the wrapper class name against a message's "*className*" field and
 * writes it back when rebuilding a wrapper, and the "document" key names the wrapper field whose
 * map becomes the Ion payload.
 */
package com.amazon.coral.service;

/**
 * This class is a collection of constants.
 */
public class OrderingConstant {

    public static final String odmDocumentWrapperClassName = "OrderDocumentCodigo.DocumentWrapper";
    /**
     * The wrapper name followed by java.lang.Object, the same two-entry order the datagram helper
     * builds for a rebuilt wrapper's hierarchy.
     */
    public static final String[] odmDocumentWrapperClassHierarchy = {odmDocumentWrapperClassName, "java.lang.Object"};
    public static final String odmDocument = "document";
    public static final String odmEntity = "entity";
    public static final String odmMetaData = "metaData";
    public static final String odmEntityType = "type";
    public static final String odmAspect = "aspect";
    public static final String odmBinding = "binding";
    public static final String odmData = "data";
    public static final String odmDocumentClassName = "ordering.document.Document";
    public static final String odmMetaDataClassName = "ordering.document.MetaData";
    public static final String odmEntityClassName = "ordering.document.Entity";
    public static final String odmEntityTypeClassName = "ordering.document.EntityType";
    public static final String odmAspectClassName = "ordering.document.Aspect";
    public static final String odmBindingClassName = "ordering.document.Binding";
}
