package lib.xml;

/**
 * Failure reading XML.
 */
public class VBIXmlException extends Exception {
	/**
	 * Serial
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param ao_cause cause of the failure
	 */
	public VBIXmlException(Throwable ao_cause) {
		super(ao_cause);
	}
}
