// Stands in for the integration server's document store (host stand-in, not product code).
package com.wm.lang.xml;

/** A parsed XML node as pub.xml:xmlStringToXMLNode gives it; it keeps the original markup. */
public class Document {
    private final String markup;

    public Document(String markup) { this.markup = markup; }

    public void appendOriginalMarkup(StringBuffer buffer) { buffer.append(markup); }
}
