/*
 * Holds a connection script configuration: an enabled flag plus an array of Script steps. Each
 * step has bytes to send, a wait period, lists of byte sequences counted as success or error
 * replies, and three progress messages. The string constructor hands the XML to the superclass and
 * then checks every step, rejecting the first one with a negative wait or with no wait, data or
 * reply list. Script is an inner class, so each step belongs to one configuration and registers
 * itself in that configuration's XML document. Equality compares the step arrays element by
 * element.
 */
package lib.comm.structure;

import java.io.Serializable;
import java.util.Arrays;

import lib.VeSUtil;
import lib.type.VBIPeriod;
import lib.xml.VBIXmlException;
import lib.xml.VeSXmlConfiguration;

/**
 * Estrutura
 */
public final class VeSCommConnectScript extends VeSXmlConfiguration {
	/**
	 * Serial
	 */
	private static final long serialVersionUID = -2106435258912700892L;

	/**
	 * String XML semente com os dados preenchidos
	 */
	public final static String SS_XML_SEMENTE = "<VeSCommConnectScript><ib_connect_script_enabled type=\"CHECKBOX\" label=\"Connect Script Enabled\">false</ib_connect_script_enabled><io_script type=\"VESCOUNTERSCROLL\" label=\"Connection Script\" options=\"Script\" size=\"600;400\"/></VeSCommConnectScript><Script><ih_continue_to_send type=\"TEXTAREA\" label=\"Data to send\" size=\"430;60\"/><io_continue_wait type=\"VESPERIOD\" position=\"-1;0\" label=\"Freeze Time\" options=\"false;false;false;false;true;true;true\"/><XMLMessageGroup type=\"GROUP\" label=\"Messages received when\" position=\"5\"><ih_continue_ok type=\"LISTBOX_ADD\" label=\"Success\" options=\"1;0;999;HHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHH\" size=\"220;80\" position=\"5\"/><ih_continue_error type=\"LISTBOX_ADD\" label=\"Error\" options=\"1;0;999;HHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHH\" size=\"220;80\" position=\"-1;0\"/></XMLMessageGroup><XMLProgressGroup type=\"GROUP\" label=\"Progress messages\" position=\"5\"><is_continue_progress type=\"TEXTAREA\" label=\"Send\" size=\"180;80\"/><is_continue_progress_ok type=\"TEXTAREA\" label=\"Success\" size=\"180;80\" position=\"-1;0\"/><is_continue_progress_error type=\"TEXTAREA\" label=\"Error\" size=\"180;80\" position=\"-1;0\"/></XMLProgressGroup></Script>";
	/**
	 * XML inicial
	 */
	public final static String XML_HEADER = "<VeSCommConnectScript><ib_connect_script_enabled>true</ib_connect_script_enabled><io_script>";
	/**
	 * XML final
	 */
	public final static String XML_TRAILER = "</io_script></VeSCommConnectScript>";
	
	/**
	 * Connect Script habilitado
	 */
	public Boolean ib_connect_script_enabled;
	/**
	 * Dados executados
	 */
	public Script[] io_script;
	
	/***********************************************************************************************
	 * Separação dos dados de acordo com a página HTML
	 */
	/**
	 * Dados do script
	 */
	public class Script implements Serializable {
		/**
         * Serial UID
         */
        private static final long serialVersionUID = 3715652121089781847L;
		/**
		 * Dados enviados
		 */
		public byte[] ih_continue_to_send;
		/**
		 * Período depois de enviado os dados para esperar uma nova comunicação
		 */
		public VBIPeriod io_continue_wait;
		/**
		 * Comunicações recebidas corretamente
		 */
		public byte[][] ih_continue_ok;
		/**
		 * Comunicações recebidas com erro
		 */
		public byte[][] ih_continue_error;
		/**
		 * Mensagem de envio
		 */
		public String is_continue_progress;
		/**
		 * Mensagem de comunicação ok
		 */
		public String is_continue_progress_ok;
		/**
		 * Mensagem de comunicação error
		 */
		public String is_continue_progress_error;
		
		/**
		 * Construtor
		 * @param an_id Posição do script
		 */
		public Script (Integer an_id) {
			// The outer io_script array must already exist and an_id must be within its bounds; a
			// slot that already holds a step is rejected, so two steps never share a position.
			if (VeSCommConnectScript.this.io_script[an_id] != null) {
				throw new RuntimeException("Posição " + an_id + " da estrutura de \"Script de Conexão\" já ultilizada nesta configuração.");
			}

			// Attaches the Script template element of this configuration's XML document as a child
			// of VeSCommConnectScript/io_script, named Script plus the position, so position 2
			// gives Script2.
			VeSCommConnectScript.this.XmlDocumentGet().ElementGet("VeSCommConnectScript/io_script").ChildAdd(VeSCommConnectScript.this.XmlDocumentGet().ElementGet("Script"), "Script" + an_id);
		}
		
		@Override
        public final boolean equals(Object ao_other) {
	        // Only the sent bytes and the two reply lists take part in the comparison.
	        boolean lb_equals = (this == ao_other);

	        // The guard checks only that the reply lists are null together or have equal lengths;
	        // lb_equals is set true inside and then narrowed by the element checks below.
	        if (!lb_equals && (ao_other instanceof Script) &&
	        	(((this.ih_continue_to_send == null) && (((Script)ao_other).ih_continue_to_send == null)) ||
	        	((this.ih_continue_to_send != null) && (Arrays.equals(this.ih_continue_to_send, ((Script)ao_other).ih_continue_to_send)))) &&
	        	(((this.ih_continue_ok == null) && (((Script)ao_other).ih_continue_ok == null)) ||
	        	((this.ih_continue_ok != null) && (((Script)ao_other).ih_continue_ok != null) &&
	        	(this.ih_continue_ok.length == ((Script)ao_other).ih_continue_ok.length))) &&
	        	(((this.ih_continue_error == null) && (((Script)ao_other).ih_continue_error == null)) ||
	        	((this.ih_continue_error != null) && (((Script)ao_other).ih_continue_error != null) &&
	        	(this.ih_continue_error.length == ((Script)ao_other).ih_continue_error.length)))) {
	        	lb_equals = true;
	        	if (this.ih_continue_ok != null) {
	        		// The loop has an empty body: it walks from the last index down and stops at
	        		// the first pair that differs, leaving lb_equals false, or runs past index 0
	        		// with it true. With two entries where index 1 matches and index 0 differs,
	        		// the result is false.
	        		for (int ln_1 = (this.ih_continue_ok.length - 1); (ln_1 >= 0) && 
	        			(lb_equals = Arrays.equals(this.ih_continue_ok[ln_1], ((Script)ao_other).ih_continue_ok[ln_1])); --ln_1);
	        	}
	        	
	        	// The error lists are compared only if the success lists matched, so a false
	        	// result from the loop above is never overwritten.
	        	if (lb_equals && (this.ih_continue_error != null)) {
	        		for (int ln_1 = (this.ih_continue_error.length - 1); (ln_1 >= 0) && 
	        			(lb_equals = Arrays.equals(this.ih_continue_error[ln_1], ((Script)ao_other).ih_continue_error[ln_1])); --ln_1);
	        	}
	        }
	        
	        return lb_equals;
        }
		
	    @Override
        public final String toString() {
    	    // Sent bytes are shown as hex separated by spaces, and each reply list is joined with
    	    // line breaks by VeSUtil.
    	    return this.getClass().getName() + "\n" + 
    	    	"          Data to send: " + VeSUtil.ByteToHexa(this.ih_continue_to_send, " ") + "\n" +
    	    	" Wait time before send: " + this.io_continue_wait + "\n" +
    	    	"     Success responses: " + VeSUtil.ArrayToString(this.ih_continue_ok, "\n") +
    	    	"       Error responses: " + VeSUtil.ArrayToString(this.ih_continue_error, "\n") +
    	    	"      Progress message: " + this.is_continue_progress + "\n" +
    	    	"   Progress ok message: " + this.is_continue_progress_ok + "\n" + 
    	    	"Progress error message: " + this.is_continue_progress_error + "\n" + super.toString();
        }
	}
	/**********************************************************************************************/
	
	/**
	 * Construtor
	 * @throws VBIXmlException 
	 */
	public VeSCommConnectScript() throws VBIXmlException {
	}

	/**
	 * Construtor
	 * @param ab_create Cria uma configuração com semente
	 * @throws VBIXmlException 
	 */
	public VeSCommConnectScript(boolean ab_create) throws VBIXmlException {
		super(ab_create);
		
		// A newly built configuration starts with the script disabled.
		this.ib_connect_script_enabled = false;
	}

	/**
	 * Construtor
	 * @param as_xml - XML a ser decodificado
	 * @throws VBIXmlException 
	 */
	public VeSCommConnectScript(String as_xml) throws VBIXmlException {
		// The superclass decodes the XML first, and the checks below work on io_script as it
		// stands after that call; every entry must be non-null.
		super(as_xml);
		
		if ((this.io_script != null) && (this.io_script.length > 0)) {
			int ln_1 = 0;
			// A step passes when its wait is present and not negative, or when any of the sent
			// data, success list or error list is present; the loop stops at the first step that
			// fails.
			while ((ln_1 < this.io_script.length) && (((this.io_script[ln_1].io_continue_wait != null) && (this.io_script[ln_1].io_continue_wait.in_millisecond >= 0)) ||
				(this.io_script[ln_1].ih_continue_to_send != null) || (this.io_script[ln_1].ih_continue_ok != null) || (this.io_script[ln_1].ih_continue_error != null))) {
				++ln_1;
			}
			
			// A failing step has no send data and no reply lists, so the message depends on the
			// wait. A wait of -5 ms gives the wait error quoting -5, while a null wait gives the
			// missing-field error.
			if (ln_1 < this.io_script.length) {
				if ((this.io_script[ln_1].io_continue_wait != null) && (this.io_script[ln_1].io_continue_wait.in_millisecond < 0)) {
					throw new IllegalArgumentException("Tempo de espera (" + this.io_script[ln_1].io_continue_wait.in_millisecond + ") inválido");
				} else {
					throw new IllegalArgumentException("Pelo menos um dos campos \"ih_continue_to_send\", \"ih_continue_ok\", \"ih_continue_error\", ou \"io_continue_wait\" devem estar preenchido");
				}
			}
		}
	}
	
	@Override
    public final boolean equals(Object ao_other) {
	    boolean lb_equals = (this == ao_other);
	    
	    if (!lb_equals && (ao_other instanceof VeSCommConnectScript)) {
	    	// Two configurations are equal when both step arrays are null, or when both exist with
	    	// the same length and each pair of steps is equal by Script.equals; the enabled flag
	    	// does not take part.
	    	if (!(lb_equals = ((this.io_script == null) && (((VeSCommConnectScript)ao_other).io_script == null))) && 
	    		(lb_equals = ((this.io_script != null) && (((VeSCommConnectScript)ao_other).io_script != null) &&
	    		(this.io_script.length == ((VeSCommConnectScript)ao_other).io_script.length)))) {
	    		// Like the Script loops, this empty-body loop runs from the last index and stops
	    		// at the first unequal pair.
	    		for (int ln_1 = (this.io_script.length - 1); (ln_1 >= 0) && (lb_equals = this.io_script[ln_1].equals(((VeSCommConnectScript)ao_other).io_script[ln_1])); --ln_1);
	    	}
	    }
    	
	    return lb_equals;
    }
	
    @Override
    public final String toString() {
	    return super.toString() + "\n" +
	    	"Scripts:" + "\n" + 
	    	VeSUtil.ArrayToString(this.io_script, "\n");
    }
}
