/*
 * Reads sample.xml into an index, writes it out through JsonModelGenerator and parses the text
 * back with org.json to check the structure. The output must have an "xmlns" prefix map, a
 * "models" array of 14 entries with an id, type and traits each, and custom traits keyed by
 * prefix. A second pass with a trait filter shows that matching traits are left out.
 */
package com.amazon.coral.model.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.amazon.coral.model.CoralTraitUri;
import com.amazon.coral.model.DocumentationTraits;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.xml.XmlModelIndexFactory;
import com.amazon.coral.reflect.resource.Resource;

public class JsonModelGeneratorTest {

    /**
     * Searches the models array in order for the entry whose id has this namespace and name. If
     * none matches, it fails with the concatenated id.
     */
    private static JSONObject model(JSONArray models, String namespace, String name) {
        for (int i = 0; i < models.length(); i++) {
            JSONObject id = models.getJSONObject(i).getJSONObject("id");
            if (id.getString("namespace").equals(namespace) && id.getString("name").equals(name)) {
                return models.getJSONObject(i);
            }
        }
        throw new AssertionError(namespace + name);
    }

    @Test
    public void writesValidJsonWithModelsAndTraits() {
        ModelIndex index = new XmlModelIndexFactory(
            new Resource(XmlModelIndexFactory.class.getResource("sample.xml"))).newModelIndex();
        StringBuilder out = new StringBuilder();
        index.accept(new JsonModelGenerator(out));

        JSONObject json = new JSONObject(out.toString());
        assertEquals(CoralTraitUri.fromPackage("com.amazon.coral.model.xml").toString(),
            json.getJSONObject("xmlns").getString("p"));
        JSONArray models = json.getJSONArray("models");
        // sample.xml holds 14 models; XmlModelTest counts the same total from the index.
        assertEquals(14, models.length());
        JSONObject thing = model(models, "com.example#", "Thing");
        assertEquals("Structure", thing.getString("type"));
        assertEquals("A <b>thing</b>.", thing.getJSONObject("traits").getString("documentation"));
        assertEquals("b", model(models, "com.example#", "Name").getJSONObject("traits").getJSONArray("enum").get(1));
        // Member models have the structure's id plus '$' as their namespace. The custom owner
        // trait is keyed with the prefix p declared under "xmlns".
        assertEquals("core", model(models, "com.example#Thing$", "name").getJSONObject("traits")
            .getJSONObject("p:owner").getString("team"));

        // Emptying the builder keeps the second JSON text from being appended to the first, which
        // would break the parse.
        out.setLength(0);
        // Traits matching the predicate are left out of the output, so Thing keeps its other
        // traits but loses documentation.
        index.accept(new JsonModelGenerator(out, t -> t instanceof DocumentationTraits));
        thing = model(new JSONObject(out.toString()).getJSONArray("models"), "com.example#", "Thing");
        assertFalse(thing.getJSONObject("traits").has("documentation"));
    }
}
