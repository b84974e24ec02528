/*
 * Serves files under a root directory as Content: the request path goes through PathSequence, its
 * string form is resolved against the canonical root, and an existing file that is not a directory
 * is wrapped in an anonymous Content. The MIME type is looked up once per Content from the
 * MimeType mapping, using the extension given by getExtension. Each getInputStream call opens a
 * new FileInputStream, which the caller must close.
 */
package com.amazon.coral.service.http;

import com.amazon.coral.util.PathSequence;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A file system content factory.
 * Uses the path from the request to navigate the file system.
 */
public class FileSystemContentFactory
    extends AbstractContentFactory {

    private static final Logger log =
        LogManager.getLogger(FileSystemContentFactory.class);

    private final MimeType mimeType;
    private final File root;


    /**
     * Uses a default MimeType mapping.
     */
    public FileSystemContentFactory(File root) throws IOException {
        this(new MimeType(), root);
    }

    /**
     * Creates a new FileSystemContentFactory with a custom MimeType mapping.
     * @param mimeType the MimeType mapping
     * @param root the root directory
     * @throws IOException
     */
    public FileSystemContentFactory(
            MimeType mimeType, File root) throws IOException {
        // All checks run before any field is set; the root must exist and be a directory when the
        // factory is built.
        if (mimeType == null)
            throw new IllegalArgumentException();
        if (root == null)
            throw new IllegalArgumentException();
        if (!root.exists())
            throw new IllegalArgumentException(root + " does not exist");
        if (!root.isDirectory())
            throw new IllegalArgumentException(root + " is not a directory");
        // The canonical form is absolute and resolves "." and ".." parts, so file lookups later
        // use a fixed root; this can throw IOException.
        this.root = root.getCanonicalFile();
        this.mimeType = mimeType;
    }

    /**
     * @see ContentFactory#newContent(CharSequence)
     */
    @Override
    public Content newContent(CharSequence path) throws IOException {
        PathSequence p = PathSequence.newInstance(path);

        if (log.isDebugEnabled())
            log.debug("Fetching content from " + p);

        final String normalPath = p.toString();
        final File file = new File(root, normalPath);
        // Missing paths and directories give null rather than an exception, so callers must handle
        // null.
        if (!file.exists() || file.isDirectory())
            return null;

        return new Content() {
            // Worked out once when the Content is created, not on each getMimeType call.
            private final String type =
                mimeType.getMimeType(getExtension(normalPath));

            @Override
            public String getPath() {
                return normalPath;
            }

            @Override
            public String getMimeType() {
                return type;
            }

            @Override
            public InputStream getInputStream() throws IOException {
                // Existence was checked when the Content was built; if the file has since been
                // removed, this throws FileNotFoundException.
                return new FileInputStream(file);
            }

            /**
             * @return the path
             */
            @Override
            public String toString() {
                return getPath();
            }
        };
    }

    /**
     * @return the path of the root directory
     */
    @Override
    public String toString() {
        // Reports the canonical root, not the path passed to the constructor.
        return root.toString();
    }
}
