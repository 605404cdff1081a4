package lib.comm.structure;

import lib.xml.VBIXmlException;

/**
 * WebSocket server configuration, read from
 * <pre>
 *     &lt;VBICommWebsocketConfiguration&gt;&lt;in_port&gt;8443&lt;/in_port&gt;&lt;/VBICommWebsocketConfiguration&gt;
 * </pre>
 */
public class VBICommWebsocketConfiguration extends VeSCommSocketConfiguration {
	/**
	 * Serial
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * @param as_xml XML to read
	 * @throws VBIXmlException 
	 */
	public VBICommWebsocketConfiguration(String as_xml) throws VBIXmlException {
		super(as_xml);
	}
}
