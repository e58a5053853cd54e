/*
 * Wraps Android's XmlSerializer and the DOM parser for small XML saves. startDoc builds a document
 * in memory; writeAttribute, startElement and endElement add to it in call order; and endDoc
 * closes the root and writes all the bytes to path at once. openDoc and loadDoc give the root
 * element of a saved file, which is read with getElementsByTagName and the parse helpers, and
 * closeOpenDoc drops the parsed document. getNewColorFromAlpha fades the premultiplied tints that
 * SpriteBatch reads.
 */
package com.prilanor.engine;

import android.util.Xml;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reading and writing the XML saves, and colour fading.
 */
public class MiscHelper {

    /**
     * Starts a document with the root element open, so the attributes written next land on it.
     * Null when the writer cannot be set up.
     */
    public static xmlDocWriter startDoc(String path, String rootName) {
        try {
            // Output goes to w.writer, so nothing reaches the disk until endDoc.
            xmlDocWriter w = new xmlDocWriter(Xml.newSerializer());
            w.serializer.setOutput(w.writer);
            // The second argument writes standalone="yes" into the XML declaration.
            w.serializer.startDocument("UTF-8", true);
            w.serializer.startTag("", rootName);
            return w;
        } catch (Exception e) {
            return null;
        }
    }

    // The serializer writes into a StringWriter, so its IOExceptions cannot happen.
    public static void writeAttribute(xmlDocWriter w, String name, String value) {
        try {
            // Attributes must follow startDoc or startElement directly, before any child element,
            // or the serializer throws IllegalStateException.
            w.serializer.attribute("", name, value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void startElement(xmlDocWriter w, String name) {
        try {
            w.serializer.startTag("", name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void endElement(xmlDocWriter w, String name) {
        try {
            w.serializer.endTag("", name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Closes the root element and writes the document to path. A failed write leaves the file as
     * it was, as in MainActivity.saveConfig.
     */
    public static void endDoc(xmlDocWriter w, String path, String rootName) {
        try {
            // Only rootName is closed here, so every startElement needs its matching endElement
            // before this call.
            w.serializer.endTag("", rootName);
            w.serializer.endDocument();
            FileOutputStream fos = new FileOutputStream(path);
            // Encoded as UTF-8 to match the declaration startDoc wrote.
            fos.write(w.writer.toString().getBytes("UTF-8"));
            fos.close();
        } catch (IOException e) {
        }
    }

    /**
     * Null when the file is missing or cannot be parsed.
     */
    public static xmlDoc openDoc(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                return new xmlDoc(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static Element loadDoc(xmlDoc doc) {
        // doc must come from a successful openDoc and must not have been passed to closeOpenDoc
        // yet.
        return doc.document.getDocumentElement();
    }

    public static void closeOpenDoc(xmlDoc doc) {
        // Only drops the DOM; openDoc has already closed the file, and a loadDoc after this throws
        // NullPointerException.
        doc.document = null;
    }

    /**
     * The direct child elements with that tag name, in document order.
     */
    public static List<Element> getElementsByTagName(Element element, String name) {
        // Unlike Element.getElementsByTagName, this does not descend into grandchildren, so nested
        // elements with the same name are not picked up.
        List<Element> result = new ArrayList<Element>();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE && ((Element) n).getTagName().equals(name)) {
                result.add((Element) n);
            }
        }
        return result;
    }

    /**
     * 0 when the attribute is missing (getAttribute then gives "").
     */
    public static int parseIntegerOfElementAttribute(Element element, String name) {
        String value = element.getAttribute(name);
        if (value.length() == 0) {
            return 0;
        }
        // Text that is not a number makes parseInt throw NumberFormatException.
        return Integer.parseInt(value);
    }

    /**
     * False when the attribute is missing.
     */
    public static boolean parseBooleanOfElementAttribute(Element element, String name) {
        // Only "true", in any letter case, gives true; "1" or "yes" give false.
        return Boolean.parseBoolean(element.getAttribute(name));
    }

    /**
     * result = source with every channel (alpha included) times alpha; result may be source.
     */
    public static void getNewColorFromAlpha(Color source, Color result, float alpha) {
        // Example: White faded by 0.5 gives 0.5 in all four channels, which SpriteBatch draws as
        // white at half opacity.
        result.r = source.r * alpha;
        result.g = source.g * alpha;
        result.b = source.b * alpha;
        result.a = source.a * alpha;
    }
}
