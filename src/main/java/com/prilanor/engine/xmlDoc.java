/*
 * Wraps a parsed DOM Document so code in this package can reach it.
 */
package com.prilanor.engine;

import org.w3c.dom.Document;

/**
 * An XML document read by MiscHelper.openDoc.
 */
public class xmlDoc {
    Document document;

    xmlDoc(Document document) {
        this.document = document;
    }
}
