/*
 * Tests XmlModelIndexFactory on sample.xml, read through a Reader, a Resource or a String. It
 * checks parents, documentation, enum entries, CORS max age and custom traits bound through an XML
 * prefix. XmlModelGenerator output must read back into an index that ComparisonModelVisitor finds
 * equal, and a changed copy must be caught. Bad documents must be refused with a
 * ModelIndexFactoryException that names the source and positions.
 */
package com.amazon.coral.model.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.google.common.collect.Iterables;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;
import com.amazon.coral.model.AbstractTraits;
import com.amazon.coral.model.ComparisonModelVisitor;
import com.amazon.coral.model.CorsTraits;
import com.amazon.coral.model.DeprecatedTraits;
import com.amazon.coral.model.DocumentationTraits;
import com.amazon.coral.model.EnumTraits;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.ModelIndexFactoryException;
import com.amazon.coral.model.StructureModel;
import com.amazon.coral.model.Traits;
import com.amazon.coral.model.ValidTrait;
import com.amazon.coral.reflect.resource.Resource;

public class XmlModelTest {

    /** A custom trait, declared in sample.xml under the prefix p. */
    @Trait(name = "owner", targets = Model.class)
    public static class OwnerTraits extends AbstractTraits {
        /**
         * Read from the trait's "team" property in the XML.
         */
        private final String team;

        /**
         * The model reader builds this trait through this constructor. A trait element without the
         * team property is not valid.
         */
        @ValidTrait(requires = "team")
        public OwnerTraits(Class<? extends Traits> type, Model.Id target, String namespace, String source,
                           @TraitProperty(name = "team") String team) {
            super(type, target, namespace, source);
            this.team = team;
        }

        @TraitProperty(name = "team")
        public String getTeam() {
            return team;
        }

        @Override
        public boolean equals(Object o) {
            // Two owner traits are equal only when their teams match, as well as on the fields
            // AbstractTraits compares.
            return o instanceof OwnerTraits && team.equals(((OwnerTraits) o).team) && super.equals(o);
        }
    }

    /** A custom trait whose name has a capital. */
    @Trait(name = "reviewDate", targets = Model.class)
    public static class ReviewDateTraits extends AbstractTraits {
        /**
         * Takes no properties, so a bare element naming the trait is enough.
         */
        @ValidTrait(requires = {})
        public ReviewDateTraits(Class<? extends Traits> type, Model.Id target, String namespace, String source) {
            super(type, target, namespace, source);
        }
    }

    /**
     * Opens a new reader on each call, because a parse consumes the stream it is given.
     */
    static Reader sample() {
        return new InputStreamReader(XmlModelTest.class.getResourceAsStream("sample.xml"), StandardCharsets.UTF_8);
    }

    private static Model.Id id(String name) {
        return new Model.Id(name, "com.example#");
    }

    @Test
    public void readsTheSampleFromAReaderAndFromAResource() {
        ModelIndex index = new XmlModelIndexFactory(sample()).newModelIndex();

        assertEquals(14, Iterables.size(index.getModels()));
        StructureModel special = (StructureModel) index.getModel(id("Special"));
        // Special's parent is Thing, declared in the sample with isa.
        assertEquals(id("Thing"), special.getParent());
        Model thing = index.getModel(id("Thing"));
        assertEquals("A <b>thing</b>.", thing.getTraits(DocumentationTraits.class).getDocumentation().toString());
        // The last enum entry is expected to have the field name "BEE".
        EnumTraits.EnumEntry b = Iterables.getLast(index.getModel(id("Name")).getTraits(EnumTraits.class).getEnumEntries());
        assertEquals("BEE", b.field);
        assertEquals(60, index.getModel(id("ThingService")).getTraits(CorsTraits.class).getMaxAge());
        OwnerTraits owner = index.getModel(new Model.Id("name", "com.example#Thing$")).getTraits(OwnerTraits.class);
        assertEquals("core", owner.getTeam());
        // The trait's namespace is the XML prefix p under which sample.xml declares it.
        assertEquals("p", owner.getNamespace());

        Resource resource = new Resource(XmlModelTest.class.getResource("sample.xml"));
        ModelIndex fromResource = new XmlModelIndexFactory(resource).newModelIndex();
        // ComparisonModelVisitor throws when a model differs from the one in index, so this passes
        // only if the two ways of reading agree.
        fromResource.accept(new ComparisonModelVisitor(index));
        // The id's source names the resource and a bracketed position, here starting at 6.
        assertTrue(fromResource.getModel(id("Thing")).getId().getSource().toString().contains("sample.xml [6,"));
    }

    @Test
    public void writtenXmlReadsBackToAnEqualIndex() {
        ModelIndex index = new XmlModelIndexFactory(sample()).newModelIndex();
        StringBuilder xml = new StringBuilder();
        index.accept(new XmlModelGenerator(xml, true, "com.example"));

        new XmlModelIndexFactory(xml).newModelIndex().accept(new ComparisonModelVisitor(index));

        // Pointing member count at Name instead of Count makes the re-read index differ from the
        // original in exactly one place.
        String changed = xml.toString().replace("name=\"count\" target=\"Count\"", "name=\"count\" target=\"Name\"");
        ModelIndex other = new XmlModelIndexFactory(changed).newModelIndex();
        String message = assertThrows(RuntimeException.class, () -> other.accept(new ComparisonModelVisitor(index)))
            .getMessage();
        assertTrue(message, message.startsWith("Models don't match"));

        // DeprecatedTraits with the same target differ when only their message differs.
        assertNotEquals(new DeprecatedTraits(DeprecatedTraits.class, id("Count"), "", "s", "old"),
            new DeprecatedTraits(DeprecatedTraits.class, id("Count"), "", "s", "gone"));
    }

    @Test
    public void readsACustomTraitWhoseNameHasCapitals() {
        // Prefix p is bound to the urn for the package holding ReviewDateTraits, so "p:reviewDate"
        // resolves to that class despite the capital D.
        ModelIndex index = new XmlModelIndexFactory("<definition assembly=\"com.example\" version=\"1.0\""
            + " xmlns:p=\"urn:coral:traits:com.amazon.coral.model.xml\"><string name=\"Name\"/>"
            + "<p:reviewDate target=\"Name\"/></definition>").newModelIndex();
        assertNotNull(index.getModel(id("Name")).getTraits(ReviewDateTraits.class));
    }

    /**
     * Labels the input "bad.xml" through SourceReader so error messages cite that name. The error
     * message must contain every expected fragment.
     */
    private static void assertRefused(String xml, String... expected) {
        String message = assertThrows(ModelIndexFactoryException.class,
            () -> new XmlModelIndexFactory(new SourceReader("bad.xml", new StringReader(xml))).newModelIndex())
            .getMessage();
        for (String s : expected) {
            assertTrue(message, message.contains(s));
        }
    }

    @Test
    public void refusesBadDocumentsNamingTheSource() {
        String head = "<definition assembly=\"a\" version=\"1.0\">\n";
        assertRefused(head + "<foo name=\"x\"/></definition>", "Unexpected element 'foo'", "bad.xml [2,");
        assertRefused(head + "<string/></definition>", "'name'", "bad.xml [2,");
        assertRefused(head + "<string name=\"S\"/>\n<integer name=\"S\"/></definition>",
            "Duplicate model", "bad.xml [2,", "bad.xml [3,");
        assertRefused("<!DOCTYPE definition>\n" + head + "</definition>", "DOCTYPE", "bad.xml [1,");
    }
}
