package lib.comm;

/**
 * Thrown when the communication is already connected.
 */
public class VeSCommAlreadyConnectedException extends Exception {
    /**
     * Serial
     */
    private static final long serialVersionUID = 1L;
}
