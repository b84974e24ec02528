package com.amazon.coral.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An index for looking up Models and their corresponding CodigoTraits from
 * the given CodigoNameTraits and file location.
 */
public class CodigoTraitsIndex extends WrappedModelIndex<ModelIndex> {
    /**
     * Map from file location to a namespace.
     * Each file may define only one namespace.
     */
    private final Map<String, String> fileNamespace = new HashMap<>();

    /**
     * Map from namespace to file locations.
     */
    private final Map<String, List<String>> namespaceFiles = new HashMap<>();

    /**
     * Map from file location to all Models associated with that file.
     */
    private final Map<String, List<Model>> fileModels = new HashMap<>();

    /**
     * Map from the (namespace, name) to the model instance.
     */
    private final Map<String, Map<String, Model>> nameToModel = new HashMap<>();

    /**
     * Builds the index for an existing model index.
     * @param index The index to wrap
     */
    public CodigoTraitsIndex(ModelIndex index) {
        super(index);

        for (Model.Id id : index.getModels()) {
            Model model = index.getModel(id);

            // Operations and references are skipped; every other model must already carry both
            // CodigoNameTraits and CodigoFileTraits, or construction fails with
            // IllegalArgumentException.
            if (model instanceof OperationModel) {
                continue;
            }

            if (model instanceof ReferenceModel) {
                continue;
            }
            CodigoNameTraits nameTraits = model.getTraits(CodigoNameTraits.class);
            if (nameTraits == null) {
                throw new IllegalArgumentException(
                    "Model " + model + " does not have associated CodigoNameTraits");
            }
            // QName never returns a null namespace URI, so models without a namespace are indexed
            // under "".
            String ns = nameTraits.getName().getNamespaceURI();
            String name = nameTraits.getName().getLocalPart();

            CodigoFileTraits fileTraits = model.getTraits(CodigoFileTraits.class);
            if (fileTraits == null) {
                throw new IllegalArgumentException(
                    "Model " + model + " does not have associated CodigoFileTraits");
            }
            String file = fileTraits.getFile();

            // The namespace check runs first, so a file mixing namespaces aborts construction
            // before the model is recorded under it.
            addFileNamespace(file, ns);
            addFileModel(file, model);
            addName(ns, name, model);
        }
    }

    /**
     * Get namespace associated with a file
     */
    public String getNamespaceForFile(String file) {
        return fileNamespace.get(file);
    }

    /**
     * Get all models associated with a file
     */
    public Iterable<Model> getModelsForFile(String file) {
        return Collections.unmodifiableList(fileModels.get(file));
    }

    /**
     * Get model from a namespace-name pair
     */
    public Model getModelForName(String namespace, String name) {
        // A namespace that was never indexed gives null, as does an unknown name within a known
        // namespace.
        Map<String, Model> nsMap = nameToModel.get(namespace);
        if (nsMap == null) {
            return null;
        }
        return nsMap.get(name);
    }

    /**
     * Get all the files
     */
    public Iterable<String> getFiles() {
        return Collections.unmodifiableSet(fileModels.keySet());
    }

    /**
     * Get all files associated with a certain namespace
     */
    public Iterable<String> getFilesForNamespace(String namespace) {
        // An unknown namespace gives null rather than an empty iterable.
        return namespaceFiles.get(namespace);
    }

    public static String getNamespaceForModel(Model model) {
        // Works on any model with CodigoNameTraits, indexed or not; defaulted operations yield ""
        // here.
        if (model.getTraits(CodigoNameTraits.class) == null) {
            throw new IllegalArgumentException("No CodigoName traits attached");
        }
        return model.getTraits(CodigoNameTraits.class).getName().getNamespaceURI();
    }

    public static String getNameForModel(Model model) {
        if (model.getTraits(CodigoNameTraits.class) == null) {
            throw new IllegalArgumentException("No CodigoName traits attached");
        }
        return model.getTraits(CodigoNameTraits.class).getName().getLocalPart();
    }

    private void addFileNamespace(String file, String namespace) {
        String existingValue = fileNamespace.get(file);
        // Seeing the same namespace again for a file is fine; only a different one fails, e.g. two
        // models in "libFoo/foo.xsd" with namespaces A and B.
        if (existingValue != null && !existingValue.equals(namespace)) {
            throw new IllegalStateException(
                "Codigo file " + file + " defines more than one namespace: "
                                                + existingValue + " and " + namespace);
        }
        fileNamespace.put(file, namespace);

        List<String> nsLocs = namespaceFiles.get(namespace);
        if (nsLocs == null) {
            nsLocs = new ArrayList<>();
            namespaceFiles.put(namespace, nsLocs);
        }
        if (!nsLocs.contains(file)) {
            nsLocs.add(file);
        }
    }

    private void addFileModel(String file, Model model) {
        List<Model> models = fileModels.get(file);
        if (models == null) {
            models = new ArrayList<>();
            fileModels.put(file, models);
        }
        models.add(model);
    }

    private void addName(String namespace, String name, Model model) {
        Map<String, Model> nsMap = nameToModel.get(namespace);
        if (nsMap == null) {
            nsMap = new HashMap<>();
            nameToModel.put(namespace, nsMap);
        }
        // A later model with the same namespace and local name replaces the earlier one.
        nsMap.put(name, model);
    }

}
