package lib.comm;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import lib.VeSUtil;
import lib.comm.structure.VeSCommConnectScript;
import lib.comm.structure.VeSCommSocketConfiguration;

/**
 * Socket server: listens on the configured port, over TLS when {@link #SslContextGet()} gives a
 * context, runs the connect script on each client it accepts and then reads and writes its data.
 */
public class VeSCommSocket extends VeSComm {
    /**
     * Read timeout, in milliseconds, after which a read gives no data.
     */
    private static final int IN_READ_TIMEOUT = 100;
    /**
     * Time, in milliseconds, a client has to finish the TLS handshake.
     */
    private static final int IN_TLS_HANDSHAKE_TIMEOUT = 10000;

    /**
     * Connections whose connect script has run.
     */
    private final List<VeSCommSocketConnection> io_connections = new CopyOnWriteArrayList<>();
    /**
     * Taken for each exchange, so that a client's connect script and the reads and writes of the
     * others do not interleave.
     */
    private final ReentrantLock io_lock = new ReentrantLock(true);
    /**
     * Listening socket.
     */
    private ServerSocket io_server;

    /**
     * Creates the server without listening.
     *
     * @param ao_configuration configurations, tried in order
     */
    public VeSCommSocket(final VeSCommSocketConfiguration[] ao_configuration) {
        super(ao_configuration, null);
    }

    /**
     * Gets the TLS context to listen with.
     *
     * @return null, to listen on plain TCP
     * @throws VeSCommException Thrown when the context cannot be created.
     */
    protected SSLContext SslContextGet() throws VeSCommException {
        return null;
    }

    /**
     * Wraps an accepted socket.
     *
     * @param ao_socket socket accepted
     * @return the connection
     * @throws IOException Thrown when the socket cannot be set up.
     */
    protected VeSCommSocketConnection ConnectionGet(final Socket ao_socket) throws IOException {
        return new VeSCommSocketConnection(ao_socket);
    }

    /**
     * Listens on the configured port and accepts clients in the background.
     */
    @Override
    protected void Connect() throws VeSCommAlreadyConnectedException, VeSCommException {
        final SSLContext lo_ssl = SslContextGet();
        final int ln_port = ((VeSCommSocketConfiguration)io_configuration[in_cfg_inuse]).in_port;
        final ServerSocket lo_server;
        try {
            lo_server = (lo_ssl == null) ? new ServerSocket(ln_port) : lo_ssl.getServerSocketFactory().createServerSocket(ln_port);
        } catch (IOException ex) {
            throw new VeSCommException(ex);
        }
        io_server = lo_server;
        final Thread lo_accept = new Thread(() -> {
            while (!lo_server.isClosed()) {
                try {
                    final Socket lo_socket = lo_server.accept();
                    new Thread(() -> ConnectionStart(lo_socket)).start();
                } catch (IOException ex) {
                    if (!lo_server.isClosed())
                        LOGGER.error("Accept failed: " + ex);
                }
            }
        }, "VeSCommSocket " + ln_port);
        lo_accept.setDaemon(true);
        lo_accept.start();
    }

    /**
     * Wraps a client accepted, runs the connect script on it and keeps it among the open connections.
     *
     * @param ao_socket socket accepted
     */
    private void ConnectionStart(final Socket ao_socket) {
        try {
            final VeSCommSocketConnection lo_connection = ConnectionGet(ao_socket);
            io_lock.lock();
            try {
                ScriptExecute(lo_connection, null);
            } finally {
                io_lock.unlock();
            }
            io_connections.add(lo_connection);
        } catch (Exception ex) {
            LOGGER.error("Connection refused: " + ex);
            try {
                ao_socket.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Runs a connect script: for each step, sends its data, then waits for a success or error answer.
     *
     * @param ao_connection connection
     * @param ao_script script, or null
     * @return data received in the last step, or null
     * @throws VBICommDisconnectedException Thrown when the connection is broken.
     * @throws VeSCommNotConnectedException Thrown when there is no active connection.
     * @throws VBICommScriptExecutionException Thrown when an error answer came or the wait ran out.
     */
    protected byte[] ScriptExecute(final VeSCommConnection ao_connection, final VeSCommConnectScript ao_script) throws VBICommDisconnectedException, VeSCommNotConnectedException, VBICommScriptExecutionException {
        byte[] lh_receive = null;
        if ((ao_script == null) || !Boolean.TRUE.equals(ao_script.ib_connect_script_enabled) || (ao_script.io_script == null))
            return null;
        for (final VeSCommConnectScript.Script lo_step : ao_script.io_script) {
            if (lo_step.ih_continue_to_send != null) {
                SendInternal(ao_connection, lo_step.ih_continue_to_send, null);
                if (lo_step.is_continue_progress != null)
                    LOGGER.info(lo_step.is_continue_progress);
            }
            lh_receive = null;
            if ((lo_step.io_continue_wait != null) && (lo_step.io_continue_wait.MillisecondsGet() > 0)) {
                final long ln_end = System.currentTimeMillis() + lo_step.io_continue_wait.MillisecondsGet();
                lh_receive = new byte[0];
                while (true) {
                    final byte[] lh_work = ReceiveInternal(ao_connection);
                    if (lh_work != null)
                        lh_receive = (byte[])VeSUtil.ArrayConcatenate(lh_receive, lh_work);
                    final boolean lb_error = Contains(lh_receive, lo_step.ih_continue_error);
                    if (!lb_error && ((lo_step.ih_continue_ok == null) ? (lh_receive.length > 0) : Contains(lh_receive, lo_step.ih_continue_ok))) {
                        if (lo_step.is_continue_progress_ok != null)
                            LOGGER.info(lo_step.is_continue_progress_ok);
                        break;
                    }
                    if (lb_error || (System.currentTimeMillis() >= ln_end)) {
                        LOGGER.error(lo_step.is_continue_progress_error);
                        throw new VBICommScriptExecutionException(lo_step.is_continue_progress_error);
                    }
                }
            }
        }
        return lh_receive;
    }

    /**
     * @param ah_data data received
     * @param ah_entries entries searched for, or null
     * @return true when the data holds one of the entries
     */
    private static boolean Contains(final byte[] ah_data, final byte[][] ah_entries) {
        return (ah_entries != null) && Arrays.stream(ah_entries).anyMatch(lh_entry -> VeSUtil.ArrayIndexOf(ah_data, lh_entry) >= 0);
    }

    /**
     * Reads the bytes that arrive within the read timeout. A connection that ends is dropped and
     * reported to the {@link VBICommInterface}.
     *
     * @return data read, or null when none arrived
     */
    @Override
    protected byte[] ReceiveInternal(final VeSCommConnection ao_connection) throws VBICommDisconnectedException, VeSCommNotConnectedException {
        final byte[] lh_buffer = new byte[8192];
        try {
            final int ln_read = ((VeSCommSocketConnection)ao_connection).io_socket.getInputStream().read(lh_buffer);
            if (ln_read < 0)
                throw new IOException("End of stream");
            return Arrays.copyOf(lh_buffer, ln_read);
        } catch (SocketTimeoutException ex) {
            return null;
        } catch (IOException ex) {
            if (io_interface != null)
                io_interface.connectionBreak(ao_connection, ex);
            Disconnect(ao_connection);
            throw new VBICommDisconnectedException(ex);
        }
    }

    /**
     * Writes and flushes data on one connection.
     *
     * @param ao_connection connection
     * @param ah_buffer data to write
     * @param as_trace_identifier identifier of the exchange, for tracing
     * @throws VBICommDisconnectedException Thrown when the connection is broken.
     * @throws VeSCommNotConnectedException Thrown when there is no active connection.
     */
    protected void SendInternal(final VeSCommConnection ao_connection, final byte[] ah_buffer, final String as_trace_identifier) throws VBICommDisconnectedException, VeSCommNotConnectedException {
        try {
            final OutputStream lo_output = ((VeSCommSocketConnection)ao_connection).io_socket.getOutputStream();
            lo_output.write(ah_buffer);
            lo_output.flush();
        } catch (IOException ex) {
            throw new VBICommDisconnectedException(ex);
        }
    }

    /**
     * Sends data to every open connection.
     */
    @Override
    public void Send(final byte[] ah_buffer) throws VBICommDisconnectedException, VeSCommNotConnectedException {
        if (io_connections.isEmpty())
            throw new VeSCommNotConnectedException("No open connection", null);
        io_lock.lock();
        try {
            for (final VeSCommSocketConnection lo_connection : io_connections)
                SendInternal(lo_connection, ah_buffer, null);
        } finally {
            io_lock.unlock();
        }
    }

    @Override
    public byte[] Receive() throws VBICommDisconnectedException, VeSCommNotConnectedException {
        return ReceiveAny().ih_receive;
    }

    @Override
    public byte[] Receive(final Long an_timeout) throws VBICommDisconnectedException, VeSCommNotConnectedException, InterruptedException {
        final VeSCommReceive lo_receive = ReceiveAny(an_timeout);
        return (lo_receive == null) ? null : lo_receive.ih_receive;
    }

    @Override
    public VeSCommReceive ReceiveAny() throws VBICommDisconnectedException {
        try {
            return ReceiveAny(null);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new VBICommDisconnectedException(ex);
        }
    }

    /**
     * Reads the open connections in turn until one gives data; a connection that breaks is dropped
     * and the others are still read.
     *
     * @param an_timeout wait in milliseconds, or null to wait until data arrives
     */
    @Override
    public VeSCommReceive ReceiveAny(final Long an_timeout) throws VBICommDisconnectedException, InterruptedException {
        final long ln_end = (an_timeout == null) ? Long.MAX_VALUE : System.currentTimeMillis() + an_timeout;
        do {
            for (final VeSCommSocketConnection lo_connection : io_connections) {
                io_lock.lock();
                try {
                    final byte[] lh_receive = ReceiveInternal(lo_connection);
                    if (lh_receive != null)
                        return new VeSCommReceive(lo_connection, lh_receive);
                } catch (VBICommDisconnectedException | VeSCommNotConnectedException ex) {
                    LOGGER.error("Connection dropped: " + ex);
                } finally {
                    io_lock.unlock();
                }
            }
            if (io_connections.isEmpty())
                Thread.sleep(IN_READ_TIMEOUT);
        } while (System.currentTimeMillis() < ln_end);
        return null;
    }

    /**
     * Stops listening and closes every connection.
     */
    @Override
    protected void Disconnect() {
        try {
            io_server.close();
        } catch (IOException ex) {
        }
        for (final VeSCommSocketConnection lo_connection : io_connections)
            Disconnect(lo_connection);
    }

    @Override
    protected void Disconnect(final VeSCommConnection ao_connection) {
        io_connections.remove(ao_connection);
        try {
            ((VeSCommSocketConnection)ao_connection).io_socket.close();
        } catch (IOException ex) {
        }
    }

    /**
     * Connection on an accepted socket.
     */
    protected static class VeSCommSocketConnection extends VeSCommConnection {
        /**
         * Socket of the client.
         */
        protected final Socket io_socket;

        /**
         * Finishes the TLS handshake, when there is one, then sets the short read timeout.
         *
         * @param ao_socket socket accepted
         * @throws IOException Thrown when the socket cannot be set up.
         */
        public VeSCommSocketConnection(final Socket ao_socket) throws IOException {
            this.io_socket = ao_socket;
            if (ao_socket instanceof SSLSocket) {
                ao_socket.setSoTimeout(IN_TLS_HANDSHAKE_TIMEOUT);
                ((SSLSocket)ao_socket).startHandshake();
            }
            ao_socket.setSoTimeout(IN_READ_TIMEOUT);
        }
    }
}
