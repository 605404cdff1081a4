package lib.comm.structure;

import lib.xml.VBIXmlException;
import lib.xml.VeSXmlConfiguration;

/**
 * Serial port configuration: the port and the ports this machine offers.
 */
public abstract class VBICommSerialConfigurationAbstract extends VeSXmlConfiguration {
	/**
	 * Serial
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Seed XML fragment of the serial fields
	 */
	public final static String SS_XML_COMM_SERIAL = "<is_port type=\"COMBOBOX\" label=\"Port\"/>";

	/**
	 * Port name
	 */
	public String is_port;

	/**
	 * Constructor
	 * @throws VBIXmlException 
	 */
	public VBICommSerialConfigurationAbstract() throws VBIXmlException {
	}

	/**
	 * Constructor
	 * @param ab_create creates a configuration from the seed
	 * @throws VBIXmlException 
	 */
	public VBICommSerialConfigurationAbstract(boolean ab_create) throws VBIXmlException {
		super(ab_create);
	}

	/**
	 * Constructor
	 * @param as_xml XML to read
	 * @throws VBIXmlException 
	 */
	public VBICommSerialConfigurationAbstract(String as_xml) throws VBIXmlException {
		super(as_xml);
	}

	/**
	 * @return the names of the ports this machine offers
	 */
	public abstract String[] PortsGet();

	/**
	 * @param as_port port name
	 * @return true when this machine offers the port
	 */
	public abstract boolean PortExists(String as_port);
}
