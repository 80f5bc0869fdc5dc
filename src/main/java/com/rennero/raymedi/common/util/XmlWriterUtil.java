package com.rennero.raymedi.common.util;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Streaming XML writer: writeEntity opens an element, writeAttribute adds an attribute to the element
 * just opened, writeText writes escaped text, endEntity closes the innermost open element (as an
 * empty element when it got no content).
 * <p>
 * Text and attribute values are escaped: &amp; &lt; &gt; always, quote and apostrophe unless
 * {@link #setSkipQuoteEscape(boolean)}, tab / new line / carriage return as character references
 * unless {@link #setSkipSpaceEscape(boolean)}.
 */
public class XmlWriterUtil {

	private final Writer writer;

	private final Deque<String> openEntities = new ArrayDeque<String>();

	/** the start tag of the innermost element is not yet closed with '&gt;' */
	private boolean startTagOpen = false;

	private boolean skipQuoteEscape = false;

	private boolean skipSpaceEscape = false;

	public XmlWriterUtil(Writer pWriter) {
		if (pWriter == null) {
			throw new IllegalArgumentException("writer is null");
		}
		writer = pWriter;
	}

	public void setSkipQuoteEscape(boolean pSkip) {
		skipQuoteEscape = pSkip;
	}

	public void setSkipSpaceEscape(boolean pSkip) {
		skipSpaceEscape = pSkip;
	}

	/**
	 * Open an element.
	 *
	 * @param pName - element name
	 * @return this writer
	 * @throws IOException - on a write error
	 */
	public XmlWriterUtil writeEntity(String pName) throws IOException {
		checkName(pName);
		closeStartTag();
		writer.write('<');
		writer.write(pName);
		openEntities.push(pName);
		startTagOpen = true;
		return this;
	}

	/**
	 * Add an attribute to the element just opened (before any text or child).
	 *
	 * @param pName - attribute name
	 * @param pValue - attribute value (null is written as an empty value)
	 * @return this writer
	 * @throws IOException - on a write error
	 */
	public XmlWriterUtil writeAttribute(String pName, String pValue) throws IOException {
		checkName(pName);
		if (!startTagOpen) {
			throw new IllegalStateException("Attribute " + pName + " written outside of a start tag");
		}
		writer.write(' ');
		writer.write(pName);
		writer.write("=\"");
		writer.write(escape(pValue));
		writer.write('"');
		return this;
	}

	/**
	 * Write escaped text inside the current element.
	 *
	 * @param pText - the text (null writes nothing)
	 * @return this writer
	 * @throws IOException - on a write error
	 */
	public XmlWriterUtil writeText(String pText) throws IOException {
		closeStartTag();
		if (pText != null) {
			writer.write(escape(pText));
		}
		return this;
	}

	/**
	 * Close the innermost open element.
	 *
	 * @return this writer
	 * @throws IOException - on a write error
	 */
	public XmlWriterUtil endEntity() throws IOException {
		if (openEntities.isEmpty()) {
			throw new IllegalStateException("endEntity called with no open entity");
		}
		String name = openEntities.pop();
		if (startTagOpen) {
			writer.write("/>");
			startTagOpen = false;
		} else {
			writer.write("</");
			writer.write(name);
			writer.write('>');
		}
		return this;
	}

	/**
	 * Flush and close the underlying writer. Fails when elements are still open (the writer is
	 * closed all the same).
	 *
	 * @throws IOException - on a write error
	 */
	public void close() throws IOException {
		try {
			writer.flush();
		} finally {
			writer.close();
		}
		if (!openEntities.isEmpty()) {
			throw new IllegalStateException("Entities not closed: " + openEntities);
		}
	}

	private void closeStartTag() throws IOException {
		if (startTagOpen) {
			writer.write('>');
			startTagOpen = false;
		}
	}

	private String escape(String pValue) {
		if (pValue == null) {
			return "";
		}
		StringBuilder buffer = new StringBuilder(pValue.length() + 16);
		XmlUtil.escapeXml(buffer, pValue, !skipQuoteEscape, !skipQuoteEscape, !skipSpaceEscape);
		return buffer.toString();
	}

	private static void checkName(String pName) {
		if (pName == null || pName.length() == 0) {
			throw new IllegalArgumentException("empty XML name");
		}
	}

	/**
	 * Serialise a DOM node (element with its attributes and children, text, CDATA, comment,
	 * processing instruction, or a whole document) to XML text, escaped as by a default writer.
	 *
	 * @param pNode - the node
	 * @return its XML text ("" for null)
	 */
	public static String toString(Node pNode) {
		StringBuilder buffer = new StringBuilder(256);
		appendNode(buffer, pNode);
		return buffer.toString();
	}

	private static void appendNode(StringBuilder pBuffer, Node pNode) {
		if (pNode == null) {
			return;
		}
		switch (pNode.getNodeType()) {
		case Node.DOCUMENT_NODE:
			appendNode(pBuffer, ((Document) pNode).getDocumentElement());
			break;
		case Node.ELEMENT_NODE:
			pBuffer.append('<').append(pNode.getNodeName());
			NamedNodeMap attributes = pNode.getAttributes();
			if (attributes != null) {
				for (int i = 0; i < attributes.getLength(); i++) {
					Attr attr = (Attr) attributes.item(i);
					pBuffer.append(' ').append(attr.getName()).append("=\"");
					XmlUtil.escapeXml(pBuffer, attr.getValue(), true, true, true);
					pBuffer.append('"');
				}
			}
			NodeList children = pNode.getChildNodes();
			if (children == null || children.getLength() == 0) {
				pBuffer.append("/>");
			} else {
				pBuffer.append('>');
				for (int i = 0; i < children.getLength(); i++) {
					appendNode(pBuffer, children.item(i));
				}
				pBuffer.append("</").append(pNode.getNodeName()).append('>');
			}
			break;
		case Node.TEXT_NODE:
			XmlUtil.escapeXml(pBuffer, pNode.getNodeValue(), true, true, true);
			break;
		case Node.CDATA_SECTION_NODE:
			pBuffer.append("<![CDATA[").append(pNode.getNodeValue()).append("]]>");
			break;
		case Node.COMMENT_NODE:
			pBuffer.append("<!--").append(pNode.getNodeValue()).append("-->");
			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
			pBuffer.append("<?").append(pNode.getNodeName()).append(' ').append(pNode.getNodeValue()).append("?>");
			break;
		case Node.ENTITY_REFERENCE_NODE:
			pBuffer.append('&').append(pNode.getNodeName()).append(';');
			break;
		default:
			break;
		}
	}
}
