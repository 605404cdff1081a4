package lib.comm;

/**
 * Data received, with the connection it came from.
 */
public class VeSCommReceive {
    /**
     * Connection the data came from
     */
    public final VeSComm.VeSCommConnection io_connection;
    /**
     * Data received
     */
    public final byte[] ih_receive;

    /**
     * @param ao_connection connection the data came from
     * @param ah_receive data received
     */
    public VeSCommReceive(final VeSComm.VeSCommConnection ao_connection, final byte[] ah_receive) {
        this.io_connection = ao_connection;
        this.ih_receive = ah_receive;
    }
}
