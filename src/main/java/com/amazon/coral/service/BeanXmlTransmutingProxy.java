package com.amazon.coral.service;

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
import com.amazon.coral.service.http.SimpleConversionHelper;
import com.amazon.coral.transmute.SerializationException;
import com.amazon.coral.value.ByteValue;
import com.amazon.coral.value.Value;
import com.amazon.coral.value.bean.BeanValue;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes a {@link BeanValue} as a {@link ByteValue} of UTF-8 XML through its model: the root
 * element and each non-null structure member are named by their {@link XmlNameTraits}, else by
 * the model or member name; a list holds {@code member} elements, a map {@code entry} elements of
 * a {@code key} and a {@code value}; a blob is base64 ({@link BlobConversion}), simple values are
 * text through {@link SimpleConversionHelper}. A null bean gives no bytes.
 */
public class BeanXmlTransmutingProxy extends AbstractTransmutingProxy {
    private final ModelIndex index;
    private final JavaTraitsIndex javaIndex;

    private BeanXmlTransmutingProxy(final ModelIndex index) {
        this.index = index;
        this.javaIndex = JavaTraitsIndex.getCachedIndex(index);
    }

    /**
     * @return a proxy over the class path's model index
     */
    public static BeanXmlTransmutingProxy newInstance() {
        return new BeanXmlTransmutingProxy(new DetectedModelIndexFactory().newModelIndex());
    }

    @Override
    protected Value doTransmute(final ServiceModel service, final OperationModel operation, final Model model,
            final Value value) {
        final Object bean = value == null ? null : ((BeanValue) value).getObject();
        if (bean == null) {
            return new ByteValue(new byte[0]);
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            final XMLStreamWriter writer = XMLOutputFactory.newFactory().createXMLStreamWriter(out, "UTF-8");
            writer.writeStartDocument("UTF-8", "1.0");
            write(writer, xmlName(model, model.getId().getName()), model, bean);
            writer.writeEndDocument();
            writer.close();
        } catch (XMLStreamException e) {
            throw new SerializationException(e);
        }
        return new ByteValue(out.toByteArray());
    }

    /**
     * @return the model's {@link XmlNameTraits} name, or the given name
     */
    private static String xmlName(final Model model, final CharSequence name) {
        final XmlNameTraits traits = model.getTraits(XmlNameTraits.class);
        return traits == null ? name.toString() : traits.getXmlName();
    }

    private void write(final XMLStreamWriter writer, final String element, final Model model, final Object o)
            throws XMLStreamException {
        if (o == null) {
            return;
        }
        writer.writeStartElement(element);
        if (model instanceof StructureModel) {
            final StructureModel structure = (StructureModel) model;
            for (CharSequence name : structure.getMemberNames()) {
                final ReferenceModel ref = structure.getMemberModel(name);
                write(writer, xmlName(ref, name), index.getModel(ref.getTarget()),
                        javaIndex.getMember(structure, o, name));
            }
        } else if (model instanceof ListModel) {
            final Model member = index.getModel(((ListModel) model).getMemberModel().getTarget());
            for (Object item : (Iterable<?>) o) {
                write(writer, "member", member, item);
            }
        } else if (model instanceof MapModel) {
            final MapModel map = (MapModel) model;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                writer.writeStartElement("entry");
                write(writer, "key", index.getModel(map.getKeyModel().getTarget()), entry.getKey());
                write(writer, "value", index.getModel(map.getValueModel().getTarget()), entry.getValue());
                writer.writeEndElement();
            }
        } else if (model instanceof BlobModel) {
            writer.writeCharacters(BlobConversion.toBase64(o));
        } else {
            writer.writeCharacters(SimpleConversionHelper.Default.get().convertToString(o, (SimpleModel) model)
                    .toString());
        }
        writer.writeEndElement();
    }
}
