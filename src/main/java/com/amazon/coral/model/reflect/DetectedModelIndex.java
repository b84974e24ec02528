/*
 * Builds one composite model index from the XML model files found on a class loader. Each
 * META-INF/services/coral-model-indexes resource is read as a list of XML resource names. Each
 * distinct name is resolved to every matching resource, and each match is parsed into a ModelIndex
 * and recorded with its URL path in a side map. The resulting array is passed to compose. When
 * compose reports a duplicate id, the side map turns the two clashing indexes back into readable
 * source paths for the error.
 */
package com.amazon.coral.model.reflect;

import com.amazon.coral.model.CompositeModelIndex;
import com.amazon.coral.model.DefaultModelIndexFactory;
import com.amazon.coral.model.DuplicateIdException;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.xml.SourceReader;
import com.amazon.coral.model.xml.XmlModelIndexFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A ModelIndex that loads a ModelIndex for every XML file listed in the discoverable
 * 'coral-model-indexes' files.
 */
public final class DetectedModelIndex extends CompositeModelIndex {
    private static final Logger log = LogManager.getLogger(DetectedModelIndex.class);

    /**
     * Constructs a composite model index using the coral-model-indexes file(s)
     * found on the class loader that loaded this class.
     */
    public DetectedModelIndex() {
        this(DetectedModelIndex.class.getClassLoader());
    }

    /**
     * Constructs a model index using the coral-model-indexes file(s)
     * found on the passed in class loader
     *
     * @param classLoader The class loader to load this from
     */
    public DetectedModelIndex(ClassLoader classLoader) {
        // Filled as a side effect while the index stream is consumed: each index is a key and its
        // source path the value. It is only read when compose rejects a duplicate.
        Map<ModelIndex, String> modelIndexSources = new HashMap<>();
        try {
            // detectModelIndexes drains its lazy stream through toArray before compose runs, so
            // every source path is already in the map when the exception is handled.
            compose(detectModelIndexes(classLoader, modelIndexSources));
        } catch (DuplicateIdException ex) {
            String newModelIndexSource = modelIndexSources.get(ex.newModelIndex);
            String conflictingModelIndexSource = modelIndexSources.get(ex.conflictingModelIndex);
            Model.Id conflictingId = ex.conflictingModel.getId();
            String conflictingIdShapeName = conflictingId.getName();
            // The Math.max below turns an empty namespace into an empty string instead of calling
            // substring(0, -1), which would throw. A namespace of length 8 keeps its first 7
            // characters.
            String conflictingIdAssemblyName = conflictingId.getNamespace();
            // strip off the trailing separator character of the namespace, as that's not part of the assembly name
            conflictingIdAssemblyName = conflictingIdAssemblyName.substring(
                    0, Math.max(0, conflictingIdAssemblyName.length() - 1));
            String message = "Conflicting model indexes were discovered between "
                    + newModelIndexSource
                    + " and "
                    + conflictingModelIndexSource
                    + " on shape "
                    + conflictingIdShapeName
                    + " in assembly "
                    + conflictingIdAssemblyName;
            // Rethrown unchecked with the duplicate-id exception as its cause, so construction
            // fails and no partially composed index escapes.
            throw new RuntimeException(message, ex);
        }
    }

    private static ModelIndex[] detectModelIndexes(ClassLoader classLoader, Map<ModelIndex, String> modelIndexSources) {
        log.debug("Initializing ModelIndexes");
        long start = System.nanoTime();

        // distinct drops names listed in more than one listing file, so each name is resolved
        // once. One name can still match several resources on the class path and yield several
        // indexes.
        ModelIndex[] ret = getResources(classLoader, "META-INF/services/coral-model-indexes")
                .stream()
                .flatMap(it -> getXmlFileNames(it).stream())
                .distinct()
                .flatMap(it -> getModelIndexes(classLoader, it, modelIndexSources))
                .toArray(ModelIndex[]::new);

        // The supplier defers formatting until debug is enabled. Elapsed nanoseconds are converted
        // to whole milliseconds, truncating, so a 1.9 ms load reports 1 ms.
        log.debug(() -> String.format(
                "Found and loaded %s model indexes in %,d ms",
                ret.length, TimeUnit.MILLISECONDS.convert(System.nanoTime() - start, TimeUnit.NANOSECONDS)));
        return ret;
    }

    private static List<URL> getResources(ClassLoader classLoader, String name) {
        try {
            // Collections.list copies the enumeration. No matching resource gives an empty list,
            // and an IOException is rethrown unchecked.
            return Collections.list(classLoader.getResources(name));
        } catch (IOException e) {
            throw new RuntimeException("Failed to load resources " + name, e);
        }
    }

    private static Stream<ModelIndex> getModelIndexes(
            ClassLoader classLoader, String xmlFileName, Map<ModelIndex, String> modelIndexSources) {
        List<URL> xmlURLs = getResources(classLoader, xmlFileName);
        return xmlURLs.stream()
                .map(xmlURL -> {
                    try (InputStream inputStream = xmlURL.openStream()) {
                        // The source name is the resource name with slashes turned into dots, so
                        // models/foo.xml becomes models.foo.xml. The stream is decoded as UTF-8.
                        SourceReader reader = new SourceReader(
                                xmlFileName.replace("/", "."),
                                new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                        ModelIndex modelIndex = new DefaultModelIndexFactory(
                                new XmlModelIndexFactory(reader)).newModelIndex();
                        // If an equal index is already a key, merge joins both paths with "; "
                        // rather than overwriting, so the conflict message can name every source.
                        modelIndexSources.merge(modelIndex, xmlURL.getPath(), (v1, v2) -> v1 + "; " + v2);
                        return modelIndex;
                    } catch (IOException e) {
                        throw new RuntimeException("Failed to load model from XML", e);
                    }
                });
    }

    /**
     * Lines are kept exactly as read, and only empty ones are dropped. No charset is given, so the
     * platform default is used.
     */
    private static List<String> getXmlFileNames(URL resource) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(resource.openStream()))) {
            return reader.lines()
                    .filter(line -> !line.isEmpty())
                    .collect(Collectors.toList());
        } catch (IOException e) {
            throw new RuntimeException("Failed to open resource", e);
        }
    }
}
