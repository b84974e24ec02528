/*
 * Builds one model index, on first request, from XML given either as readers or as resources
 * opened into named readers. Each input is parsed by a SAX reader into a definition, checked by
 * the syntax checker and fed to a single assembler. After all inputs are in, the assembler
 * resolves and produces the models that go into a BasicModelIndex. The result is cached under the
 * object's lock, so later calls return the same index without reading again. Readers are closed
 * after parsing whether it succeeds or fails, and failures surface as ModelIndexFactoryException
 * naming the input being read.
 */
package com.amazon.coral.model.xml;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.ModelIndexFactory;
import com.amazon.coral.model.ModelIndexFactoryException;
import com.amazon.coral.model.basic.BasicModelIndex;
import com.amazon.coral.reflect.resource.Resource;
import com.amazon.coral.util.CharSequenceReader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Creates model indexes from XML read with an {@link XMLReader}.
 */
public class XmlModelIndexFactory implements ModelIndexFactory {

    private static final Logger log = LogManager.getLogger(XmlModelIndexFactory.class);

    /**
     * Shared by every parse; it checks each definition before the definition reaches the
     * assembler.
     */
    private final DefinitionSyntaxChecker syntax = new DefinitionSyntaxChecker();

    /**
     * Exactly one of resources and readers is non-null, depending on the constructor used; parse
     * picks its input path by testing readers for null.
     */
    private final Resource[] resources;

    private final Reader[] readers;

    /**
     * Cached result of the first successful parse, guarded by the lock of newModelIndex.
     */
    private ModelIndex index;

    /**
     * Create an index factory from the specified character sequence.
     *
     * @param cs
     *            The XML text.
     */
    public XmlModelIndexFactory(CharSequence cs) {
        // The text becomes a single plain reader, so errors in it are reported under the source
        // name N/A.
        this(new CharSequenceReader(cs));
    }

    /**
     * Create an index factory from the specified readers.
     *
     * @param reader
     *            The readers.
     */
    public XmlModelIndexFactory(Reader... reader) {
        if (reader == null) {
            throw new IllegalArgumentException();
        }
        // The array is copied before the null checks, so later changes to the caller's array do
        // not change which readers are parsed.
        reader = reader.clone();
        for (Reader r : reader) {
            if (r == null) {
                throw new IllegalArgumentException();
            }
        }
        this.readers = reader;
        this.resources = null;
    }

    /**
     * Create an index factory from the specified resources.
     *
     * @param resource
     *            The resources.
     */
    public XmlModelIndexFactory(Resource... resource) {
        if (resource == null) {
            throw new IllegalArgumentException();
        }
        for (Resource r : resource) {
            if (r == null) {
                throw new IllegalArgumentException();
            }
        }
        this.resources = resource;
        this.readers = null;
    }

    @Override
    public synchronized ModelIndex newModelIndex() {
        // Parsing runs only while no index is cached; if parse throws, index stays null and the
        // exception reaches the caller.
        if (index == null) {
            index = parse();
        }
        return index;
    }

    private ModelIndex parse() {
        ModelAssembler assembler = new ModelAssembler();

        // Names the current input in error messages; it stays N/A when failure comes before any
        // input is reached, or when the input is a plain reader.
        String source = "N/A";
        List<Reader> readers = new ArrayList<Reader>();
        try {
            if (this.readers != null) {
                readers = Arrays.asList(this.readers);
            } else {
                // Each resource is buffered, decoded with the platform default charset, buffered
                // again, and tagged with the resource's string form as its source name.
                for (Resource resource : resources) {
                    InputStream is = resource.openStream();
                    // A null stream becomes an IOException, which the Throwable handler wraps;
                    // readers opened so far are still closed in finally.
                    if (is == null) {
                        throw new IOException("Unable to open resource: " + resource);
                    }
                    BufferedInputStream bis = new BufferedInputStream(is);
                    InputStreamReader isr = new InputStreamReader(bis);
                    BufferedReader in = new BufferedReader(isr);
                    SourceReader reader = new SourceReader(resource.toString(), in);
                    readers.add(reader);
                }
            }

            // One SAX reader serves every input; only the content and lexical handlers are swapped
            // for each input.
            XMLReader parser = XMLReaderFactory.createXMLReader();
            parser.setFeature("http://xml.org/sax/features/namespaces", true);
            parser.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
            // Documents with a DOCTYPE are rejected, and external DTDs and external general and
            // parameter entities are not loaded.
            parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // DefaultHandler2 ignores warnings and recoverable errors and rethrows fatal ones, so
            // parsing stops only on fatal errors.
            parser.setErrorHandler(new DefaultHandler2());

            for (Reader r : readers) {
                // Reset for each input so that a plain reader following a named one is not
                // reported under the earlier name.
                source = "N/A";
                if (r instanceof SourceReader) {
                    source = ((SourceReader)r).getSource();
                }
                // A fresh builder and handler for each input keep the definitions of different
                // inputs apart.
                XmlDefinitionBuilder definitionBuilder = new XmlDefinitionBuilder();
                XmlModelParser h = new XmlModelParser(source, definitionBuilder);
                try {
                    parser.setContentHandler(h);
                    parser.setProperty("http://xml.org/sax/properties/lexical-handler", h);
                } catch (Exception e) {
                    // not every XMLReader supports the lexical-handler property; log and go on
                    log.error("Failed to set XMLReader property: http://xml.org/sax/properties/lexical-handler, to: " + h, e);
                }
                parser.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
                parser.parse(new InputSource(r));
                // Each definition is checked and assembled as soon as its input is parsed, so a
                // failing input ends the loop and later inputs are never read.
                Definition definition = definitionBuilder.getDefinition();
                syntax.check(definition);
                assembler.assemble(definition);
            }

        } catch (ModelIndexFactoryException t) {
            // Rethrown unchanged so it is not wrapped a second time.
            throw t;
        } catch (SAXParseException t) {
            // The message reads as source [line,column]: text, with the position taken from the
            // parse error.
            throw new ModelIndexFactoryException("Error processing XML " + source + " [" + t.getLineNumber() + ","
                    + t.getColumnNumber() + "]: " + t.getMessage(), t);
        } catch (Throwable t) {
            throw new ModelIndexFactoryException("Error processing XML " + source + ": " + t.getMessage(), t);
        } finally {
            // Caller-supplied readers are closed here as well, so a factory reads its readers only
            // once.
            for (Reader reader : readers) {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        // Resolution runs once, only after every input has been assembled without error.
        assembler.resolve();

        Model[] models = assembler.assemble();
        BasicModelIndex index = new BasicModelIndex();
        for (Model model : models) {
            index.addModel(model);
        }

        return index;

    }

}
