package com.amazon.coral.service.http;

import com.amazon.coral.util.PathSequence;

import java.io.IOException;
import java.io.InputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Serves up files from the underlying class loader.
 *
 */
public class ClassLoaderContentFactory
                extends    AbstractContentFactory
{

    private static final
    Logger log = LogManager.getLogger(ClassLoaderContentFactory.class);


    /**
     * The MIME type repository for this content factory.
     */
    private final
    MimeType mimeType;


    /**
     * The resource loading for this content factory.
     */
    private final
    ClassLoader loader;


    /**
     * Constructs a new class loader file system using the default MIME
     * type repository and the given class loader.
     *
     * @param loader specifies the class loader for this file system.
     */
    public
    ClassLoaderContentFactory (ClassLoader loader) {
        this(new MimeType(),loader);
    } // ClassLoaderContentFactory.<init>()


    /**
     * Constructs a new class loader file system using the given MIME
     * type repository and class loader.
     *
     * @param mimeType specifies the type repository for this content
     *                 factory.
     *
     * @param loader   specifies the class loader for this file system.
     */
    public
    ClassLoaderContentFactory (MimeType mimeType, ClassLoader loader) {

        if (loader == null) {
            throw new IllegalArgumentException();
        }
        if (mimeType == null) {
            throw new IllegalArgumentException();
        }

        this.loader   = loader;
        this.mimeType = mimeType;

    } // ClassLoaderContentFactory.<init>()


    public
    Content newContent (CharSequence rawPath)
      throws IOException
    {

        PathSequence p = PathSequence.newInstance(rawPath);

        if (log.isDebugEnabled()) {
            log.debug("Fetching content from " + p);
        }

        if (p.charAt(p.length()-1) == '/') {
            // Ignore directory requests (wanting to load
            // a file that is a directory).
            return null;
        }

        // Drops the first character, the leading '/', because class loader resource names are
        // relative. For example "/static/a.css" becomes "static/a.css".
        final String resourcePath = p.subSequence(1,p.length()).toString();

        // Existence is only checked here. The stream is opened on each getInputStream call, and
        // getResourceAsStream returns null if the resource cannot be found then.
        if (loader.getResource(resourcePath) == null) {
            // There is no matching file.
            return null;
        }

        final String normalPath = p.toString();

        return
        new Content() {


            /**
             * The MIME type of this file.
             */
            private final
            String type = mimeType.getMimeType(getExtension(normalPath));


            public
            String getPath() {
                return normalPath;
            }


            public
            String getMimeType() {
                return type;
            }


            public
            InputStream getInputStream()
              throws IOException
            {
                return loader.getResourceAsStream(resourcePath);
            }


            public
            String toString() {
                return getPath();
            }


        }; // new Content()

    } // ClassLoaderContentFactory.newContent()


} // class ClassLoaderContentFactory
