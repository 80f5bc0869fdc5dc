/*
 * Static helpers that turn W3C DOM nodes into plain values: a node's attributes as a map, its own
 * trimmed text and CDATA joined into one string, or a single map that merges attributes with the
 * text of each child keyed by the child's node name. In the merged map, an attribute and a child,
 * or two children, can share a key. A flag decides whether such a clash throws or is logged and
 * overwritten.
 */
package com.rennero.raymedi.common.util;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlReaderUtil {

    private static Logger xmlReaderLogger = Logger.getLogger("XmlReaderUtil.class");

    /**
     * Returns an empty map when the node has no attribute map, as with non-element nodes.
     * Otherwise it maps each attribute name to its string value.
     */
    @SuppressWarnings("unchecked")
    public static HashMap getAttributes(Node node) {
        NamedNodeMap namedNodeMap = node.getAttributes();
        HashMap attributes = new HashMap();

        if (namedNodeMap == null) {
            return attributes;
        }

        for (int i = 0; i < namedNodeMap.getLength(); i++) {
            Node attr = namedNodeMap.item(i);
            attributes.put(attr.getNodeName(), attr.getNodeValue());
        }

        return attributes;
    }

    /**
     * Looks only at direct children. Each text or CDATA piece is trimmed before joining, so " a "
     * followed by " b " gives "ab". Nested element text is ignored, and the result is "" when
     * there is no text.
     */
    public static String getTextValue(Node node) throws Exception {
        NodeList nodeList = null;
        String textValue = "";
        Node node1 = null;

        nodeList = node.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
            node1 = nodeList.item(i);

            if (node1.getNodeType() == Node.TEXT_NODE) {
                textValue += node1.getNodeValue().trim();
            } else if (node1.getNodeType() == Node.CDATA_SECTION_NODE) {
                textValue += node1.getNodeValue().trim();
            }
        }

        return textValue;
    }

    /**
     * Throws on a duplicate key by default.
     */
    public static HashMap getAttributesWithChildNode(Node node) throws Exception {
        return getAttributesWithChildNode(node, true);
    }

    @SuppressWarnings("unchecked")
    public static HashMap getAttributesWithChildNode(Node node, boolean exceptionOnDuplicate) throws Exception {
        NamedNodeMap namedNodeMap = node.getAttributes();
        HashMap attributes = new HashMap();
        String textValue = null;

        if (namedNodeMap != null) {
            for (int i = 0; i < namedNodeMap.getLength(); i++) {
                Node attr = namedNodeMap.item(i);
                attributes.put(attr.getNodeName(), attr.getNodeValue());
            }
        }

        // Each child is keyed by its node name, so whitespace text children appear under "#text".
        NodeList nodeList = node.getChildNodes();

        for (int a = 0; a < nodeList.getLength(); a++) {
            Node childNode = nodeList.item(a);
            String key = childNode.getNodeName();
            NodeList nodeList1 = childNode.getChildNodes();

            for (int i = 0; i < nodeList1.getLength(); i++) {
                Node node1 = nodeList1.item(i);
                // Reset for each grandchild, so comment or element grandchildren add nothing.
                textValue = null;

                if (node1.getNodeType() == Node.CDATA_SECTION_NODE) {
                    textValue = node1.getNodeValue().trim();
                } else if (node1.getNodeType() == Node.TEXT_NODE) {
                    textValue = node1.getNodeValue().trim();
                }

                if (textValue != null) {
                    Object existing = attributes.get(key);
                    // Whitespace-only pieces never replace a value already present, e.g.
                    // indentation next to a CDATA section.
                    if (textValue.length() == 0 && existing != null) {
                        continue;
                    }
                    // Only a non-empty earlier value counts as a clash. For <a x="1"><x>2</x></a>,
                    // the default throws; with false, a warning is logged and x becomes "2".
                    if (existing != null && !"".equals(existing)) {
                        String msg = "Duplicate prop_name='" + key + "' exists in the node " + node.getNodeName() + " Attributes = " + attributes + " ";
                        if (exceptionOnDuplicate) {
                            throw new Exception(msg);
                        } else {
                            xmlReaderLogger.log(Level.INFO, "WARNING: " + msg);
                        }
                    }
                    attributes.put(key, textValue);
                }
            }
        }

        return attributes;
    }
}
