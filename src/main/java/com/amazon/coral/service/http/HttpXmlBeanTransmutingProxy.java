/*
 * Parses the body into a DOM tree, then walks the model and the element tree together. read
 * recurses once for each structure member, list item and map entry. child and children look only
 * at an element's direct element children. Instances are made only through newInstance. The model
 * index resolves member targets, while the JavaTraitsIndex built from that same index creates the
 * beans and sets their members.
 */
package com.amazon.coral.service.http;

import com.amazon.coral.model.BlobModel;
import com.amazon.coral.model.JavaTraitsIndex;
import com.amazon.coral.model.ListModel;
import com.amazon.coral.model.MapModel;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.model.SimpleModel;
import com.amazon.coral.model.StructureModel;
import com.amazon.coral.model.XmlNameTraits;
import com.amazon.coral.model.reflect.DetectedModelIndexFactory;
import com.amazon.coral.service.AbstractTransmutingProxy;
import com.amazon.coral.service.BlobConversion;
import com.amazon.coral.transmute.SerializationException;
import com.amazon.coral.value.ByteValue;
import com.amazon.coral.value.Value;
import com.amazon.coral.value.bean.BeanValue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads an HTTP body of XML, as {@code BeanXmlTransmutingProxy} writes it, into a
 * {@link BeanValue} through the model: structure members are the child elements named by their
 * {@link XmlNameTraits} or member names (the root element's name is not checked), lists
 * {@code member} elements, maps {@code entry} elements; beans are made through their
 * {@code JavaTraits} classes. No model or no bytes give a null bean.
 */
public class HttpXmlBeanTransmutingProxy extends AbstractTransmutingProxy {
    private final ModelIndex index;
    /**
     * Derived from the model index in the constructor; it creates structure beans and sets their
     * members by name.
     */
    private final JavaTraitsIndex javaIndex;

    private HttpXmlBeanTransmutingProxy(final ModelIndex index) {
        this.index = index;
        this.javaIndex = JavaTraitsIndex.getCachedIndex(index);
    }

    /**
     * @return a proxy over the class path's model index
     */
    public static HttpXmlBeanTransmutingProxy newInstance() {
        return new HttpXmlBeanTransmutingProxy(new DetectedModelIndexFactory().newModelIndex());
    }

    @Override
    protected Value doTransmute(final ServiceModel service, final OperationModel operation, final Model model,
            final Value value) {
        // The value must be a ByteValue; other value types fail on this cast. A null or empty body
        // returns a null bean without parsing, so an empty message gives no parse error.
        final byte[] bytes = ((ByteValue) value).getBytes();
        if (model == null || bytes == null || bytes.length == 0) {
            return new BeanValue(null);
        }
        final Element root;
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With this feature on, any document that carries a DOCTYPE declaration fails with a
            // SAXException, which is reported below as "Not XML".
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes)).getDocumentElement();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            // Parser setup errors, malformed XML and read errors all surface as one
            // SerializationException, with the original cause kept.
            throw new SerializationException("Not XML", e);
        }
        return new BeanValue(read(model, root));
    }

    private Object read(final Model model, final Element element) {
        if (model instanceof StructureModel) {
            final StructureModel structure = (StructureModel) model;
            // Members whose element is absent are never set, so they keep whatever value the new
            // bean starts with.
            final Object bean = javaIndex.newInstance(structure);
            for (CharSequence name : structure.getMemberNames()) {
                final ReferenceModel ref = structure.getMemberModel(name);
                final XmlNameTraits xmlName = ref.getTraits(XmlNameTraits.class);
                // An XmlNameTraits name overrides the member name. For example, member count with
                // XML name Count is matched against the Count element. Only the first child with
                // that tag is read.
                final Element child = child(element, xmlName == null ? name.toString() : xmlName.getXmlName());
                if (child != null) {
                    javaIndex.setMember(structure, bean, name, read(index.getModel(ref.getTarget()), child));
                }
            }
            return bean;
        }
        if (model instanceof ListModel) {
            // Every element child counts as an item, whatever its tag. For example, Items holding
            // two member elements with 1 and 2 gives a two-item list.
            final Model member = index.getModel(((ListModel) model).getMemberModel().getTarget());
            final List<Object> list = new ArrayList<>();
            for (Element child : children(element)) {
                list.add(read(member, child));
            }
            return list;
        }
        if (model instanceof MapModel) {
            final MapModel mapModel = (MapModel) model;
            final Map<Object, Object> map = new LinkedHashMap<>();
            for (Element entry : children(element)) {
                // Each entry's key comes from its key child and its value from its value child. A
                // repeated key overwrites the earlier value but keeps that key's first position in
                // the map.
                map.put(read(index.getModel(mapModel.getKeyModel().getTarget()), child(entry, "key")),
                        read(index.getModel(mapModel.getValueModel().getTarget()), child(entry, "value")));
            }
            return map;
        }
        if (model instanceof BlobModel) {
            // The element's text is decoded from base64 into the blob.
            return BlobConversion.fromBase64(element.getTextContent(), model);
        }
        // Any other model is cast to SimpleModel. Its text content, which is all descendant text
        // joined together, is converted to the member's type.
        return SimpleConversionHelper.Default.get().convertTo(element.getTextContent(), (SimpleModel) model);
    }

    private static Element child(final Element element, final String name) {
        for (Element child : children(element)) {
            // The comparison is exact and case-sensitive on the tag name, including any namespace
            // prefix.
            if (child.getTagName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    private static List<Element> children(final Element element) {
        final List<Element> children = new ArrayList<>();
        // Only direct children are collected, in document order; text, comments and whitespace
        // between elements are skipped.
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                children.add((Element) node);
            }
        }
        return children;
    }
}
