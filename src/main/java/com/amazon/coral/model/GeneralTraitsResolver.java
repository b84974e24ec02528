package com.amazon.coral.model;

import com.amazon.coral.model.xml.TraitNamespaceResolver;
import com.amazon.coral.util.reflection.MetaInfClassLocator;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * The GeneralTraitsResolver generates traits descriptors for all compiled trait classes provided to it at construction
 * time. The set of compiled trait classes is typically obtained using {@link MetaInfClassLocator} but can be
 * overridden by providing the full list of trait classes in the constructor argument. A
 * {@link TraitDescriptorFactory} may also be provided.
 */
public class GeneralTraitsResolver implements TraitsResolver {
    private final TraitDescriptorFactory traitDescriptorFactory;
    private final Iterable<Class<? extends Traits>> traitClasses;

    public GeneralTraitsResolver() {
        // Uses reflective descriptors for every Traits class that MetaInfClassLocator lists.
        this(new ReflectiveTraitDescriptorFactory(), getTraitClasses());
    }

    private static Iterable<Class<? extends Traits>> getTraitClasses() {
        // Get Traits implementing classes from MetaInfClassLocator.
        return MetaInfClassLocator.CLASSES.get(Traits.class);
    }

    public GeneralTraitsResolver(final TraitDescriptorFactory traitDescriptorFactory,
            final Iterable<Class<? extends Traits>> traitClasses) {
        if (traitDescriptorFactory == null) {
            throw new IllegalArgumentException("traitDescriptorFactory cannot be null");
        }
        if (traitClasses == null) {
            throw new IllegalArgumentException("traitClasses cannot be null");
        }
        this.traitDescriptorFactory = traitDescriptorFactory;
        this.traitClasses = traitClasses;
    }

    /**
     * Keys are qualified XML names. Classes whose package has no entry in namespaceMap are
     * skipped. A null namespaceMap throws NullPointerException.
     */
    @Override
    public Map<String, TraitDescriptor> getTraits(Map<String, String> namespaceMap) {
        final Map<String, TraitDescriptor> traits = new HashMap<String, TraitDescriptor>();

        for (final Class<? extends Traits> traitClass : traitClasses) {
            final String traitPackage = traitClass.getPackage().getName();
            if ( ! namespaceMap.containsKey(traitPackage)) {
                // consumer specified no prefix for this traits package
                continue;
            }

            // Check if the trait class can be instantiated.
            int mod = traitClass.getModifiers();
            // Abstract classes and non-static inner classes are skipped, since neither can be
            // instantiated on its own.
            if (Modifier.isAbstract(mod) || (traitClass.getEnclosingClass() != null && !Modifier.isStatic(mod))) {
                continue;
            }

            String xmlns = namespaceMap.get(traitPackage);
            TraitDescriptor traitDescriptor = traitDescriptorFactory.create(traitClass);

            // Defined AST name (namespaceMap key) is used to identify trait.
            // Consumers may choose to use the empty namespace. (e.g. source model does)
            String xmlName = TraitNamespaceResolver.getFullyQualifiedXmlName(xmlns, traitDescriptor.getName());

            // On a name clash the first class wins, so the iteration order of traitClasses decides
            // which descriptor is kept.
            if ( ! traits.containsKey(xmlName)) {
                traits.put(xmlName, traitDescriptor);
            }
        }

        return traits;
    }
}
