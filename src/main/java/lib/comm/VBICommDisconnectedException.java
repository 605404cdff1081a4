package lib.comm;

/**
 * Thrown when the connection is broken or not active.
 */
public class VBICommDisconnectedException extends Exception {
    /**
     * Serial
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param as_message message
     */
    public VBICommDisconnectedException(final String as_message) {
        super(as_message);
    }

    /**
     * @param ao_cause cause of the failure
     */
    public VBICommDisconnectedException(final Throwable ao_cause) {
        super(ao_cause);
    }
}
