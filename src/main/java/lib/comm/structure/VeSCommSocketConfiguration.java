package lib.comm.structure;

import lib.xml.VBIXmlException;
import lib.xml.VeSXmlConfiguration;

/**
 * Socket server configuration, read from
 * <pre>
 *     &lt;VeSCommSocketConfiguration&gt;&lt;in_port&gt;8443&lt;/in_port&gt;&lt;/VeSCommSocketConfiguration&gt;
 * </pre>
 */
public class VeSCommSocketConfiguration extends VeSXmlConfiguration {
	/**
	 * Serial
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Port the server listens on
	 */
	public Integer in_port;

	/**
	 * Constructor
	 * @param as_xml XML to read
	 * @throws VBIXmlException 
	 */
	public VeSCommSocketConfiguration(String as_xml) throws VBIXmlException {
		super(as_xml);
	}
}
