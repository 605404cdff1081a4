package lib.comm.structure;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import lib.xml.VBIXmlException;
import lib.xml.VeSXmlConfiguration;
import lib.xml.VeSXmlDocument;

/**
 * HTTPS configuration, read from the tags Host, Port, ConnectTimeout (seconds), RequestMethod,
 * ContentType and Header (Name and Value, repeated); tags nothing reads are passed over.
 */
public class VBICommHttpConfiguration extends VeSXmlConfiguration {
	/**
	 * Serial
	 */
	private static final long serialVersionUID = 1L;

	/** URL of the service; https:// when Host names no scheme */
	public String is_host;
	/** Port used when the host names none */
	public Integer in_port = 443;
	/** Connect and read timeout, in milliseconds */
	public int in_connect_timeout;
	/** HTTP method */
	public String is_request_method = "GET";
	/** Content-Type sent */
	public String is_content_type;
	/** Headers sent, in document order */
	public Map<String, String> io_header = new LinkedHashMap<>();
	/** URL parsed from is_host on the first connect */
	public URL io_url;

	/**
	 * Constructor
	 * @param as_xml XML fragment to read
	 * @throws VBIXmlException the XML does not parse
	 */
	public VBICommHttpConfiguration(String as_xml) throws VBIXmlException {
		for (VeSXmlDocument lo_element : new VeSXmlDocument(as_xml).ElementsGet()) {
			String ls_value = lo_element.TextGet().trim();
			switch (lo_element.NameGet()) {
				case "Host":
					this.is_host = ls_value.contains("://") ? ls_value : "https://" + ls_value;
					break;
				case "Port":
					this.in_port = Integer.valueOf(ls_value);
					break;
				case "ConnectTimeout":
					this.in_connect_timeout = Integer.parseInt(ls_value) * 1000;
					break;
				case "RequestMethod":
					this.is_request_method = ls_value;
					break;
				case "ContentType":
					this.is_content_type = ls_value;
					break;
				case "Header":
					this.io_header.put(lo_element.ElementGet("Name").TextGet().trim(), lo_element.ElementGet("Value").TextGet().trim());
					break;
				default:
					break;
			}
		}
	}
}
