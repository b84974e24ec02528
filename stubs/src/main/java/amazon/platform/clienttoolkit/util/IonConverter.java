// Stand-in for amazon.platform.clienttoolkit.util.IonConverter, which no registry serves: converts
// a datagram to binary Ion and back, handing the Ion work on to the ion-java library.
package amazon.platform.clienttoolkit.util;

import com.amazon.ion.IntegerSize;
import com.amazon.ion.IonBlob;
import com.amazon.ion.IonBool;
import com.amazon.ion.IonDatagram;
import com.amazon.ion.IonException;
import com.amazon.ion.IonFloat;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonList;
import com.amazon.ion.IonSequence;
import com.amazon.ion.IonString;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonValue;
import com.amazon.ion.system.IonSystemBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Datagram to binary Ion and back: maps are structs, lists are lists, byte arrays are blobs.
 * Ion strings are always Unicode, so the encoding is not used.
 */
public class IonConverter extends DatagramConverter {
    private static final IonSystem ION = IonSystemBuilder.standard().build();

    @Override
    public Map<String, Object> deserialize(byte[] bytes, int maxSize, String encoding) throws DecodingException {
        if (bytes.length > maxSize)
            throw new DecodingException("Datagram of " + bytes.length + " bytes exceeds " + maxSize, null);
        try {
            IonDatagram values = ION.getLoader().load(bytes);
            if (values.size() != 1 || !(values.get(0) instanceof IonStruct))
                throw new DecodingException("Not one Ion struct", null);
            return toMap((IonStruct) values.get(0));
        } catch (IonException | IllegalArgumentException e) {
            throw new DecodingException("Cannot decode Ion datagram", e);
        }
    }

    @Override
    public byte[] serialize(Map<String, Object> datagram, String encoding) throws EncodingException {
        try {
            return ION.newDatagram(toIon(datagram)).getBytes();
        } catch (IllegalArgumentException e) {
            throw new EncodingException("Cannot encode Ion datagram", e);
        }
    }

    @SuppressWarnings("unchecked")
    private static IonValue toIon(Object value) {
        if (value == null)
            return ION.newNull();
        if (value instanceof Map) {
            IonStruct struct = ION.newEmptyStruct();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet())
                struct.add(entry.getKey(), toIon(entry.getValue()));
            return struct;
        }
        if (value instanceof List) {
            IonList list = ION.newEmptyList();
            for (Object element : (List<?>) value)
                list.add(toIon(element));
            return list;
        }
        if (value instanceof CharSequence)
            return ION.newString(value.toString());
        if (value instanceof Integer || value instanceof Long)
            return ION.newInt(((Number) value).longValue());
        if (value instanceof Double)
            return ION.newFloat((Double) value);
        if (value instanceof Boolean)
            return ION.newBool((Boolean) value);
        if (value instanceof byte[])
            return ION.newBlob((byte[]) value);
        throw new IllegalArgumentException("Unsupported value: " + value);
    }

    private static Map<String, Object> toMap(IonStruct struct) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (IonValue value : struct)
            map.put(value.getFieldName(), toValue(value));
        return map;
    }

    private static Object toValue(IonValue value) {
        if (value.isNullValue())
            return null;
        if (value instanceof IonStruct)
            return toMap((IonStruct) value);
        if (value instanceof IonSequence) {
            List<Object> list = new ArrayList<>();
            for (IonValue element : (IonSequence) value)
                list.add(toValue(element));
            return list;
        }
        if (value instanceof IonString)
            return ((IonString) value).stringValue();
        if (value instanceof IonInt) {
            IonInt i = (IonInt) value;
            return i.getIntegerSize() == IntegerSize.INT ? (Object) i.intValue() : (Object) i.longValue();
        }
        if (value instanceof IonFloat)
            return ((IonFloat) value).doubleValue();
        if (value instanceof IonBool)
            return ((IonBool) value).booleanValue();
        if (value instanceof IonBlob)
            return ((IonBlob) value).getBytes();
        throw new IllegalArgumentException("Unsupported Ion value: " + value.getType());
    }
}
