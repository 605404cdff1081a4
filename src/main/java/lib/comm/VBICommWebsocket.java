package lib.comm;

import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLContext;

import lib.VeSUtil;
import lib.comm.structure.VBICommWebsocketConfiguration;
import lib.comm.structure.VeSCommConnectScript;
import lib.security.VBISecurity;
import lib.security.VBISecurityException;
import lib.type.VBIPeriod;
import lib.xml.VBIXmlException;

/**
 * Represents a web socket communication.<br />
 *
 */
public class VBICommWebsocket extends VeSCommSocket {

    /**
     * Tag that holds the secret key
     */
    private static final String WEBSOCKET_SECRET_KEY_TAG = "Sec-WebSocket-Key:";
    /**
     * Placeholder in the handshake header that is replaced by the computed accept key.
     */
    private static final String WEBSOCKET_FINAL_KEY_TAG = "WEBSOCKET_FINAL_KEY_TAG";
    /**
     * Template that is used for generating handshake server response.
     */
    private static final String WEBSOCKET_HANDSHAKE_HEADER = "HTTP/1.1 101 Switching Protocols\r\n"
            + "Connection: Upgrade\r\n"
            + "Sec-WebSocket-Accept: " + WEBSOCKET_FINAL_KEY_TAG + "\r\n"
            + "Upgrade: websocket\r\n"
            + "\r\n";
    /**
     * GUID appended to the client key when computing the accept key.
     */
    private static final String WEBSOCKET_KEY_GENERATE_FILLER = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    /**
     * Creates and initializes instance of WebSocket configurations as described
     * on {@link VBICommWebsocketConfiguration} documentation.
     *
     * @param as_xml_configuration WebSocket configurations
     * @throws VBIXmlException Thrown when reading the XML fails.
     * @see VBICommWebsocketConfiguration
     */
    public VBICommWebsocket (final String[] as_xml_configuration) throws VBIXmlException {
        // Only the first configuration string is read.
        this(new VBICommWebsocketConfiguration[] { new VBICommWebsocketConfiguration (as_xml_configuration[0]) });
    }

    /**
     * Creates and initializes instance of WebSocket configurations as described
     * on {@link VBICommWebsocketConfiguration} documentation.
     *
     * @param ao_configurations WebSocket configurations
     */
    public VBICommWebsocket (final VBICommWebsocketConfiguration[] ao_configurations) {
        super(ao_configurations);
    }

    /**
     * Gets the connection context
     *
     * @return the SSL context of this connection.
     * @throws VeSCommException - error while trying to create SSL Context
     */
    @Override
    protected final SSLContext SslContextGet() throws VeSCommException {
        try {
            // The JVM's default SSL context is used, with no configuration-specific keys or trust.
            return SSLContext.getDefault();
        } catch (Exception ex) {
            throw new VeSCommException(ex);
        }
    }

    /**
     * Gets internal connection structure
     *
     * @param ao_socket external socket connection, usually this is gotten when it's accept
     * @return a VBICommWebsocketConnection instance
     * @throws IOException
     */
    @Override
    protected final VeSCommSocketConnection ConnectionGet(final Socket ao_socket) throws IOException {
        return new VBICommWebsocketConnection(ao_socket);
    }

    @Override
    protected final byte[] ReceiveInternal(VeSCommConnection ao_connection) throws VBICommDisconnectedException, VeSCommNotConnectedException {
        byte[] lh_work = null;
        byte[] lh_receive = new byte[0];

        // Chunks are appended until the underlying receive returns null, so one call gathers
        // everything currently readable.
        while (true) {
            lh_work = super.ReceiveInternal(ao_connection);
            if (lh_work != null) {
                lh_receive = (byte[])VeSUtil.ArrayConcatenate(lh_receive, lh_work);
            } else
                break;
        }
        // This connection's flag is recomputed on every receive and also decides how the next send
        // on it is framed. Data that contains the handshake key tag is passed on raw and answered
        // raw, without a frame.
        ((VBICommWebsocketConnection)ao_connection).isSecWebSocket = VeSUtil.ArrayIndexOf(lh_receive, WEBSOCKET_SECRET_KEY_TAG.getBytes()) >= 0;

        return ((VBICommWebsocketConnection)ao_connection).isSecWebSocket ? lh_receive : MessageDecrypt (lh_receive);
    }

    @Override
    protected final void SendInternal(VeSCommConnection ao_connection, byte[] ah_buffer, String as_trace_identifier) throws VBICommDisconnectedException, VeSCommNotConnectedException {
        // The bytes are decoded with the platform default charset and then re-encoded as UTF-8
        // before framing.
        byte[] lh_buffer = (new String(ah_buffer)).getBytes(StandardCharsets.UTF_8);
        super.SendInternal(ao_connection, ((VBICommWebsocketConnection)ao_connection).isSecWebSocket ? lh_buffer : MessageEncrypt (lh_buffer), as_trace_identifier);
    }

    /**
     * Wraps the message into a WebSocket text frame.
     *
     * @param ah_buffer data to wrap
     * @return framed data
     */
    private final byte[] MessageEncrypt (byte[] ah_buffer) {
        // Ten bytes covers the largest header: two fixed bytes plus an 8-byte extended length.
        // Frames sent from here are never masked.
        ByteBuffer lo_frame = ByteBuffer.allocate(10);
        // 0x81 sets the FIN bit and the text opcode, so every message goes out as a single final
        // text frame.
        lo_frame.put((byte)0x81);
        if (ah_buffer.length <= 125) {
            lo_frame.put((byte)ah_buffer.length);
        } else {
            // Lengths from 126 to 65535 use marker 126 followed by a 16-bit big-endian length. For
            // example, 300 bytes gives 0x81, 126, 0x01, 0x2C, then the payload.
            if (ah_buffer.length <= 0xFFFF) {
                lo_frame.put((byte)126);
                int ln_length = ah_buffer.length;
                lo_frame.put((byte)((ln_length >> 8) & 0x00FF));
                lo_frame.put((byte)((ln_length) & 0x00FF));
            } else {
                // Larger lengths use marker 127 followed by a 64-bit big-endian length.
                lo_frame.put((byte)(127));
                long ln_length = ah_buffer.length;
                lo_frame.put((byte)((ln_length >> 56) & 0xFF));
                lo_frame.put((byte)((ln_length >> 48) & 0xFF));
                lo_frame.put((byte)((ln_length >> 40) & 0xFF));
                lo_frame.put((byte)((ln_length >> 32) & 0xFF));
                lo_frame.put((byte)((ln_length >> 24) & 0xFF));
                lo_frame.put((byte)((ln_length >> 16) & 0xFF));
                lo_frame.put((byte)((ln_length >> 8) & 0xFF));
                lo_frame.put((byte)((ln_length) & 0xFF));
            }
        }
        lo_frame.flip();
        byte[] lh_frame = new byte[lo_frame.remaining()];
        lo_frame.get(lh_frame);
        return (byte[])VeSUtil.ArrayConcatenate(lh_frame, ah_buffer);
    }

    /**
     * Extracts the payload from a WebSocket frame, unmasking it when masked.
     *
     * @param ah_buffer framed data
     * @return the payload, or null when empty
     */
    private final byte[] MessageDecrypt (byte[] ah_buffer) {
        byte[] lh_message = null;
        int ln_payload_length = 0;
        boolean lb_mask = false;
        if (ah_buffer != null && ah_buffer.length > 0) {
            ByteBuffer lo_buffer = ByteBuffer.wrap(ah_buffer);
            // The first byte (FIN and opcode) is skipped. Only one frame is decoded, and bytes
            // after its payload are ignored.
            lo_buffer.get();
            byte ln_byte_2 = lo_buffer.get();
            // -128 is the 0x80 bit, which is the mask flag. The low seven bits hold the length or
            // the 126/127 markers.
            lb_mask = (ln_byte_2 & -128) != 0;
            ln_payload_length = ln_byte_2 & 127;

            if (ln_payload_length == 0)
                lh_message = new byte[ln_payload_length];
            else {
                if (ln_payload_length == 126) {
                    if (lo_buffer.remaining() < 2) {
                        LOGGER.error("Incomplete frame header ...");
                        return null;
                    }
                    byte[] lh_sizebytes = new byte[2];
                    lh_sizebytes[0] = lo_buffer.get();
                    lh_sizebytes[1] = lo_buffer.get();
                    ln_payload_length = (new BigInteger(1, lh_sizebytes)).intValue();
                } else {
                    if (ln_payload_length > 126) {
                        if (lo_buffer.remaining() < 8) {
                            LOGGER.error("Incomplete frame header ...");
                            return null;
                        }
                        byte[] lh_sizebytes = new byte[8];
                        for ( int ln_index = 0; ln_index < 8; ln_index++ )
                            lh_sizebytes[ln_index] = lo_buffer.get();
                        BigInteger lo_length = new BigInteger(1, lh_sizebytes);
                        // Lengths above Integer.MAX_VALUE cannot fit in a Java array, so the frame
                        // is rejected.
                        if (lo_length.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0) {
                            LOGGER.error("Payloadsize is too big ...");
                            return null;
                        } else
                            ln_payload_length = lo_length.intValue();
                    }
                }
                // When masked, the 4-byte key comes before the payload and is not counted as
                // payload. A declared length larger than the data actually received yields null.
                int ln_available = lo_buffer.remaining() - (lb_mask ? 4 : 0);
                if (ln_payload_length < 0 || ln_payload_length > ln_available) {
                    LOGGER.error("Payloadsize exceeds received data ...");
                    return null;
                }
                lh_message = new byte[ln_payload_length];
                if (lb_mask) {
                    byte[] lh_mask_key = new byte[4];
                    lo_buffer.get(lh_mask_key);
                    for (int ln_index = 0; ln_index < ln_payload_length; ln_index++ ) {
                        // Each payload byte is XORed with the mask key byte at index % 4.
                        lh_message[ln_index] = (byte)(lo_buffer.get() ^ lh_mask_key[ln_index % 4]);
                    }
                } else
                    lo_buffer.get( lh_message );
            }
        } else
            lh_message = ah_buffer;
        // An empty payload, or empty input, yields null rather than an empty array.
        return lh_message.length > 0 ? lh_message : null;
    }

    /**
     * Actual connection execution
     * @param ao_connection internal connection structure
     * @param ao_script connect protocol (handshake) script; a fixed handshake script is run instead
     * @return always null
     * @throws VBICommDisconnectedException connection is not actually connection
     * @throws VeSCommNotConnectedException connection is not connected
     */
    @Override
    protected final byte[] ScriptExecute(VeSCommConnection ao_connection, final VeSCommConnectScript ao_script) throws VBICommDisconnectedException, VeSCommNotConnectedException {
        byte[] lh_receive = null;
        try {
            // The ao_script argument is not used. A fixed one-step script waits for data
            // containing the Sec-WebSocket-Key tag.
            VeSCommConnectScript lo_script = new VeSCommConnectScript();
            lo_script.ib_connect_script_enabled = true;
            lo_script.io_script = new VeSCommConnectScript.Script[1];
            lo_script.io_script[0] = lo_script.new Script(0);
            VeSCommConnectScript.Script lo_handshake = lo_script.io_script[0];

            lo_handshake.io_continue_wait = new VBIPeriod (0l, 0l, 3l, 0l);
            lo_handshake.ih_continue_ok = new byte[][] { WEBSOCKET_SECRET_KEY_TAG.getBytes() };
            lo_handshake.is_continue_progress_ok = "Waiting handshake...";
            lo_handshake.is_continue_progress_error = "Handshake failed";

            lh_receive = super.ScriptExecute(ao_connection, lo_script);
            if (lh_receive != null && lh_receive.length > 0) {
                String ls_message = new String (lh_receive);
                // The key runs from just after the tag to the next "\n". trim() removes the
                // leading space and a trailing "\r".
                String ls_key = ls_message.substring(ls_message.indexOf(WEBSOCKET_SECRET_KEY_TAG) + WEBSOCKET_SECRET_KEY_TAG.length(),
                        ls_message.indexOf("\n", (ls_message.indexOf(WEBSOCKET_SECRET_KEY_TAG) + WEBSOCKET_SECRET_KEY_TAG.length()))).trim();

                /* Handshake answer here */
                try {
                    VeSCommConnectScript lo_send = new VeSCommConnectScript();
                    lo_send.ib_connect_script_enabled = true;
                    lo_send.io_script = new VeSCommConnectScript.Script[1];
                    lo_send.io_script[0] = lo_send.new Script(0);
                    VeSCommConnectScript.Script lo_send_handshake = lo_send.io_script[0];

                    // A zero wait means the reply is only sent, without waiting for a further
                    // answer.
                    lo_send_handshake.io_continue_wait = new VBIPeriod (0l, 0l, 0l, 0l);
                    lo_send_handshake.is_continue_progress = "Handshake successful";
                    lo_send_handshake.is_continue_progress_error = "Handshake failed";
                    // Accept key is Base64(SHA-1(key + GUID)), written into the template's
                    // placeholder.
                    lo_send_handshake.ih_continue_to_send = WEBSOCKET_HANDSHAKE_HEADER.replace(WEBSOCKET_FINAL_KEY_TAG, VeSUtil.ByteToBase64(VBISecurity.SHA1Compute((ls_key + WEBSOCKET_KEY_GENERATE_FILLER).getBytes()))).getBytes();

                    super.ScriptExecute(ao_connection, lo_send);
                    // The answer is sent; what is sent next on this connection is framed.
                    ((VBICommWebsocketConnection)ao_connection).isSecWebSocket = false;
                } catch (VBISecurityException ex) {
                    throw new VBICommDisconnectedException(ex);
                }
            }
        } catch (VBICommScriptExecutionException e) {
            throw new VBICommDisconnectedException(e);
        } catch (VBIXmlException ex) {
            throw new VBICommDisconnectedException(ex);
        }
        // Null is returned when the handshake succeeds; a failed handshake script throws.
        return null;
    }

    /**
     * Represents internal web socket connection.
     */
    private final class VBICommWebsocketConnection extends VeSCommSocketConnection {
        /**
         * Set when the last data received on this connection was a handshake request; such data is
         * passed, and answered, without framing.
         */
        private boolean isSecWebSocket = false;

        /**
         * Creates and initializes instance of this internal connection.
         *
         * @param ao_socket the socket used as connection for this internal connection
         * @throws IOException
         */
        public VBICommWebsocketConnection(final Socket ao_socket) throws IOException {
            super(ao_socket);
        }
    };
}
