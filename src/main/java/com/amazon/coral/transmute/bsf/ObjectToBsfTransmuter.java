package com.amazon.coral.transmute.bsf;

import com.amazon.coral.model.BsfNameTraits;
import com.amazon.coral.model.BsfTraits;
import com.amazon.coral.model.MapModel;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.StructureModel;
import com.amazon.coral.transmute.SerializationException;
import com.amazon.coral.value.Value;
import com.amazon.coral.value.bean.BeanValue;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns a bean into a datagram through its model: a structure becomes a map holding its BSF class
 * name under {@code *className*} and each non-null member under its BSF name; a map's values are
 * turned the same way; a blob becomes a byte array; other values are kept.
 */
public class ObjectToBsfTransmuter {
    private final ModelIndex index;

    /**
     * @param index where member models are looked up
     */
    public ObjectToBsfTransmuter(ModelIndex index) {
        this.index = index;
    }

    /**
     * Hands the datagram of the {@link BeanValue}'s object to the adapter.
     */
    @SuppressWarnings("unchecked")
    public void transmute(Model model, Value value, BsfAdapter adapter) {
        adapter.setDatagram((Map<String, Object>) toBsf(model, ((BeanValue) value).getObject()));
    }

    private Object toBsf(Model model, Object o) {
        if (o == null)
            return null;
        if (model instanceof StructureModel) {
            StructureModel structure = (StructureModel) model;
            Map<String, Object> datagram = new LinkedHashMap<>();
            datagram.put("*className*", model.getTraits(BsfTraits.class).getClassName());
            for (CharSequence name : structure.getMemberNames()) {
                ReferenceModel member = structure.getMemberModel(name);
                Object data = toBsf(index.getModel(member.getTarget()), getProperty(o, name.toString()));
                if (data != null)
                    datagram.put(member.getTraits(BsfNameTraits.class).getName(), data);
            }
            return datagram;
        }
        if (model instanceof MapModel) {
            Model valueModel = index.getModel(((MapModel) model).getValueModel().getTarget());
            Map<String, Object> datagram = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet())
                datagram.put(String.valueOf(entry.getKey()), toBsf(valueModel, entry.getValue()));
            return datagram;
        }
        if (o instanceof ByteBuffer) {
            byte[] bytes = new byte[((ByteBuffer) o).remaining()];
            ((ByteBuffer) o).duplicate().get(bytes);
            return bytes;
        }
        return o;
    }

    private static Object getProperty(Object bean, String name) {
        String getter = "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        try {
            return bean.getClass().getMethod(getter).invoke(bean);
        } catch (ReflectiveOperationException e) {
            throw new SerializationException("Cannot read " + name + " of " + bean.getClass().getName(), e);
        }
    }
}
