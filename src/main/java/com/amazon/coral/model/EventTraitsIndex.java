package com.amazon.coral.model;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.amazon.coral.reflect.CachedClassInfoFactory;
import com.amazon.coral.reflect.ClassInfo;
import com.amazon.coral.reflect.ClassInfoFactory;
import com.amazon.coral.reflect.Invoker;
import com.amazon.coral.reflect.ReflectiveClassInfoFactory;
import com.amazon.coral.value.EventStreamDecoder;
import com.amazon.coral.value.EventStreamEncoder;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides a set of caches for lookups in relation to event streams.
 */
public final class EventTraitsIndex extends WrappedModelIndex<ModelIndex> {
    /**
     * Weak keys let an index that is no longer referenced elsewhere be dropped together with its
     * EventTraitsIndex. Guava compares weak keys by identity, so equal but distinct indexes each
     * get their own entry.
     */
    private static final LoadingCache<ModelIndex, EventTraitsIndex> CACHE = CacheBuilder
            .newBuilder()
            .weakKeys()
            .build(new CacheLoader<ModelIndex, EventTraitsIndex>() {
                @Override
                public EventTraitsIndex load(final ModelIndex modelIndex) {
                    return new EventTraitsIndex(modelIndex);
                }
            });

    /**
     * Class info is shared across every index through one caching factory, so each structure class
     * is reflected once.
     */
    private static final ClassInfoFactory CLASS_INFO_FACTORY = new CachedClassInfoFactory(new ReflectiveClassInfoFactory());

    /**
     * Has an entry for every structure that carries JavaTraits, whether or not it has an event
     * stream member.
     */
    private final Map<Model, EventStructureInfo> structures = new HashMap<Model, EventStructureInfo>();

    /**
     * An EventTraitsIndex is returned as is, so one is never wrapped in another. Any other index
     * gets one instance, built on first use and then reused.
     */
    public static EventTraitsIndex forIndex(final ModelIndex index) {
        if (index instanceof EventTraitsIndex) {
            return (EventTraitsIndex) index;
        }
        else {
            return CACHE.getUnchecked(index);
        }
    }

    /**
     * Every structure is loaded up front. A class or codec that fails to load aborts construction,
     * and forIndex then throws it unchecked.
     */
    EventTraitsIndex(final ModelIndex index) {
        super(index);

        getModels(StructureModel.class).forEach(this::loadStructure);
    }

    /**
     * Given the ID of a StructureModel, finds the JavaTraits on that structure, and if it has any
     * event stream members, loads them into the cache. Recursively does the same thing for
     * any parent structures that it has.
     * @param id The ID
     */
    private void loadStructure(Model.Id id) {
        final StructureModel model = (StructureModel) getModel(id);

        // Already loaded, either directly or earlier as another structure's parent.
        if (structures.containsKey(model)) {
            return;
        }

        final JavaTraits traits = model.getTraits(JavaTraits.class);

        // No entry is made here, so getStructure rejects this model.
        if (traits == null) {
            return;
        }

        EventStructureInfo parent = null;
        final Model.Id parentId = model.getParent();
        // The parent is loaded first so its info can be inherited. A parent without JavaTraits has
        // no entry, which leaves parent null and nothing inherited.
        if (!parentId.equals(Model.Id.NONE)) {
            loadStructure(parentId);
            parent = this.structures.get(getModel(parentId));
        }

        this.structures.put(model, new EventStructureInfo(model, this, parent));
    }

    /**
     * Gets metadata about event operations on a structure.
     * @param model The structure model (must be from the index used to construct this object)
     * @return The information
     */
    public EventStructureInfo getStructure(final Model model) {
        Preconditions.checkNotNull(model, "model");

        // A model from a different index, or one without JavaTraits, misses here.
        final EventStructureInfo info = structures.get(model);
        if (info == null) {
            throw new IllegalArgumentException("No event streaming members are associated with " + model);
        }
        return info;
    }

    /**
     * Holds information and state about a single structure. This class is created once for a
     * structure per model index and is cached in the EventTraitsIndex.
     */
    public static class EventStructureInfo {
        /**
         * The model that this info is constructed for
         */
        private final StructureModel model;

        /**
         * The event stream member inside this structure, or null if no such member exists.
         */
        private EventStreamMember eventStreamMember;

        /**
         * A method with the following signature that gets an encoder:
         * <code>static EventStreamEncoder getEncoder(final String contentType)</code>
         */
        private Method getEncoderMethod;

        /**
         * A constructor for a structure's event stream decoder
         */
        private Constructor<?> decoderConstructor;

        /**
         * Starts from the parent's member and codec, then scans its own members. At most one event
         * stream member is kept across the whole parent chain.
         */
        EventStructureInfo(final StructureModel model, final EventTraitsIndex index, final EventStructureInfo parent) {
            this.model = model;

            final JavaTraits traits = model.getTraits(JavaTraits.class);
            if (traits == null) {
                throw new IllegalArgumentException("No java traits found on model " + model.getId());
            }

            final String className = traits.getClassName();
            final ClassInfo classInfo;

            try {
                // Get the class info
                final Class<?> structureClass = Class.forName(className);
                classInfo = CLASS_INFO_FACTORY.newClassInfo(structureClass);
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }

            // Copying before the member scan is what lets the check below reject a second stream
            // declared under an inherited one.
            if (parent != null) {
                this.eventStreamMember = parent.eventStreamMember;
                this.getEncoderMethod = parent.getEncoderMethod;
                this.decoderConstructor = parent.decoderConstructor;
            }

            for (final CharSequence memberName : model.getMemberNames()) {
                final ReferenceModel memberModel = model.getMemberModel(memberName);

                final Model targetModel = index.getModel(memberModel.getTarget());

                // Only members whose target carries EventStreamTraits count as event streams.
                if (targetModel.getTraits(EventStreamTraits.class) == null) {
                    continue;
                }

                if (this.eventStreamMember != null) {
                    throw new RuntimeException("There is already an event stream defined for  " + model);
                }

                final String javaName = memberModel.getTraits(JavaNameTraits.class).getName();

                this.eventStreamMember = new EventStreamMember(targetModel, classInfo, javaName);
                // The scan stops at the first match, so the duplicate check above only trips on a
                // member inherited from the parent.
                break;
            }

            if (this.eventStreamMember != null) {
                // Encoder and decoder are set together or not at all, so having exactly one means
                // the state is inconsistent.
                if (getEncoderMethod == null ^ decoderConstructor == null) {
                    throw new RuntimeException("We found only one of the encoder and decoder for " + model);
                }

                try {
                    // An inherited codec is reused; lookup happens only when none was inherited.
                    if (getEncoderMethod == null) {
                        final Model.Id targetId = this.eventStreamMember.targetModel.getId();
                        final String ns = targetId.getNamespace();
                        // Drops the namespace's last character, for example "com.example#" becomes
                        // "com.example". A target named Foo then loads com.example.FooEncoder and
                        // com.example.FooDecoder.
                        final String packageName = ns.substring(0, ns.length() - 1);

                        final String classNamePrefix = packageName + "." + targetId.getName();
                        final Class<?> encoderClass = Class.forName(classNamePrefix + "Encoder");
                        final Class<?> decoderClass = Class.forName(classNamePrefix + "Decoder");
                        // Must be public; it is later invoked with a null receiver, so it must
                        // also be static.
                        getEncoderMethod = encoderClass.getMethod("getEncoder", String.class);
                        // The decoder class needs a public no-argument constructor.
                        decoderConstructor = decoderClass.getConstructor();
                    }
                }
                catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Unable to load event stream codec", e);
                }
            }
        }

        /**
         * Returns the event stream member (there will be only one), or null if one does not exist
         */
        public EventStreamMember getEventStreamMember() {
            return eventStreamMember;
        }

        /**
         * @return A new encoder for an event stream member
         */
        public EventStreamEncoder getEncoder(final String contentType) {
            // Null exactly when neither this structure nor any parent has an event stream member.
            if (getEncoderMethod == null) {
                throw new IllegalStateException("This structure has no event info");
            }

            try {
                // Null receiver because the method is static. The result is cast to
                // EventStreamEncoder without a prior check.
                return (EventStreamEncoder) getEncoderMethod.invoke(null, contentType);
            }
            catch (IllegalAccessException | InvocationTargetException e) {
                throw new RuntimeException("Couldn't invoke getEncoder", e);
            }
        }

        public EventStreamDecoder getDecoder() {
            if (decoderConstructor == null) {
                throw new IllegalStateException("This structure has no event info");
            }

            try {
                // Every call returns a fresh decoder instance.
                return (EventStreamDecoder) decoderConstructor.newInstance();
            } catch (Exception e) {
                throw new RuntimeException("Couldn't create a new event stream decoder", e);
            }
        }
    }

    /**
     * Holds information about a member that has an associated event stream.
     */
    public static class EventStreamMember {
        /**
         * The event stream model
         */
        private final Model targetModel;

        /**
         * The member's class info getter
         */
        private final Invoker getter;

        /**
         * The member's class info setter
         */
        private final Invoker setter;

        /**
         * Getter and setter are resolved by the member's Java name on the structure class.
         */
        EventStreamMember(final Model model, final ClassInfo classInfo, final String memberJavaName) {
            this.targetModel = model;
            this.getter = classInfo.getGetter(memberJavaName);
            this.setter = classInfo.getSetter(memberJavaName);
        }

        public Model getTargetModel() {
            return targetModel;
        }

        public Invoker getGetter() {
            return getter;
        }

        public Invoker getSetter() {
            return setter;
        }
    }
}
