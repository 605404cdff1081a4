package lib.comm;

import java.io.IOException;

/**
 * Interface for notifying various communications in a different thread.
 */
public interface VBICommInterface {
    /**
     * Method called after connection is successful.<br />
     * Different procedures can be run in this method as i.e. TLS handshakes or any other
     * procedure which is prerequisite for communication.
     */
    void AfterConnect();
    /**
     * Called in case of error. Message will be visible in reason.
     *
     * @param ao_connection - connection that failed
     * @param ao_reason - cause of failure
     */
    void connectionBreak(final VeSComm.VeSCommConnection ao_connection, final IOException ao_reason);

}
