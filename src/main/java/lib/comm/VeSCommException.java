package lib.comm;

/**
 * Failure while creating a communication.
 */
public class VeSCommException extends Exception {
    /**
     * Serial
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param ao_cause cause of the failure
     */
    public VeSCommException(final Throwable ao_cause) {
        super(ao_cause);
    }
}
