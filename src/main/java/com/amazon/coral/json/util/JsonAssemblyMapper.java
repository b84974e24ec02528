package com.amazon.coral.json.util;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.StructureModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the {@code __type} names of JSON bodies between the qualified form {@code namespace#Name}
 * (the assembly's namespace and the structure name) and the bare name.
 */
public class JsonAssemblyMapper {
    /** The JSON member naming an object's type. */
    static final String TYPE = "__type";

    /** Bare name to qualified name; null for a name that several namespaces use. */
    private final Map<String, String> qualified = new HashMap<>();

    public JsonAssemblyMapper(final ModelIndex index) {
        for (Model.Id id : index.getModels(StructureModel.class)) {
            final String name = id.getName();
            qualified.put(name, qualified.containsKey(name) ? null : id.getId().toString());
        }
    }

    /**
     * @return the name without its namespace
     */
    public String strip(final String type) {
        return type.substring(type.indexOf('#') + 1);
    }

    /**
     * @return the qualified name of a bare name that one model has; any other name as it is
     */
    public String restore(final String type) {
        final String name = type.indexOf('#') < 0 ? qualified.get(type) : null;
        return name == null ? type : name;
    }
}
