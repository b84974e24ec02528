/*
 * Turns SAX callbacks into a simpler stream of listener events (element begin with its attributes,
 * collected text, comments and element end), each tagged with the source name and a locator
 * position. Character chunks are buffered and flushed as one onText event just before the next
 * element start or end, keeping the position of the first chunk. The doc counter tracks depth
 * inside an element whose local name is documentation; while it is positive, nested elements and
 * comments are written back into the text buffer as markup instead of being reported. The tags
 * stack pairs each end event with the ElementInfo handed out at its begin.
 */
package com.amazon.coral.model.xml;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * SAX handler that reports elements, attributes, text and comments to a
 * {@link Listener}. Markup nested inside a documentation element is passed on
 * as text.
 */
class XmlModelParser extends DefaultHandler2 {

    private static final String DOCUMENTATION = "documentation";

    /**
     * These markup pieces are replayed through characters to rebuild nested tags and comments
     * inside documentation text.
     */
    private static final char[] START_TAG = { '<' };

    private static final char[] STOP_TAG = { '<', '/' };

    private static final char[] CLOSE_TAG = { '>' };

    private static final char[] COMMENT_START = { '<', '!', '-', '-' };

    private static final char[] COMMENT_END = { '-', '-', '>' };

    private final String source;

    private final Listener listener;

    /**
     * Stack of open reported elements with the newest at index 0; elements nested inside
     * documentation are never pushed.
     */
    private final LinkedList<ElementInfo> tags = new LinkedList<ElementInfo>();

    /**
     * Set by the SAX reader before parsing; every callback reads column and line from it, so it
     * must be set before the first event.
     */
    private Locator locator;

    /**
     * Pending text; null means nothing has been buffered since the last flush.
     */
    private StringBuilder text;

    /**
     * Column and line where the pending text began.
     */
    private int x;

    private int y;

    /**
     * Zero outside documentation, 1 inside the documentation element itself, plus one for each
     * open element nested within it.
     */
    private int doc;

    XmlModelParser(String source, Listener listener) {
        if (source == null) {
            throw new IllegalArgumentException();
        }
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        this.source = source;
        this.listener = listener;
        setDocumentLocator(locator);
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Only the first chunk's position is kept, since SAX may split one run of text over
        // several calls.
        int x = locator.getColumnNumber();
        int y = locator.getLineNumber();
        if (text == null) {
            text = new StringBuilder();
            this.x = x;
            this.y = y;
        }
        text.append(ch, start, length);
    }

    @Override
    public void comment(char[] ch, int start, int length) throws SAXException {
        int x = locator.getColumnNumber();
        int y = locator.getLineNumber();
        // Inside documentation the comment becomes text, so <!--note--> stays literal. Elsewhere
        // it is reported on its own without flushing pending text first, so it can arrive before
        // text that preceded it.
        if (doc > 0) {
            characters(COMMENT_START, 0, COMMENT_START.length);
            characters(ch, start, length);
            characters(COMMENT_END, 0, COMMENT_END.length);
        } else {
            StringBuilder s = new StringBuilder();
            s.append(ch, start, length);
            TextInfo info = new TextInfo(s, source, x, y);
            listener.onComment(info);
        }
    }

    /**
     * The buffer itself is handed to the listener rather than copied; the next chunk starts a new
     * one.
     */
    private void checkText() {
        if (text != null) {
            TextInfo info = new TextInfo(text, source, x, y);
            listener.onText(info);
            text = null;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) {
        // Flushing here splits documentation text at nested tags; for example, in documentation,
        // a<b>c</b> yields the text events a, then <b>c, then </b>.
        checkText();
        if (doc > 0) {
            // inside documentation, nested markup is written back out as text
            characters(START_TAG, 0, START_TAG.length);
            // Attributes are rebuilt as name="value", so <b class="x"> is written back the same
            // way.
            characters(qName.toCharArray(), 0, qName.length());
            for (int i = 0; i < atts.getLength(); i++) {
                String name = atts.getQName(i);
                String value = atts.getValue(i);
                String tmp = " " + name + "=\"" + value + "\"";
                characters(tmp.toCharArray(), 0, tmp.length());
            }
            characters(CLOSE_TAG, 0, CLOSE_TAG.length);
            doc++;
        } else {
            // The match ignores case, so a Documentation element also opens documentation mode;
            // the element itself is still reported normally.
            if (doc == 0 && DOCUMENTATION.equalsIgnoreCase(localName)) {
                doc++;
            }
            int x = locator.getColumnNumber();
            int y = locator.getLineNumber();
            ElementInfo ti = new ElementInfo(qName, uri, source, x, y);
            tags.add(0, ti);
            listener.onElementBegin(ti);
            // Attributes are reported in reverse document order, each after onElementBegin; the
            // uri parameter is reused to hold each attribute's namespace URI.
            for (int i = atts.getLength(); i > 0; i--) {
                String name = atts.getQName(i - 1);
                String value = atts.getValue(i - 1);
                uri = atts.getURI(i - 1);
                AttributeInfo ai = new AttributeInfo(name, uri, value);
                listener.onAttribute(ai);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        checkText();
        // doc above 1 means a nested element is closing and is written as text; at 1 the
        // documentation element itself closes and is popped like any other element.
        if (doc > 1) {
            characters(STOP_TAG, 0, STOP_TAG.length);
            characters(qName.toCharArray(), 0, qName.length());
            characters(CLOSE_TAG, 0, CLOSE_TAG.length);
        } else {
            ElementInfo info = tags.remove(0);
            listener.onElementEnd(info);
        }
        if (doc > 0) {
            doc--;
        }
    }

    /**
     * Identity and position of a reported element; x is the column and y the line, read from the
     * locator when startElement ran.
     */
    public static class ElementInfo {

        private final String name;

        private final String uri;

        private final String source;

        private final int x;

        private final int y;

        ElementInfo(String name, String uri, String source, int x, int y) {
            this.name = name;
            this.uri = uri;
            this.source = source;
            this.x = x;
            this.y = y;
        }

        public String getName() {
            return name;
        }

        public String getURI() {
            return uri;
        }

        public String getSource() {
            return source;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        @Override
        public String toString() {
            return name + "{" + uri + "}";
        }
    }

    /**
     * Text or comment with the position where it began; for flushed text, the text is the buffer
     * that collected it.
     */
    public static class TextInfo {

        private final CharSequence text;

        private final String source;

        private final int x;

        private final int y;

        TextInfo(CharSequence text, String source, int x, int y) {
            this.text = text;
            this.source = source;
            this.x = x;
            this.y = y;
        }

        public CharSequence getText() {
            return text;
        }

        public String getSource() {
            return source;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        @Override
        public String toString() {
            return text.toString();
        }
    }

    public static class AttributeInfo {

        private final String name;

        private final String uri;

        private final String value;

        AttributeInfo(String name, String uri, String value) {
            this.name = name;
            this.uri = uri;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getURI() {
            return uri;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return name + "=" + value;
        }
    }

    /**
     * For each element, onElementBegin comes before that element's onAttribute calls, and
     * onElementEnd follows its content.
     */
    public interface Listener {

        void onElementBegin(ElementInfo tag);

        void onText(TextInfo text);

        void onComment(TextInfo text);

        void onAttribute(AttributeInfo attr);

        void onElementEnd(ElementInfo tag);

    }

    /**
     * Listener that ignores every event.
     */
    public static Listener NullListener = new Listener() {

        @Override
        public void onElementBegin(ElementInfo tag) {
        }

        @Override
        public void onAttribute(AttributeInfo attr) {
        }

        @Override
        public void onComment(TextInfo text) {
        }

        @Override
        public void onText(TextInfo text) {
        }

        @Override
        public void onElementEnd(ElementInfo tag) {
        }

    };

}
