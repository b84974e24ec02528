/*
 * Writes one model's traits as JSON key/value pairs into an Appendable that is already inside an
 * open object, indented from a fixed base level. Enum, documentation, JSON name, HTTP header, HTTP
 * label and pattern traits get hand-written keys. Any other trait is described reflectively
 * through a TraitDescriptor and keyed by the fully qualified XML name from TraitNamespaceResolver.
 * Every trait handler calls start() before writing, which places the comma between traits, and
 * then writes its entries through line().
 */
package com.amazon.coral.model.json;

import com.amazon.coral.model.AbstractTraitsVisitor;
import com.amazon.coral.model.DocumentationTraits;
import com.amazon.coral.model.EnumTraits;
import com.amazon.coral.model.HttpHeaderTraits;
import com.amazon.coral.model.HttpLabelTraits;
import com.amazon.coral.model.JsonNameTraits;
import com.amazon.coral.model.PatternTraits;
import com.amazon.coral.model.ReflectiveTraitDescriptorFactory;
import com.amazon.coral.model.TraitDescriptor;
import com.amazon.coral.model.TraitDescriptorFactory;
import com.amazon.coral.model.TraitPropertyDescriptor;
import com.amazon.coral.model.Traits;
import com.amazon.coral.model.xml.TraitNamespaceResolver;
import com.amazon.coral.util.JsonUtils;

import java.io.IOException;
import java.util.Collection;

public class JsonTraitsGenerator extends AbstractTraitsVisitor {

    /**
     * True until the first trait has been written; it decides whether start() writes a comma
     * between sibling traits.
     */
    private boolean isFirst = true;
    /**
     * Reset by start() for each trait; it controls the commas between the pairs that line(key,
     * value, level) writes within that trait.
     */
    private boolean isThisFirst = true;
    private final Appendable out;
    private final int indentLevel;
    private final TraitDescriptorFactory traitDescriptorFactory;
    private TraitNamespaceResolver traitNamespaceResolver;

    /**
     * Uses a ReflectiveTraitDescriptorFactory and a new TraitNamespaceResolver. indentLevel is not
     * checked, and a value of 0 or less adds no base indent.
     */
    public JsonTraitsGenerator(Appendable out, int indentLevel) {
        this(out, indentLevel, new ReflectiveTraitDescriptorFactory(),
                new TraitNamespaceResolver());
    }

    public JsonTraitsGenerator(Appendable out, int indentLevel,
            TraitDescriptorFactory traitDescriptorFactory,
            TraitNamespaceResolver traitNamespaceResolver) {
        if ( out == null ) {
            throw new IllegalArgumentException();
        }
        if ( traitDescriptorFactory == null ) {
            throw new IllegalArgumentException();
        }
        if ( traitNamespaceResolver == null ) {
            throw new IllegalArgumentException();
        }
        this.out = out;
        this.indentLevel = indentLevel;
        this.traitDescriptorFactory = traitDescriptorFactory;
        this.traitNamespaceResolver = traitNamespaceResolver;
    }

    private void append(CharSequence s) {
        try {
            out.append(s);
        }
        catch ( IOException e ) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes a raw line with no comma handling and no escaping; it is used for brackets and
     * fragments that are already built.
     */
    private void line(CharSequence line, int level) {
        append("\n");
        indent(level);
        append(line);
    }

    /**
     * Writes one "key": value pair, with a comma before every pair after the first since the last
     * start(). Key and value are escaped, and the value is quoted unless doesNotNeedQuotes says
     * otherwise.
     */
    private void line(CharSequence key, Object value, int level) {
        if ( isThisFirst ) {
            isThisFirst = false;
        }
        else {
            append(",");
        }
        append("\n");
        indent(level);
        append("\"");
        append(JsonUtils.escapeJson(key));
        append("\": ");
        if (doesNotNeedQuotes(value)) {
            append(JsonUtils.escapeJson(String.valueOf(value)));
        } else {
            append("\"");
            append(JsonUtils.escapeJson(String.valueOf(value)));
            append("\"");
        }
    }
    
    /**
     * Null, any Number and any Boolean are written bare, so a null value prints as null and
     * Boolean true as true. Everything else is quoted as its String.valueOf text.
     */
    private boolean doesNotNeedQuotes(Object value) {
        if (value==null) return true;
        Class<?> clazz = value.getClass();
        return Number.class.isAssignableFrom(clazz) || Boolean.class.isAssignableFrom(clazz);
    }
    
    /**
     * Called once per trait before it is written. It emits the comma that separates this trait
     * from the previous one and resets isThisFirst so the trait's first pair has no leading comma.
     */
    private void start() {
        if ( isFirst ) {
            isFirst = false;
        }
        else {
            append(",");
        }
        isThisFirst = true;
    }

    @Override
    public <T extends Traits> void visit(T t) {
        if ( t instanceof EnumTraits ) {
            onEnumTraits((EnumTraits)t);
            return;
        }
        if ( t instanceof DocumentationTraits ) {
            onDocumentationTraits((DocumentationTraits)t);
            return;
        }
        if ( t instanceof JsonNameTraits ) {
            onJsonNameTraits((JsonNameTraits)t);
            return;
        }
        if ( t instanceof HttpHeaderTraits ) {
            onHttpHeaderTraits((HttpHeaderTraits)t);
            return;
        }
        if ( t instanceof HttpLabelTraits ) {
            onHttpLabelTraits((HttpLabelTraits)t);
            return;
        }
        if ( t instanceof PatternTraits ) {
            onPatternTraits((PatternTraits)t);
            return;
        }
        // Any other trait is written from its descriptor: with no properties it becomes "name":
        // true, and otherwise it becomes a nested object with one pair per property.
        final TraitDescriptor descriptor = traitDescriptorFactory.create(t.getClass());
        final String traitName = traitNamespaceResolver.getFullyQualifiedXmlName(t, descriptor);
        final Collection<TraitPropertyDescriptor> properties = descriptor.getProperties();
        
        start();
        if (properties.size()==0) {
            line(traitName, true, 0);
            return;
        }
        // This raw line leaves isThisFirst unchanged, so the first property pair inside the braces
        // gets no leading comma.
        line(String.format("\"%s\": {", traitName), 0);
        for (TraitPropertyDescriptor property : properties) {
            Object value = property.getValueFrom(t);
            // Null values are skipped unless the property asks to be emitted when null, in which
            // case they print as a bare null.
            if (value == null && !property.emitIfNull())
                continue;
            line(property.getName(), value, 1);
        }
        line("}", 0);
    }

    public void onDocumentationTraits(DocumentationTraits d) {
        // Leading and trailing whitespace is trimmed from the documentation text before it is
        // escaped and quoted.
        String doc = d.getDocumentation().toString().trim();
        start();
        line("documentation", doc, 0);
    }
    
    public void onJsonNameTraits(JsonNameTraits j) {
        start();
        line("jsonname", j.getName(), 0);
    }
    
    public void onEnumTraits(EnumTraits e) {
        start();
        // The raw line() does not touch isThisFirst, so enum values track their own commas with
        // listFirst. For example, values A and B are written as "enum": [ "A", "B" ], one per
        // line.
        line("\"enum\": [", 0);
        boolean listFirst = true;
        for (String enumValue : e.getEnumValues()) {
            if ( listFirst ) {
                listFirst = false;
            }
            else {
                append(",");
            }
            line("\""+JsonUtils.escapeJson(enumValue)+"\"", 1);
        }
        line("]", 0);
    }
    
    public void onHttpHeaderTraits(HttpHeaderTraits headerTraits) {
        start();
        line("httpheader", headerTraits.getHeader(), 0);
    }
    
    public void onHttpLabelTraits(HttpLabelTraits labelTraits) {
        start();
        line("httplabel", labelTraits.getLabel(), 0);
    }
    
    public void onPatternTraits(PatternTraits patternTraits) {
        start();
        line("pattern", patternTraits.getRegex(), 0);
    }

    /**
     * Indents by two spaces for each unit of indentLevel plus level. With the base of 3 that
     * JsonModelGenerator passes, level 0 gives six spaces and level 1 gives eight.
     */
    private void indent(int level) {
        for ( int i = 0; i < indentLevel + level; i++ ) {
            append("  ");
        }
    }

}
