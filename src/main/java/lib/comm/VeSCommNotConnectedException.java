package lib.comm;

/**
 * Thrown when there is no active connection.
 */
public class VeSCommNotConnectedException extends Exception {
    /**
     * Serial
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param ao_cause cause of the failure
     */
    public VeSCommNotConnectedException(final Throwable ao_cause) {
        super(ao_cause);
    }

    /**
     * @param as_message message
     * @param ao_cause cause of the failure, or null
     */
    public VeSCommNotConnectedException(final String as_message, final Throwable ao_cause) {
        super(as_message, ao_cause);
    }
}
