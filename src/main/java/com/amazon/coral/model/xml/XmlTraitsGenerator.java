package com.amazon.coral.model.xml;

import com.amazon.coral.model.AbstractTraitsVisitor;
import com.amazon.coral.model.CorsTraits;
import com.amazon.coral.model.DocumentationTraits;
import com.amazon.coral.model.EnumTraits;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ReflectiveTraitDescriptorFactory;
import com.amazon.coral.model.TraitDescriptor;
import com.amazon.coral.model.TraitDescriptorFactory;
import com.amazon.coral.model.TraitPropertyDescriptor;
import com.amazon.coral.model.Traits;
import com.amazon.coral.model.XmlNameTraits;
import com.amazon.coral.model.XmlNamespaceTraits;

import java.io.IOException;

/**
 * Writes a model's traits as XML elements whose target attribute names the model.
 */
public class XmlTraitsGenerator extends AbstractTraitsVisitor {

    private final Appendable out;

    private final String modelname;

    private final String namespace;

    private final boolean prettyxml;

    private final TraitDescriptorFactory traitDescriptorFactory;

    private final TraitNamespaceResolver traitNamespaceResolver;

    /**
     * Creates a generator that writes the traits of the given model, using a
     * default assembly name.
     *
     * @param out
     *            An appendable where the output will be written to
     * @param model
     *            The model
     */
    public XmlTraitsGenerator(Appendable out, Model model) {
        // With this default, the namespace is left out only when it equals
        // "contents.fully.qualified#".
        this(out, model, "contents.fully.qualified");
    }

    /**
     * Creates a generator that writes the traits of the given model. The
     * traits will be prettified.
     *
     * @param out
     *            An appendable where the output will be written to
     * @param model
     *            The model
     * @param assembly
     *            The assembly name
     */
    public XmlTraitsGenerator(Appendable out, Model model, String assembly) {
        this(out, model, assembly, true);
    }

    /**
     *
     * Creates a generator that writes the traits of the given model.
     *
     * @param out
     *            An appendable where the output will be written to
     * @param model
     *            The model
     * @param assembly
     *            The assembly name
     * @param prettyxml
     *            The flag that specifies whether the traits should be
     *            prettified. If true, the traits will be pretty otherwise not.
     */
    public XmlTraitsGenerator(Appendable out, Model model, String assembly, boolean prettyxml) {
        this(out, model, assembly, prettyxml, new ReflectiveTraitDescriptorFactory(), new TraitNamespaceResolver());
    }

    /**
     * Creates a generator that writes the traits of the given model.
     *
     * @param out
     *            An appendable where the output will be written to
     * @param model
     *            The model
     * @param assembly
     *            The assembly name
     * @param prettyxml
     *            The flag that specifies whether the traits should be
     *            prettified. If true, the traits will be pretty otherwise not.
     * @param traitDescriptorFactory
     *            The TraitDescriptorFactory rule
     * @param traitNamespaceResolver
     *            The TraitNamespaceResolver rule
     */
    public XmlTraitsGenerator(Appendable out,
                              Model model,
                              String assembly,
                              boolean prettyxml,
                              TraitDescriptorFactory traitDescriptorFactory,
                              TraitNamespaceResolver traitNamespaceResolver) {
        if (out == null) {
            throw new IllegalArgumentException();
        }
        if (model == null) {
            throw new IllegalArgumentException();
        }
        if (assembly == null) {
            throw new IllegalArgumentException();
        }
        if (traitDescriptorFactory == null) {
            throw new IllegalArgumentException();
        }
        if (traitNamespaceResolver == null) {
            throw new IllegalArgumentException();
        }
        this.out = out;
        this.modelname = model.getId().getName();
        String modelNamespace = model.getId().getNamespace();
        // A namespace equal to the assembly plus "#" is omitted from targets. With assembly "a.b"
        // and namespace "a.b#", model Foo is targeted as "Foo"; with namespace "c.d#" it is
        // "c.d#Foo".
        this.namespace = (modelNamespace.equals(assembly + "#") ? "" : modelNamespace);
        this.prettyxml = prettyxml;
        this.traitDescriptorFactory = traitDescriptorFactory;
        this.traitNamespaceResolver = traitNamespaceResolver;
    }

    private void append(CharSequence s) {
        // Without pretty output, only standalone "\n" pieces are dropped; leading indentation in
        // other pieces is still written.
        if (!prettyxml && s.length() == 1 && s.charAt(0) == '\n') {
            return;
        }
        try {
            out.append(s);
        } catch (IOException e) {
            // Appendable throws a checked IOException, which is rethrown unchecked so the visitor
            // signature stays unchanged.
            throw new RuntimeException(e);
        }
    }

    /**
     * Escapes the five XML special characters so values are safe inside quoted attributes. For
     * example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
     */
    private void appendWithEscapedSpecialXmlChars(CharSequence s) {
        try {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '<':
                        out.append("&lt;");
                        break;
                    case '>':
                        out.append("&gt;");
                        break;
                    case '"':
                        out.append("&quot;");
                        break;
                    case '\'':
                        out.append("&apos;");
                        break;
                    case '&':
                        out.append("&amp;");
                        break;
                    default:
                        out.append(c);
                        break;
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the XML for the given trait.
     *
     * @param <T>
     *            The trait type.
     * @param t
     *            The trait.
     */
    @Override
    public <T extends Traits> void visit(T t) {
        // Each trait type goes to exactly one writer; these two types produce no output.
        if (t instanceof XmlNameTraits || t instanceof XmlNamespaceTraits) {
            // XML name and namespace traits are not written
        } else if (t instanceof EnumTraits) {
            // enums get their own layout instead of the generic trait form
            onEnumTraits((EnumTraits)t);
        } else if (t instanceof DocumentationTraits) {
            onDocumentationTraits((DocumentationTraits)t);
        } else if (t instanceof CorsTraits) {
            onCorsTraits((CorsTraits)t);
        } else {
            // Generic form: each property becomes <name attr="value"/> inside an element named
            // after the trait.
            TraitDescriptor descriptor = this.traitDescriptorFactory.create(t.getClass());
            String traitName = traitNamespaceResolver.getFullyQualifiedXmlName(t, descriptor);
            append(String.format("  <%s target=\"%s%s\">", traitName, namespace, modelname));
            append("\n");
            for (TraitPropertyDescriptor property : descriptor.getProperties()) {
                Object value = property.getValueFrom(t);
                // skip null values unless the property asks to emit them
                if (value == null && !property.emitIfNull()) {
                    continue;
                }
                append(String.format("    <%s %s=\"", property.getName(), property.getAttributeName()));
                // A null value that is still emitted is written as the text "null".
                appendWithEscapedSpecialXmlChars(String.valueOf(value));
                append("\"/>");
                append("\n");
            }
            append("  </" + traitName + ">");
            append("\n");
            append("\n");
        }
    }

    /**
     * Writes the documentation inside a CDATA section without escaping, so any markup in it is
     * kept as written.
     */
    public void onDocumentationTraits(DocumentationTraits d) {
        append("  <documentation target=\"");
        append(namespace);
        append(modelname);
        append("\">");
        // wrap the documentation in CDATA so markup in it is kept as is; a "]]>" in the text is
        // split across two sections
        StringBuilder sb = new StringBuilder();
        sb.append("<![CDATA[").append(d.getDocumentation().toString().replace("]]>", "]]]]><![CDATA[>")).append("]]>");
        append(sb);
        append("</documentation>");
        append("\n");
        append("\n");
    }

    public void onEnumTraits(EnumTraits e) {
        append("  <enum target=\"");
        append(namespace);
        append(modelname);
        append("\">");
        // Entries get no newline of their own, so in pretty output they stay on the same line as
        // the opening tag.
        for (EnumTraits.EnumEntry entry : e.getEnumEntries()) {
            append("    <enumValue value=\"");
            appendWithEscapedSpecialXmlChars(entry.value);
            append("\"");
            // The name attribute is written only for entries that have a field.
            if (entry.field != null) {
                append(" name=\"");
                appendWithEscapedSpecialXmlChars(entry.field);
                append("\"");
            }
            append("/>");
        }
        append("  </enum>");
        append("\n");
        append("\n");
    }

    public void onCorsTraits(CorsTraits c) {
        append("  <cors target=\"");
        append(namespace);
        append(modelname);
        append("\">");

        // origin
        append("    <origin value=\"");
        appendWithEscapedSpecialXmlChars(c.getOrigin());
        append("\"/>");

        // maxAge
        append("    <maxage value=\"");
        appendWithEscapedSpecialXmlChars(String.valueOf(c.getMaxAge()));
        append("\"/>");

        // Header lists are joined with commas, so an empty list gives value="".
        append("    <additionalallowedheaders value=\"");
        appendWithEscapedSpecialXmlChars(String.join(",", c.getAdditionalAllowedHeaders()));
        append("\"/>");

        append("    <additionalexposedheaders value=\"");
        appendWithEscapedSpecialXmlChars(String.join(",", c.getAdditionalExposedHeaders()));
        append("\"/>");

        append("  </cors>");
        append("\n");
        append("\n");
    }
}
