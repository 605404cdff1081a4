package lib.xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * An XML document, or one element of it, over org.w3c.dom.
 */
public final class VeSXmlDocument {
	/**
	 * Name of the root that holds the top-level elements of the text read.
	 */
	private static final String SS_ROOT = "VeSXmlDocument";

	/** Element wrapped */
	private final Node io_node;

	/**
	 * Reads a text that may hold several top-level elements.
	 * @param as_xml XML text, with or without an XML declaration
	 * @throws VBIXmlException the text does not parse
	 */
	public VeSXmlDocument(String as_xml) throws VBIXmlException {
		try {
			Document lo_document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
					"<" + SS_ROOT + ">" + as_xml.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "") + "</" + SS_ROOT + ">")));
			this.io_node = lo_document.getDocumentElement();
		} catch (ParserConfigurationException | SAXException | IOException ex) {
			throw new VBIXmlException(ex);
		}
	}

	/**
	 * @param ao_node element to wrap
	 */
	private VeSXmlDocument(Node ao_node) {
		this.io_node = ao_node;
	}

	/**
	 * @param as_path names of the elements from this one down, separated by "/"
	 * @return the first element on that path, or null when there is none
	 */
	public VeSXmlDocument ElementGet(String as_path) {
		VeSXmlDocument lo_element = this;
		for (String ls_name : as_path.split("/")) {
			lo_element = (lo_element == null) ? null
					: lo_element.ElementsGet().stream().filter(lo_child -> lo_child.NameGet().equals(ls_name)).findFirst().orElse(null);
		}
		return lo_element;
	}

	/**
	 * @return the child elements, in document order
	 */
	public List<VeSXmlDocument> ElementsGet() {
		List<VeSXmlDocument> lo_elements = new ArrayList<>();
		for (Node lo_child = io_node.getFirstChild(); lo_child != null; lo_child = lo_child.getNextSibling()) {
			if (lo_child instanceof Element) {
				lo_elements.add(new VeSXmlDocument(lo_child));
			}
		}
		return lo_elements;
	}

	/**
	 * @return the element's name
	 */
	public String NameGet() {
		return io_node.getNodeName();
	}

	/**
	 * @return the element's text
	 */
	public String TextGet() {
		return io_node.getTextContent();
	}

	/**
	 * Copies an element under this one.
	 * @param ao_element element to copy
	 * @param as_name name of the copy
	 */
	public void ChildAdd(VeSXmlDocument ao_element, String as_name) {
		io_node.appendChild(io_node.getOwnerDocument().renameNode(ao_element.io_node.cloneNode(true), null, as_name));
	}
}
