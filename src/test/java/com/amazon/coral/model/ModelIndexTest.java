/*
 * Exercises the model index API on a small sample built in code. sample adds a string, a
 * three-level structure chain Base, Middle, Leaf, a list and a map of the string, an operation and
 * a service, all linked by Model.Id. The tests read the mutable BasicModelIndex back, freeze it
 * into ImmutableModelIndex, follow the parent chain through HierarchyIndex and compatible-model
 * lookups, derive Java class names, and check Model.Id equality and serialization. Each test
 * builds its own sample, so an addition made in one test never reaches another.
 */
package com.amazon.coral.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import com.amazon.coral.model.basic.BasicListModel;
import com.amazon.coral.model.basic.BasicMapModel;
import com.amazon.coral.model.basic.BasicModel;
import com.amazon.coral.model.basic.BasicModelIndex;
import com.amazon.coral.model.basic.BasicOperationModel;
import com.amazon.coral.model.basic.BasicReferenceModel;
import com.amazon.coral.model.basic.BasicServiceModel;
import com.amazon.coral.model.basic.BasicStringModel;
import com.amazon.coral.model.basic.BasicStructureModel;
import com.amazon.coral.model.defaults.DefaultJavaClassname;
import com.amazon.coral.model.immutable.ImmutableModelIndex;
import com.amazon.coral.model.immutable.ImmutableStructureModel;

public class ModelIndexTest {
    /**
     * Namespace of every top-level sample id. Member ids extend it with the owner's name and a
     * dollar sign, for example com.example#Base$.
     */
    private static final String NS = "com.example#";

    /**
     * Sets the id in place and returns the same object with its own type, so the call can wrap a
     * constructor.
     */
    private static <M extends BasicModel> M named(M m, String name) {
        m.setId(new Model.Id(name, NS));
        return m;
    }

    /**
     * A reference has its own id in the owner's member namespace and points at a target id.
     */
    private static BasicReferenceModel ref(String name, String ns, Model.Id target) {
        BasicReferenceModel r = new BasicReferenceModel();
        r.setId(new Model.Id(name, ns));
        r.setTarget(target);
        return r;
    }

    /**
     * Model.Id.NONE as the parent marks a root structure.
     */
    private static BasicStructureModel structure(String name, Model.Id parent) {
        BasicStructureModel s = named(new BasicStructureModel(), name);
        s.setParent(parent);
        return s;
    }

    /** Base &lt;- Middle &lt;- Leaf, a string, a list and a map of strings, an operation and a service. */
    static BasicModelIndex sample() {
        BasicModelIndex index = new BasicModelIndex();
        BasicStringModel string = named(new BasicStringModel(), "Text");
        index.addModel(string);
        BasicStructureModel base = structure("Base", Model.Id.NONE);
        BasicReferenceModel member = ref("text", NS + "Base$", string.getId());
        base.setMemberModel("text", member);
        // Of the references, only Base's member is added to the index itself; the list and map
        // references exist only inside their owners.
        index.addModel(member);
        index.addModel(base);
        // Middle and Leaf name their parents by id, which forms the chain Base, Middle, Leaf that
        // the hierarchy tests follow.
        BasicStructureModel middle = structure("Middle", base.getId());
        index.addModel(middle);
        index.addModel(structure("Leaf", middle.getId()));
        BasicListModel list = named(new BasicListModel(), "Texts");
        list.setMemberModel(ref("member", NS + "Texts$", string.getId()));
        index.addModel(list);
        BasicMapModel map = named(new BasicMapModel(), "TextMap");
        map.setKeyModel(ref("key", NS + "TextMap$", string.getId()));
        map.setValueModel(ref("value", NS + "TextMap$", string.getId()));
        index.addModel(map);
        BasicOperationModel op = named(new BasicOperationModel(), "Get");
        // The operation takes Base as its input and Middle as its output.
        op.setInput(base.getId());
        op.setOutput(middle.getId());
        index.addModel(op);
        BasicServiceModel service = named(new BasicServiceModel(), "Svc");
        service.addOperation(op.getId());
        index.addModel(service);
        return index;
    }

    private static Set<Model.Id> ids(Iterable<Model.Id> it) {
        Set<Model.Id> s = new HashSet<>();
        it.forEach(s::add);
        return s;
    }

    @Test
    public void buildsAnIndexInCodeAndReadsItBack() {
        BasicModelIndex index = sample();
        // The lookup id names a different source file, yet it finds Base, because source is not
        // part of id equality.
        StructureModel base = (StructureModel) index.getModel(new Model.Id("Base", NS, "elsewhere.xml"));
        assertEquals(new Model.Id("Text", NS), base.getMemberModel("text").getTarget());
        assertNull(base.getMemberModel("none"));
        // Three structures: Base, Middle and Leaf. Asking for Model.class must give the same ids
        // as asking for all models.
        assertEquals(3, ids(index.getModels(StructureModel.class)).size());
        assertEquals(ids(index.getModels()), ids(index.getModels(Model.class)));
        OperationModel op = (OperationModel) index.getModel(new Model.Id("Get", NS));
        assertEquals("Base", op.getInput().getName());
        // The id's full form is the namespace followed directly by the name.
        assertEquals("com.example#Get", op.getId().getId().toString());
        MapModel map = (MapModel) index.getModel(new Model.Id("TextMap", NS));
        assertEquals(StringModel.class, index.getModel(map.getValueModel().getTarget()).getModelType());
        assertEquals(op.getId(), ((ServiceModel) index.getModel(new Model.Id("Svc", NS))).getOperations().iterator().next());

        // Re-adding an equal model under a used id is accepted. A model of a different type under
        // the same id throws DuplicateIdException, which carries the model already present and
        // names the id.
        index.addModel(named(new BasicStringModel(), "Text")); // equal model: allowed
        try {
            index.addModel(named(new BasicListModel(), "Text"));
            fail("a different model under the same id");
        } catch (DuplicateIdException e) {
            assertEquals(StringModel.class, e.conflictingModel.getModelType());
            assertTrue(e.getMessage().contains("Text"));
        }
    }

    @Test
    public void freezesWithEqualContentAndHierarchy() {
        BasicModelIndex index = sample();
        // The frozen copy keeps the same ids and model types, and freezing an already frozen index
        // gives an equal index.
        ImmutableModelIndex frozen = new ImmutableModelIndex(index);
        assertEquals(ids(index.getModels()), ids(frozen.getModels()));
        for (Model.Id id : index.getModels()) {
            assertEquals(index.getModel(id).getModelType(), frozen.getModel(id).getModelType());
        }
        assertEquals(frozen, new ImmutableModelIndex(frozen));
        Set<Model.Id> compatible = new HashSet<>();
        // The compatible models of Base are Base itself and its two descendants. A string has no
        // structure hierarchy, so its set is empty.
        frozen.getCompatibleModels(new Model.Id("Base", NS)).forEach(m -> compatible.add(m.getId()));
        assertEquals(ids(java.util.Arrays.asList(new Model.Id("Base", NS), new Model.Id("Middle", NS),
                new Model.Id("Leaf", NS))), compatible);
        assertTrue(frozen.getCompatibleModels(new Model.Id("Text", NS)).isEmpty());

        // getParent here returns null rather than Model.Id.NONE, and the immutable copy must still
        // be built and compare equal to another copy.
        BasicStructureModel orphan = named(new BasicStructureModel() {
            @Override
            public Model.Id getParent() {
                return null;
            }
        }, "Orphan");
        assertEquals(new ImmutableStructureModel(orphan), new ImmutableStructureModel(orphan));
    }

    @Test
    public void hierarchyIndexFollowsIsaChains() {
        HierarchyIndex h = new HierarchyIndex(sample());
        Model.Id base = new Model.Id("Base", NS);
        Model.Id leaf = new Model.Id("Leaf", NS);
        // The first argument is the expected type. A Leaf may stand where a Base is expected and
        // is assignable to itself, but not the reverse, and the unrelated string is not assignable
        // to Base.
        assertTrue(h.isAssignable(base, leaf));
        assertTrue(h.isAssignable(leaf, leaf));
        assertFalse(h.isAssignable(leaf, base));
        assertFalse(h.isAssignable(base, new Model.Id("Text", NS)));
    }

    @Test
    public void javaClassnamesComeFromIdsOrBuiltins() {
        BasicModelIndex index = sample();
        DefaultJavaClassname names = new DefaultJavaClassname();
        // For Base, the namespace without its hash sign, followed by the name, gives
        // com.example.Base. Operations get an Activity suffix, a string model maps to
        // java.lang.String, and its enum class name takes a Values suffix.
        assertEquals("com.example.Base", names.newJavaClassname(index.getModel(new Model.Id("Base", NS))));
        assertEquals("com.example.GetActivity", names.newJavaClassname(index.getModel(new Model.Id("Get", NS))));
        StringModel text = (StringModel) index.getModel(new Model.Id("Text", NS));
        assertEquals("java.lang.String", names.newJavaClassname(text));
        assertEquals("com.example.TextValues", names.newEnumClassname(text));
    }

    @Test
    public void idEqualityIgnoresSourceAndNoneStaysOne() throws Exception {
        // The source file takes part in neither equals nor hashCode.
        assertEquals(new Model.Id("A", NS, "a.xml"), new Model.Id("A", NS, "b.xml"));
        assertEquals(new Model.Id("A", NS, "a.xml").hashCode(), new Model.Id("A", NS).hashCode());
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // After a serialization round trip, NONE comes back as the same instance, so identity
        // comparisons against NONE keep working; a freshly built Id is never that instance.
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(Model.Id.NONE);
        }
        Object back = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertSame(Model.Id.NONE, back);
        assertNotSame(Model.Id.NONE, new Model.Id("", ""));
    }
}
