package com.amazon.coral.service;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.ServiceModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Values per operation, keyed by {@code Operation} or {@code Service.Operation}; the qualified key
 * wins.
 *
 * @param <T> the value type
 */
public class OperationMap<T> {
    private final Map<String, T> values;

    /**
     * @throws IllegalArgumentException if a key names no operation of the model index
     */
    public OperationMap(ModelIndex index, Map<String, T> values) {
        Set<String> known = new HashSet<>();
        for (Model.Id serviceId : index.getModels(ServiceModel.class)) {
            for (Model.Id operationId : ((ServiceModel) index.getModel(serviceId)).getOperations()) {
                known.add(operationId.getName());
                known.add(serviceId.getName() + "." + operationId.getName());
            }
        }
        for (String key : values.keySet()) {
            if (!known.contains(key)) {
                throw new IllegalArgumentException("No operation " + key + " in the model index");
            }
        }
        this.values = new HashMap<>(values);
    }

    /**
     * @return the value for the operation, or null
     */
    public T get(CharSequence service, CharSequence operation) {
        T value = values.get(service + "." + operation);
        return value != null ? value : values.get(operation.toString());
    }
}
