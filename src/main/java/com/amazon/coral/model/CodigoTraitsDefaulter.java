/*
 * Adds name, directory and file Codigo traits to each visited model that lacks them, and leaves
 * existing traits alone. Every visit callback except the one for references funnels into apply.
 * apply sets the name, then the directory, then the file, because the file default is built from
 * the directory trait. Defaults come from the model id's namespace, which must end in '#', from an
 * optional location trait, and from the file named in the id's source position.
 */
package com.amazon.coral.model;

import com.amazon.coral.model.basic.BasicModel;

import javax.xml.namespace.QName;

/**
 * A visitor that adds default CodigoNameTraits, CodigoDirTraits and CodigoFileTraits to models in
 * the graph where not present.
 */
class CodigoTraitsDefaulter extends AbstractModelVisitor {
    /**
     * Joined to the trimmed namespace, with its dots turned into slashes, to form the namespace of
     * default names.
     */
    private static final String INTERNAL_PREFIX = "http://internal.example/";
    /**
     * Stripped from the front of a model namespace before any default is derived from it; see
     * trimNs.
     */
    private static final String COM_AMAZON = "com.amazon.";

    @Override
    public void onBigDecimalModel(BigDecimalModel model) {
        apply(model);
    }

    @Override
    public void onBigIntegerModel(BigIntegerModel model) {
        apply(model);
    }

    @Override
    public void onEnvelopeModel(EnvelopeModel model) {
        apply(model);
    }

    @Override
    public void onBooleanModel(BooleanModel model) {
        apply(model);
    }

    @Override
    public void onBlobModel(BlobModel model) {
        apply(model);
    }

    @Override
    public void onByteModel(ByteModel model) {
        apply(model);
    }

    @Override
    public void onTimestampModel(TimestampModel model) {
        apply(model);
    }

    @Override
    public void onCharacterModel(CharacterModel model) {
        apply(model);
    }

    @Override
    public void onDoubleModel(DoubleModel model) {
        apply(model);
    }

    @Override
    public void onFloatModel(FloatModel model) {
        apply(model);
    }

    @Override
    public void onIntegerModel(IntegerModel model) {
        apply(model);
    }

    @Override
    public void onListModel(ListModel model) {
        apply(model);
    }

    @Override
    public void onLongModel(LongModel model) {
        apply(model);
    }

    @Override
    public void onMapModel(MapModel model) {
        apply(model);
    }

    /**
     * Left empty, so reference models receive no Codigo traits.
     */
    @Override
    public void onReferenceModel(ReferenceModel model) {}

    @Override
    public void onShortModel(ShortModel model) {
        apply(model);
    }

    @Override
    public void onStringModel(StringModel model) {
        apply(model);
    }

    @Override
    public void onOperationModel(OperationModel model) {
        apply(model);
    }

    @Override
    public void onServiceModel(ServiceModel model) {
        apply(model);
    }

    @Override
    public void onStructureModel(StructureModel model) {
        apply(model);
    }

    private void apply(Model model) {
        // Order matters: defaultFile throws IllegalStateException when no directory trait is
        // present, so defaultDir must run first.
        defaultName(model);
        defaultDir(model);
        defaultFile(model);
    }

    private void defaultName(Model model) {
        if (model.getTraits(CodigoNameTraits.class) != null) {
            return;
        }
        QName qn;
        // Operations get a name with no namespace, since QName turns the null into the empty
        // namespace URI. Other models get the generated namespace. Example: namespace
        // "com.amazon.a9.search#" and name "Item" give local part "Item" in the prefix followed by
        // "a9/search".
        if (model instanceof OperationModel) {
            qn = new QName(null, model.getId().getName());
        } else {
            String codigoNS = generateNamespace(model);
            qn = new QName(codigoNS, model.getId().getName());
        }
        CodigoNameTraits traits = new CodigoNameTraits(qn);
        ((BasicModel)model).setTraits(traits);
    }

    private void defaultDir(Model model) {
        if (model.getTraits(CodigoDirTraits.class) != null) {
            return;
        }
        // A location trait containing a '/' supplies the directory. Otherwise the directory is
        // "lib" plus the namespace's last segment, so "com.amazon.a9.search#" gives "libsearch".
        String dir = dirFromLocation(model);
        if (dir == null) {
            dir = "lib" + getNamespaceLastSegment(model);
        }
        CodigoDirTraits traits = new CodigoDirTraits(dir);
        ((BasicModel)model).setTraits(traits);
    }

    private void defaultFile(Model model) {
        if (model.getTraits(CodigoFileTraits.class) != null) {
            return;
        }
        CodigoDirTraits dirTrait = model.getTraits(CodigoDirTraits.class);
        if (dirTrait == null) {
            throw new IllegalStateException("Must default CodigoDirTraits before CodigoLocationTraits");
        }
        // A usable location trait is taken whole as the file path. Otherwise the path is dir + "/"
        // + source file name + extension, with "unnamed" when the source names no file. Example:
        // dir "libsearch", source "foo/a9.xml [line=10, col=10]" and a non-service model give
        // "libsearch/a9.xml.xsd".
        String file = fileFromLocation(model);
        if (file == null) {
            String dir = dirTrait.getDir();
            String fileSourceLastSeg = getLastSegOfFileSourceFromModel(model);
            if (fileSourceLastSeg == null) {
                fileSourceLastSeg = "unnamed";
            }
            String extension = (model instanceof ServiceModel) ? ".wsdl" : ".xsd";
            file = dir + "/" + fileSourceLastSeg + extension;
        }
        CodigoFileTraits traits = new CodigoFileTraits(file);
        ((BasicModel)model).setTraits(traits);
    }

    private String dirFromLocation(Model model) {
        CodigoLocationTraits t = model.getTraits(CodigoLocationTraits.class);
        if (t == null) {
            return null;
        }

        String location = t.getLocation();
        // With no '/' the location names no directory, so the caller falls back to the namespace.
        // "libA/a.wsdl" yields "libA", while "a.wsdl" yields null.
        if (location.indexOf('/') < 0) {
            return null;
        }
        return location.substring(0, location.indexOf('/'));
    }

    private String fileFromLocation(Model model) {
        CodigoLocationTraits t = model.getTraits(CodigoLocationTraits.class);
        if (t == null) {
            return null;
        }

        String location = t.getLocation();
        // Only checks that something follows the first '/', or that the string is non-empty when
        // it has no '/'. When that holds, the full location is returned, not just that tail.
        // "libA/a.wsdl" returns "libA/a.wsdl", while "libA/" and "" return null.
        String file = location.substring(location.indexOf('/') + 1);
        if (file.length() == 0) {
            return null;
        }

        return location;
    }

    private String getNamespaceLastSegment(Model model) {
        String lastSegment;
        String ns = trimNs(model);
        // Without a dot the whole trimmed namespace is the segment: "a9#" gives "a9", and
        // "a9.search#" gives "search".
        if (ns.lastIndexOf('.') == -1) {
            lastSegment = ns;
        } else {
            lastSegment = ns.substring(ns.lastIndexOf('.') + 1);
        }
        return lastSegment;
    }

    private String generateLocation(Model model) {
        String lastSegment;
        String ns = trimNs(model);
        if (ns.lastIndexOf('.') == -1) {
            lastSegment = ns;
        } else {
            lastSegment = ns.substring(ns.lastIndexOf('.') + 1);
        }

        String extension = (model instanceof ServiceModel) ? ".wsdl" : ".xsd";
        return "lib" + lastSegment + "/" + lastSegment + extension;
    }

    private String generateNamespace(Model model) {
       // Example: "com.amazon.a9.search#" trims to "a9.search" and becomes the prefix followed by
       // "a9/search".
       return INTERNAL_PREFIX + trimNs(model).replace('.', '/');
    }

    /**
     * Strips a leading "com.amazon." and the required trailing '#' from the model's namespace.
     */
    private String trimNs(Model model) {
        String trimmedNs;
        String ns = model.getId().getNamespace();

        // A null namespace, or one without the trailing '#', fails with IllegalStateException,
        // which propagates out of the visit for this model.
        if (ns == null) {
            throw new IllegalStateException();
        }
        if (ns.startsWith(COM_AMAZON)) {
            trimmedNs = ns.substring(COM_AMAZON.length(), ns.length());
        } else {
            trimmedNs = ns;
        }

        if (!trimmedNs.endsWith("#")) {
            throw new IllegalStateException();
        }

        // Example: "com.amazon.a9.search#" becomes "a9.search", and "org.x#" keeps its leading
        // part and becomes "org.x".
        trimmedNs = trimmedNs.substring(0, trimmedNs.length() - 1);
        return trimmedNs;
    }

    /**
     * Given a Model with a Source Position, returns the last path element in the
     * FileSource of the Position.
     *
     * Returns null if there is no Position or no FileSource.
     *
     * Example: given
     *   Pos: "foo/a9.123abc.xml [line=10, col=10]"
     * this method returns:
     *   "a9.123abc.xml"
     */
    private static String getLastSegOfFileSourceFromModel(final Model model) {
        if (model == null) {
            return null;
        }
        String fileSource = getFileSourceFromModel(model);
        // A source of "N/A" is treated like having no source at all.
        if (fileSource == null || fileSource.equals("N/A")) {
            return null;
        }

        // Forward slashes take precedence; a backslash is searched for only when there is no '/',
        // so "a\b/c.xml" yields "c.xml".
        int idx = fileSource.lastIndexOf('/');
        if (idx < 0) {
            idx = fileSource.lastIndexOf('\\');
        }
        if (idx < 0) {
            return fileSource;
        }

        return fileSource.substring(idx+1);
    }

    /**
     * Given a Model with a Source Position, return the FileSource of the Position.
     *
     * Returns null if there is no Position or no FileSource.
     */
    private static String getFileSourceFromModel(final Model model) {
        if (model == null) {
            return null;
        }

        CharSequence sourceCS = model.getId().getSource();
        if (sourceCS == null) {
            return null;
        }

        String source = sourceCS.toString();

        int idx = source.indexOf(" [");
        // Requires " [" after at least one character, so a source without it, or one starting with
        // it, yields null. Example: "foo/a9.xml [line=10, col=10]" gives "foo/a9.xml".
        if (idx > 0) {
            return source.substring(0, idx);
        }

        return null;
    }
}
