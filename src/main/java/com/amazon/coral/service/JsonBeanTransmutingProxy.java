/*
 * Converts parsed JSON into Java beans by walking the model recursively. Structures become beans
 * whose members are filled from matching JSON keys, lists become ArrayLists, and maps become
 * LinkedHashMaps with string keys. Blobs are read from base64, and every other model must be
 * simple and goes to SimpleConversionHelper. A __type key in an object can swap the declared
 * structure for the one it names. The model index resolves each member reference to its target
 * model, and the Java and JSON traits indexes create beans, set members and look up __type names.
 */
package com.amazon.coral.service;

import com.amazon.coral.model.BlobModel;
import com.amazon.coral.model.JavaTraitsIndex;
import com.amazon.coral.model.JsonNameTraits;
import com.amazon.coral.model.JsonTraitsIndex;
import com.amazon.coral.model.ListModel;
import com.amazon.coral.model.MapModel;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.model.SimpleModel;
import com.amazon.coral.model.StructureModel;
import com.amazon.coral.service.http.SimpleConversionHelper;
import com.amazon.coral.value.JsonValue;
import com.amazon.coral.value.Value;
import com.amazon.coral.value.bean.BeanValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a {@link JsonValue} into a {@link BeanValue} through the model, the reverse of
 * {@link BeanJsonTransmutingProxy}. An object whose {@code __type} names a structure (as
 * {@code namespace#Name}) becomes that structure instead, which is how an error reply names its
 * error. Beans are made through their {@code JavaTraits} classes; no model or no JSON gives a null
 * bean.
 */
public class JsonBeanTransmutingProxy extends AbstractTransmutingProxy {
    private final ModelIndex index;
    private final JavaTraitsIndex javaIndex;
    private final JsonTraitsIndex jsonIndex;

    public JsonBeanTransmutingProxy(final ModelIndex index) {
        this.index = index;
        // Both traits indexes are fetched once per proxy and reused for every conversion.
        this.javaIndex = JavaTraitsIndex.getCachedIndex(index);
        this.jsonIndex = JsonTraitsIndex.getCachedIndex(index);
    }

    @Override
    protected Value doTransmute(final ServiceModel service, final OperationModel operation, final Model model,
            final Value value) {
        // The input must be a JsonValue; a null model or null JSON, such as
        // ByteJsonTransmutingProxy sends for an empty body, gives BeanValue(null).
        final Object json = ((JsonValue) value).getJson();
        return new BeanValue(model == null || json == null ? null : fromJson(model, json));
    }

    private Object fromJson(final Model model, final Object json) {
        // JSON null becomes Java null at any depth; for example, a list [1,null] yields two
        // elements, the second null.
        if (json == JSONObject.NULL) {
            return null;
        }
        if (model instanceof StructureModel) {
            final JSONObject object = (JSONObject) json;
            // If the __type name does not resolve to a structure (unknown, or another kind of
            // model), the declared model is used; for example, {"__type":"ns#Err"} with ns#Err a
            // structure yields an ns#Err bean.
            final Model typed = object.has("__type") ? jsonIndex.getModel(object.getString("__type")) : null;
            final StructureModel structure = (StructureModel) (typed instanceof StructureModel ? typed : model);
            final Object bean = javaIndex.newInstance(structure);
            for (CharSequence name : structure.getMemberNames()) {
                final ReferenceModel ref = structure.getMemberModel(name);
                final JsonNameTraits jsonName = ref.getTraits(JsonNameTraits.class);
                // A JsonNameTraits name replaces the member name as the JSON key.
                final String key = jsonName == null ? name.toString() : jsonName.getName();
                // An absent key leaves the member as newInstance left it, while a key holding JSON
                // null sets the member to null.
                if (object.has(key)) {
                    javaIndex.setMember(structure, bean, name, fromJson(index.getModel(ref.getTarget()), object.get(key)));
                }
            }
            return bean;
        }
        if (model instanceof ListModel) {
            // Each element is converted with the list's member model, and the elements keep their
            // array order.
            final Model member = index.getModel(((ListModel) model).getMemberModel().getTarget());
            final List<Object> list = new ArrayList<>();
            for (Object element : (JSONArray) json) {
                list.add(fromJson(member, element));
            }
            return list;
        }
        if (model instanceof MapModel) {
            final Model member = index.getModel(((MapModel) model).getValueModel().getTarget());
            final JSONObject object = (JSONObject) json;
            final Map<String, Object> map = new LinkedHashMap<>();
            for (String key : object.keySet()) {
                // Keys stay as strings; only the values are converted, using the map's value
                // model.
                map.put(key, fromJson(member, object.get(key)));
            }
            return map;
        }
        if (model instanceof BlobModel) {
            // The text is decoded as base64 into a ByteBuffer or a byte array, as the model's
            // JavaTraits choose.
            return BlobConversion.fromBase64(json.toString(), model);
        }
        // Any model not handled above must be a SimpleModel; any other kind fails this cast.
        return SimpleConversionHelper.Default.get().convertTo(json, (SimpleModel) model);
    }
}
