/*
 * Runs XML model definitions through DefaultModelIndexFactory and checks what comes out. One part
 * checks the finished index: it is immutable, default traits such as fault and Codigo dir, file
 * and namespace are filled in, and the BSF, AWS query error and Codigo helper indexes can find the
 * defaulted models. The other part checks that validation refuses broken references, cycles,
 * misplaced traits and bad trait values. It does this with a ModelValidationException whose
 * message names the offending item. Inline fragments go through load, so every model in them gets
 * the same assembly and therefore the namespace NS.
 */
package com.amazon.coral.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

import com.amazon.coral.model.immutable.ImmutableModelIndex;
import com.amazon.coral.model.validation.ModelValidationException;
import com.amazon.coral.model.xml.XmlModelIndexFactory;

public class ModelPipelineTest {
    /**
     * Namespace of every model id in the com.example.pipeline assembly: the assembly name followed
     * by '#'.
     */
    private static final String NS = "com.example.pipeline#";

    /**
     * Wraps a fragment in a definition root with a fixed assembly and version. It passes the
     * result through XmlModelIndexFactory and then DefaultModelIndexFactory, so inline models get
     * the same defaulting and validation as pipeline.xml.
     */
    static ModelIndex load(String definitions) {
        return new DefaultModelIndexFactory(new XmlModelIndexFactory(
                "<definition assembly=\"com.example.pipeline\" version=\"1.0\">" + definitions + "</definition>"))
                .newModelIndex();
    }

    /**
     * Passes only when loading throws ModelValidationException with a message containing the given
     * text. The AssertionError from fail, and any other exception type, escapes the catch and
     * fails the test.
     */
    private static void refused(String definitions, String message) {
        try {
            load(definitions);
            fail("accepted: " + definitions);
        } catch (ModelValidationException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void defaultsTraitsAndFreezes() throws Exception {
        // pipeline.xml sits next to this class on the test classpath; going through toURI turns
        // the resource URL into a usable File path.
        File file = new File(getClass().getResource("pipeline.xml").toURI());
        ModelIndex index = new DefaultModelIndexFactory(file).newModelIndex();
        assertTrue(index instanceof ImmutableModelIndex);
        Model broken = index.getModel(new Model.Id("Broken", NS));
        // Fault traits are not given to every model: Broken carries them, and Thing, from the same
        // file, does not.
        assertNotNull(broken.getTraits(FaultTraits.class));
        assertNull(index.getModel(new Model.Id("Thing", NS)).getTraits(FaultTraits.class));
        Model name = index.getModel(new Model.Id("Name", NS));
        // The expected file name is the source file name plus ".xsd" under the dir, so
        // pipeline.xml becomes libpipeline/pipeline.xml.xsd. In the namespace, the assembly's dots
        // become slashes: com.example.pipeline becomes com/example/pipeline.
        assertEquals("libpipeline", name.getTraits(CodigoDirTraits.class).getDir());
        assertEquals("libpipeline/pipeline.xml.xsd",
                name.getTraits(CodigoFileTraits.class).getFile());
        assertEquals("http://internal.example/com/example/pipeline",
                CodigoTraitsIndex.getNamespaceForModel(name));
    }

    @Test
    public void indexHelpersFindDefaultedModels() throws Exception {
        ModelIndex index = new DefaultModelIndexFactory(new File(getClass().getResource("pipeline.xml").toURI()))
                .newModelIndex();
        StructureModel broken = (StructureModel) index.getModel(new Model.Id("Broken", NS));
        BsfTraitsIndex bsf = new BsfTraitsIndex(index);
        // The BSF name lookup is expected to use "amazon." plus the assembly plus the model name.
        // The member lookup with lower-case "message" is expected to find the member declared as
        // "Message".
        assertSame(broken, bsf.getModel("amazon.com.example.pipeline.Broken"));
        assertSame(broken.getMemberModel("Message"), bsf.getMemberModel(broken, "message"));
        OperationModel get = (OperationModel) index.getModel(new Model.Id("Get", NS));
        // The error model is looked up by its short name through the operation Get.
        assertSame(broken, new AwsQueryErrorTraitsIndex(index).getErrorModel(get, "Broken"));
        CodigoTraitsIndex codigo = new CodigoTraitsIndex(index);
        assertTrue(codigo.getModelsForFile("libpipeline/pipeline.xml.xsd").iterator().hasNext());
        assertEquals(broken, codigo.getModelForName("http://internal.example/com/example/pipeline", "Broken"));
    }

    @Test
    public void refusesBrokenReferencesAndHierarchies() {
        refused("<structure name=\"S\"><member name=\"m\" target=\"Missing\"/></structure>", "Missing");
        refused("<structure name=\"S\" isa=\"Missing\"/>", "Missing");
        // A two-step isa cycle, A to B and back to A, must be refused with a message that names A.
        refused("<structure name=\"A\" isa=\"B\"/><structure name=\"B\" isa=\"A\"/>", "A");
    }

    @Test
    public void refusesBadWiringAndPlacement() {
        // Each fragment points a target at a model kind or placement the validator refuses. The
        // check only needs the message to name the target, or the bad xml name value "1bad".
        refused("<string name=\"S\"/><service name=\"Svc\"><operation target=\"S\"/></service>", "S");
        refused("<structure name=\"E\"/><operation name=\"Op\"><error target=\"E\"/></operation>", "E");
        refused("<structure name=\"S\"/><http target=\"S\"><verb value=\"GET\"/><uri value=\"/x\"/></http>", "S");
        refused("<structure name=\"U\"/><union target=\"U\"/>", "U");
        refused("<string name=\"S\"/><xmlname target=\"S\"><xmlname value=\"1bad\"/></xmlname>", "1bad");
        refused("<structure name=\"C\"/><codigochoice target=\"C\"/>", "C");
    }

    @Test
    public void refusesALocationWithoutADir() {
        // A location with no slash has no directory part. This exact message text is expected.
        refused("<string name=\"S\"/><codigolocation target=\"S\"><location value=\"noslash.xsd\"/></codigolocation>",
                "CodigoLocation \"noslash.xsd\" is not a relative path");
    }

    @Test
    public void listsAFileOncePerNamespace() {
        // Both models come from one inline source and map to the same libpipeline/unnamed.xsd. The
        // list for the namespace must hold that file only once.
        CodigoTraitsIndex codigo = new CodigoTraitsIndex(load("<string name=\"A\"/><string name=\"B\"/>"));
        assertEquals(java.util.Arrays.asList("libpipeline/unnamed.xsd"),
                codigo.getFilesForNamespace("http://internal.example/com/example/pipeline"));
    }

    @Test
    public void refusesBadTraitValues() {
        // "FETCH" is not an accepted HTTP verb. Then come a length with min 5 above max 1, a
        // repeated enum value, and a member default of 5 outside the range 0 to 3. The last
        // message cites the member id, NS plus "S$b".
        refused("<operation name=\"Op\"/><http target=\"Op\"><verb value=\"FETCH\"/><uri value=\"/x\"/></http>",
                "FETCH");
        refused("<string name=\"L\"/><length target=\"L\"><min value=\"5\"/><max value=\"1\"/></length>", "L");
        refused("<string name=\"E\"/><enum target=\"E\"><enumValue value=\"a\"/><enumValue value=\"a\"/></enum>",
                "a");
        refused("<byte name=\"B\"/><range target=\"B\"><min value=\"0\"/><max value=\"3\"/></range>"
                + "<structure name=\"S\"><member name=\"b\" target=\"B\"/></structure>"
                + "<default target=\"S$b\"><value value=\"5\"/></default>", "invalid value on com.example.pipeline#S$b: 5");
    }

    @Test
    public void membersWithoutAJsonNameGoByTheirMemberName() {
        // S has members a and b, both targeting string N, and neither has a json name of its own.
        String members = "<string name=\"N\"/><structure name=\"S\"><member name=\"a\" target=\"N\"/>"
                + "<member name=\"b\" target=\"N\"/></structure>";
        // Renaming a to "A" is accepted because no other member goes by "A".
        assertNotNull(load(members + "<jsonname target=\"S$a\"><name value=\"A\"/></jsonname>")
                .getModel(new Model.Id("S", NS)));
        // Renaming a to "b" clashes with member b, which has no json name and so goes by its
        // member name "b".
        refused(members + "<jsonname target=\"S$a\"><name value=\"b\"/></jsonname>", "json name \"b\"");
    }

    @Test
    public void readsARootWithADefaultNamespaceDeclaration() {
        // A default xmlns on the root must not stop the elements from being read. The assembly
        // attribute still yields the namespace NS.
        assertNotNull(new XmlModelIndexFactory("<definition xmlns=\"urn:example\" assembly=\"com.example.pipeline\""
                + " version=\"1.0\"><string name=\"S\"/></definition>").newModelIndex().getModel(new Model.Id("S", NS)));
    }
}
