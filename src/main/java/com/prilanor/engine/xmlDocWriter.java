/*
 * Holds an XML serializer passed in by the package, next to a StringWriter created with each
 * instance.
 */
package com.prilanor.engine;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * An XML document being written by MiscHelper; the text collects in memory until endDoc.
 */
public class xmlDocWriter {
    final XmlSerializer serializer;
    final StringWriter writer = new StringWriter();

    xmlDocWriter(XmlSerializer serializer) {
        this.serializer = serializer;
    }
}
