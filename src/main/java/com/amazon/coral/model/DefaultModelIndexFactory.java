package com.amazon.coral.model;

import com.amazon.coral.model.immutable.ImmutableModelIndexFactory;
import com.amazon.coral.model.validation.ModelValidatingModelIndexFactory;
import com.amazon.coral.model.validation.TraitsValidatingModelIndexFactory;
import com.amazon.coral.model.xml.XmlModelIndexFactory;
import com.amazon.coral.reflect.resource.Resource;
import com.amazon.coral.util.Magic;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A {@link ModelIndexFactory} that wraps an existing factory with another that defaults and validates
 * traits and models. The factory may be built from XML model resource files.
 */
public class DefaultModelIndexFactory implements ModelIndexFactory {

    private static final Logger log = LogManager.getLogger(DefaultModelIndexFactory.class);

    private final ModelIndexFactory factory;

    public DefaultModelIndexFactory(final Path generatorConfigDir, final File... resources) throws IOException {
        // Builds an XML-backed factory from the files, then applies the same wrapping as the other
        // constructors.
        this(generatorConfigDir, newModelIndexFactory(resources));
    }

    public DefaultModelIndexFactory(final File... resources) throws IOException {
        this(newModelIndexFactory(resources));
    }

    public DefaultModelIndexFactory(final ModelIndexFactory factory) {
        // A null config directory is passed through to the traits defaulter.
        this(null, factory);
    }


    /**
     * The order of the wrappers matters. Model validation runs on the raw index. Defaulting runs
     * on its result. Traits validation sits outside defaulting, so it also sees traits the
     * defaulter added. The immutable wrapper is outermost.
     */
    public DefaultModelIndexFactory(final Path generatorConfigDir, final ModelIndexFactory factory) {
        if (factory == null) {
            throw new IllegalArgumentException();
        }

        // Create immutable index factory.
        this.factory = new ImmutableModelIndexFactory(
                // Validate the traits in the index against the traits defs in the index.
                new TraitsValidatingModelIndexFactory(
                        // Default the traits in the index from the traits defs in the index.
                        new TraitsDefaultingModelIndexFactory(
                            generatorConfigDir,
                            // Validate the models in the index against the traits defs in the index.
                            new ModelValidatingModelIndexFactory(factory))));
    }

    @Override
    public ModelIndex newModelIndex() {
        return factory.newModelIndex();
    }

    /**
     * Hidden files are skipped and XML files are kept. ZIP files are accepted but not used. Other
     * non-directory files only log a warning. An empty array yields a factory over zero resources.
     */
    public static ModelIndexFactory newModelIndexFactory(final File... resources) throws IOException {
        if (resources == null) {
            throw new IllegalArgumentException();
        }

        final HashSet<File> contracts = new HashSet<File>();

        for (final File resource : resources) {
            if (resource.isHidden()) {
                continue;
            }

            switch (Magic.getMagicNumber(resource.toURI())) {
            case XML:
                contracts.add(resource);
                break;
            case ZIP:
                break;
            default:
                // Directories are dropped without a warning.
                if ( ! resource.isDirectory() && log.isWarnEnabled()) {
                    log.warn(resource + " is not a supported type of model resource, ignoring");
                }
            }
        }

        // The HashSet drops duplicate paths, but its iteration order is not the order of the
        // arguments.
        final File[] contractFiles = contracts.toArray(new File[contracts.size()]);

        return new XmlModelIndexFactory(getResources(contractFiles));
    }

    /**
     * One Resource per file, in array order. A file whose URI cannot become a URL throws
     * MalformedURLException, which is an IOException.
     */
    private static Resource[] getResources(final File[] files) throws IOException {
        final Resource[] resources = new Resource[files.length];

        for (int i = 0; i < files.length; i++) {
            resources[i] = new Resource(files[i].toURI().toURL());
        }

        return resources;
    }
}
