package lib.security;

/**
 * Failure of a security operation.
 */
public class VBISecurityException extends Exception {
	/**
	 * Serial
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * @param ao_cause cause of the failure
	 */
	public VBISecurityException(Throwable ao_cause) {
		super(ao_cause);
	}
}
