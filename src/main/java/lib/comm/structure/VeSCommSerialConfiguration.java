/*
 * Serial port configuration whose seed XML wraps the shared serial fields in an element named
 * after this class. Ports are found by enumerating the gnu.io CommPortIdentifier list each time
 * they are asked for, and equality rests on the port name alone.
 */
package lib.comm.structure;

import gnu.io.CommPortIdentifier;

import java.util.ArrayList;
import java.util.Enumeration;

import lib.VeSUtil;
import lib.xml.VBIXmlException;

/**
 * Dados da configuração a porta serial
 */
public class VeSCommSerialConfiguration extends VBICommSerialConfigurationAbstract implements Cloneable {
	/**
     * Serial
     */
    private static final long serialVersionUID = -2962124471230770530L;

    /**
	 * String XML semente com os dados preenchidos
	 */
	public final static String SS_XML_SEMENTE = "<" + 
		VeSCommSerialConfiguration.class.getSimpleName() + ">" +
			SS_XML_COMM_SERIAL +
		"</" + 
		VeSCommSerialConfiguration.class.getSimpleName() + 
	">";

	/**
	 * Construtor
	 * @throws VBIXmlException 
	 */
	public VeSCommSerialConfiguration() throws VBIXmlException {
	}

	/**
	 * Construtor
	 * @param ab_create Cria uma configuração com semente
	 * @throws VBIXmlException 
	 */
	public VeSCommSerialConfiguration(boolean ab_create) throws VBIXmlException {
		super(ab_create);
	}

	/**
	 * Construtor
	 * @param as_xml - XML a ser decodificado
	 * @throws VBIXmlException 
	 */
	public VeSCommSerialConfiguration(String as_xml) throws VBIXmlException {
		super(as_xml);
	}

	@Override
    public Object clone() throws CloneNotSupportedException {
	    return(super.clone());
    }

	@Override
	public boolean equals(Object ao_other) {
		// Equal when it is the same instance, or another VeSCommSerialConfiguration whose is_port
		// matches through VeSUtil.NullEquals; the other serial settings are not compared.
		if ((this != ao_other) && (
			!(ao_other instanceof VeSCommSerialConfiguration) || !(VeSUtil.NullEquals(this.is_port, ((VeSCommSerialConfiguration)ao_other).is_port)))) {
			return(false);
		}
    	
		return(true);
	}

	@Override
    public final String[] PortsGet() {
		final ArrayList<String>	lo_ports = new ArrayList<>();
		// Each call enumerates the ports again, so the result reflects the ports visible at that
		// moment, in the order the library returns them.
		final Enumeration<CommPortIdentifier> lo_comm_port = CommPortIdentifier.getPortIdentifiers();
		
		while (lo_comm_port.hasMoreElements()) {
			lo_ports.add(lo_comm_port.nextElement().getName());
		}

	    return(lo_ports.toArray(new String[lo_ports.size()]));
    }
	
	@Override
	public final boolean PortExists(String as_port) {
		// An empty name returns false without enumerating, and a null name throws from isEmpty.
		// Any other name is looked up in a fresh PortsGet result.
		if ((!as_port.isEmpty()) && (VeSUtil.ArrayIndexOf(PortsGet(), new String[] { as_port }) >= 0)) {
			return(true);
		}
		
		return(false);
	}
}
