/*
 * Converts a bean to JSON by walking its model recursively. doTransmute unwraps the bean, and
 * toJson picks a branch by model kind. Each member, element or map value reference is resolved
 * through the model index, and structure members are read through the cached Java traits index.
 * Nested values recurse into toJson with their target model, so the JSON tree mirrors the model
 * tree.
 */
package com.amazon.coral.service;

import com.amazon.coral.model.BlobModel;
import com.amazon.coral.model.JavaTraitsIndex;
import com.amazon.coral.model.JsonNameTraits;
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

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a {@link BeanValue} into a {@link JsonValue} through its model: a structure becomes an
 * object with each non-null member under its {@link JsonNameTraits} name (else its member name), a
 * list an array, a map an object; numbers and booleans stay as they are, a blob becomes base64
 * ({@link BlobConversion}), other simple values become strings through {@link SimpleConversionHelper}.
 */
public class BeanJsonTransmutingProxy extends AbstractTransmutingProxy {
    private final ModelIndex index;
    private final JavaTraitsIndex javaIndex;

    public BeanJsonTransmutingProxy(final ModelIndex index) {
        this.index = index;
        // The traits index is fetched once per proxy and reused for every member read.
        this.javaIndex = JavaTraitsIndex.getCachedIndex(index);
    }

    @Override
    protected Value doTransmute(final ServiceModel service, final OperationModel operation, final Model model,
            final Value value) {
        // A null value or a null bean gives a JsonValue over null.
        final Object bean = value == null ? null : ((BeanValue) value).getObject();
        return new JsonValue(toJson(model, bean));
    }

    private Object toJson(final Model model, final Object o) {
        // A null passed to JSONObject.put removes the key in org.json, so null structure members
        // and map values are left out.
        if (o == null) {
            return null;
        }
        if (model instanceof StructureModel) {
            final StructureModel structure = (StructureModel) model;
            final JSONObject json = new JSONObject();
            for (CharSequence name : structure.getMemberNames()) {
                final ReferenceModel ref = structure.getMemberModel(name);
                final JsonNameTraits jsonName = ref.getTraits(JsonNameTraits.class);
                // The key is the JsonNameTraits name when present, e.g. member "userId" with trait
                // name "user_id" is written as "user_id".
                json.put(jsonName == null ? name.toString() : jsonName.getName(),
                        toJson(index.getModel(ref.getTarget()), javaIndex.getMember(structure, o, name)));
            }
            return json;
        }
        if (model instanceof ListModel) {
            final Model member = index.getModel(((ListModel) model).getMemberModel().getTarget());
            final JSONArray json = new JSONArray();
            for (Object element : (Iterable<?>) o) {
                // Null elements become JSONObject.NULL, so the array keeps its length and
                // positions.
                json.put(element == null ? JSONObject.NULL : toJson(member, element));
            }
            return json;
        }
        if (model instanceof MapModel) {
            final Model member = index.getModel(((MapModel) model).getValueModel().getTarget());
            final JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                // Keys go through String.valueOf, e.g. key 7 becomes "7".
                json.put(String.valueOf(entry.getKey()), toJson(member, entry.getValue()));
            }
            return json;
        }
        // This check comes before the blob and simple cases, so numbers and booleans stay JSON
        // numbers and booleans instead of strings.
        if (o instanceof Number || o instanceof Boolean) {
            return o;
        }
        if (model instanceof BlobModel) {
            return BlobConversion.toBase64(o);
        }
        // Any remaining model must be a SimpleModel; the cast throws ClassCastException otherwise.
        return SimpleConversionHelper.Default.get().convertToString(o, (SimpleModel) model).toString();
    }
}
