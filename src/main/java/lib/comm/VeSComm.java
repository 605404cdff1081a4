package lib.comm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import lib.xml.VeSXmlConfiguration;

/**
 * Base of the communications: opens with the first configuration that connects, then sends and
 * receives data.
 */
public abstract class VeSComm {
    /**
     * Logger of the communications.
     */
    protected static final Logger LOGGER = LoggerFactory.getLogger(VeSComm.class);

    /**
     * Configurations, tried in order by {@link #Open()}.
     */
    protected final VeSXmlConfiguration[] io_configuration;
    /**
     * Index of the configuration in use.
     */
    protected int in_cfg_inuse;
    /**
     * Interface notified of the communication, or null.
     */
    protected VBICommInterface io_interface;
    /**
     * Set while the communication is open.
     */
    private boolean ib_open;

    /**
     * Creates the communication without connecting.
     *
     * @param ao_configuration configurations, tried in order
     * @param ao_interface interface notified of the communication, or null
     */
    protected VeSComm(final VeSXmlConfiguration[] ao_configuration, final VBICommInterface ao_interface) {
        this.io_configuration = ao_configuration;
        this.io_interface = ao_interface;
    }

    /**
     * Connects with each configuration in turn until one succeeds, then calls
     * {@link VBICommInterface#AfterConnect()}.
     *
     * @throws VeSCommAlreadyConnectedException Thrown when the communication is already open.
     * @throws VeSCommException Thrown when no configuration connects; the last failure.
     */
    public final void Open() throws VeSCommAlreadyConnectedException, VeSCommException {
        if (ib_open)
            throw new VeSCommAlreadyConnectedException();
        for (in_cfg_inuse = 0; ; in_cfg_inuse++) {
            try {
                Connect();
                break;
            } catch (VeSCommException ex) {
                if (in_cfg_inuse + 1 >= io_configuration.length)
                    throw ex;
            }
        }
        ib_open = true;
        if (io_interface != null)
            io_interface.AfterConnect();
    }

    /**
     * Disconnects when open.
     */
    public final void Close() {
        if (ib_open) {
            ib_open = false;
            Disconnect();
        }
    }

    /**
     * Connects with the configuration {@link #in_cfg_inuse}.
     *
     * @throws VeSCommAlreadyConnectedException Thrown when an active connection already exists.
     * @throws VeSCommException Thrown when there was an error while creating a connection.
     */
    protected abstract void Connect() throws VeSCommAlreadyConnectedException, VeSCommException;

    /**
     * Disconnects.
     */
    protected abstract void Disconnect();

    /**
     * Disconnects one connection.
     *
     * @param ao_connection connection to close
     */
    protected abstract void Disconnect(VeSCommConnection ao_connection);

    /**
     * Sends data.
     *
     * @param ah_buffer data to send
     * @throws VBICommDisconnectedException Thrown when the connection is broken.
     * @throws VeSCommNotConnectedException Thrown when there is no active connection.
     */
    public abstract void Send(byte[] ah_buffer) throws VBICommDisconnectedException, VeSCommNotConnectedException;

    /**
     * Receives data, waiting until some arrives.
     *
     * @return data received
     * @throws VBICommDisconnectedException Thrown when the connection is broken.
     * @throws VeSCommNotConnectedException Thrown when there is no active connection.
     */
    public abstract byte[] Receive() throws VBICommDisconnectedException, VeSCommNotConnectedException;

    /**
     * Receives data, waiting at most the given time.
     *
     * @param an_timeout wait in milliseconds
     * @return data received, or null when the time ran out
     * @throws VBICommDisconnectedException Thrown when the connection is broken.
     * @throws VeSCommNotConnectedException Thrown when there is no active connection.
     * @throws InterruptedException Thrown when the wait is interrupted.
     */
    public abstract byte[] Receive(Long an_timeout) throws VBICommDisconnectedException, VeSCommNotConnectedException, InterruptedException;

    /**
     * Receives data from any connection, waiting until some arrives.
     *
     * @return data received, with its connection
     * @throws VBICommDisconnectedException Thrown when the connection is broken.
     */
    public abstract VeSCommReceive ReceiveAny() throws VBICommDisconnectedException;

    /**
     * Receives data from any connection, waiting at most the given time.
     *
     * @param an_timeout wait in milliseconds
     * @return data received, with its connection, or null when the time ran out
     * @throws VBICommDisconnectedException Thrown when the connection is broken.
     * @throws InterruptedException Thrown when the wait is interrupted.
     */
    public abstract VeSCommReceive ReceiveAny(Long an_timeout) throws VBICommDisconnectedException, InterruptedException;

    /**
     * Receives the data at hand on one connection.
     *
     * @param ao_connection connection to read
     * @return data received, or null when there is none
     * @throws VBICommDisconnectedException Thrown when the connection is broken.
     * @throws VeSCommNotConnectedException Thrown when there is no active connection.
     */
    protected abstract byte[] ReceiveInternal(VeSCommConnection ao_connection) throws VBICommDisconnectedException, VeSCommNotConnectedException;

    /**
     * One connection of a communication.
     */
    public abstract static class VeSCommConnection {
    }
}
