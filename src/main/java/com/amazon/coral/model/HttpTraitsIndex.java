package com.amazon.coral.model;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.amazon.coral.reflect.ClassInfo;
import com.amazon.coral.reflect.Invoker;
import com.amazon.coral.util.http.uri.UriPattern;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The HTTP bindings of a model index: for each structure, which members go to the URI, the query
 * string, headers, the status code or the payload, with their bean accessors; for each operation,
 * its URI pattern (see {@link HttpTraits}).
 */
public class HttpTraitsIndex extends WrappedModelIndex<ModelIndex> {
    /**
     * One index per model index, dropped with it.
     */
    private static final LoadingCache<ModelIndex, HttpTraitsIndex> CACHE = CacheBuilder.newBuilder()
            .weakKeys()
            .build(CacheLoader.from(HttpTraitsIndex::new));

    private final JavaTraitsIndex javaIndex;
    private final Map<Model, StructureInfo> structures = new ConcurrentHashMap<>();
    private final Map<Model, UriPattern> patterns = new ConcurrentHashMap<>();

    public HttpTraitsIndex(ModelIndex index) {
        super(index);
        this.javaIndex = JavaTraitsIndex.getCachedIndex(index);
    }

    /**
     * @return the shared index over the model index
     */
    public static HttpTraitsIndex getCachedIndex(ModelIndex index) {
        return CACHE.getUnchecked(index);
    }

    /**
     * @param model a structure model with {@link JavaTraits}
     * @return the bindings of its members
     */
    public StructureInfo getStructure(Model model) {
        return structures.computeIfAbsent(model, m -> new StructureInfo((StructureModel) m));
    }

    /**
     * @return the pattern of the operation's {@link HttpTraits} URI, or null if it has none
     */
    public UriPattern getUriPattern(ServiceModel service, OperationModel operation) {
        final HttpTraits traits = operation.getTraits(HttpTraits.class);
        return traits == null ? null : patterns.computeIfAbsent(operation, o -> new UriPattern(traits.getUri()));
    }

    /**
     * The members of a structure by binding.
     */
    public final class StructureInfo {
        private final List<NamedMemberInfo> labeledMembers = new ArrayList<>();
        private final List<NamedMemberInfo> headerMembers = new ArrayList<>();
        private final List<NamedMemberInfo> bodyMembers = new ArrayList<>();
        private MemberInfo uriMember;
        private MemberInfo queryMapMember;
        private MemberInfo statusMember;
        private MemberInfo payloadMember;

        StructureInfo(StructureModel model) {
            final ClassInfo classInfo = javaIndex.getClassInfo(model);
            for (CharSequence name : model.getMemberNames()) {
                final ReferenceModel ref = model.getMemberModel(name);
                final String javaName = JavaTraitsIndex.javaName(model, name);
                final HttpLabelTraits label = ref.getTraits(HttpLabelTraits.class);
                final HttpHeaderTraits header = ref.getTraits(HttpHeaderTraits.class);
                if (label != null) {
                    labeledMembers.add(new NamedMemberInfo(label.getLabel(), ref, classInfo, javaName));
                } else if (header != null) {
                    headerMembers.add(new NamedMemberInfo(header.getHeader(), ref, classInfo, javaName));
                } else if (ref.getTraits(HttpUriTraits.class) != null) {
                    uriMember = new MemberInfo(ref, classInfo, javaName);
                } else if (ref.getTraits(HttpQueryStringTraits.class) != null) {
                    queryMapMember = new MemberInfo(ref, classInfo, javaName);
                } else if (ref.getTraits(HttpStatusTraits.class) != null) {
                    statusMember = new MemberInfo(ref, classInfo, javaName);
                } else if (ref.getTraits(HttpPayloadTraits.class) != null) {
                    payloadMember = new MemberInfo(ref, classInfo, javaName);
                } else {
                    bodyMembers.add(new NamedMemberInfo(name.toString(), ref, classInfo, javaName));
                }
            }
        }

        /**
         * @return the member holding the whole request URI ({@link HttpUriTraits}), or null
         */
        public MemberInfo getUriMember() {
            return uriMember;
        }

        /**
         * @return the members bound to URI labels, each named by its label
         */
        public List<NamedMemberInfo> getLabeledMembers() {
            return labeledMembers;
        }

        /**
         * @return the map member bound to the query string, or null
         */
        public MemberInfo getQueryMapMember() {
            return queryMapMember;
        }

        /**
         * @return the member bound to the status code, or null
         */
        public MemberInfo getStatusMember() {
            return statusMember;
        }

        /**
         * @return the members bound to headers, each named by its header
         */
        public List<NamedMemberInfo> getHeaderMembers() {
            return headerMembers;
        }

        /**
         * @return the member that is the whole payload, or null
         */
        public MemberInfo getPayloadMember() {
            return payloadMember;
        }

        /**
         * @return the members with no HTTP binding, which go in the body, each under its member name
         */
        public List<NamedMemberInfo> getBodyMembers() {
            return bodyMembers;
        }
    }

    /**
     * A structure member with its bean accessors.
     */
    public class MemberInfo {
        private final Model targetModel;
        private final Invoker getter;
        private final Invoker setter;

        MemberInfo(ReferenceModel ref, ClassInfo classInfo, String javaName) {
            this.targetModel = getModel(ref.getTarget());
            this.getter = classInfo.getGetter(javaName);
            this.setter = classInfo.getSetter(javaName);
        }

        public Invoker getGetter() {
            return getter;
        }

        public Invoker getSetter() {
            return setter;
        }

        public Model getTargetModel() {
            return targetModel;
        }
    }

    /**
     * A member with the name it is bound to.
     */
    public final class NamedMemberInfo extends MemberInfo {
        private final String name;

        NamedMemberInfo(String name, ReferenceModel ref, ClassInfo classInfo, String javaName) {
            super(ref, classInfo, javaName);
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
