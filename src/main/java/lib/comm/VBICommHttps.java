package lib.comm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import lib.comm.structure.VBICommHttpConfiguration;
import lib.xml.VBIXmlException;

/**
 * Class for HTTPs communication.
 */
public final class VBICommHttps extends VeSComm {
    /**
     * Configuration array typed for HTTP communication.
     */
    protected final VBICommHttpConfiguration[] io_configuration = (VBICommHttpConfiguration[])super.io_configuration;

    private HttpsURLConnection io_connection;

    /**
     * Accepts XML configuration as arguments and initializes instance of {@link VBICommHttps}.
     *
     * @param as_xml_configuration - configuration for communication<br />
     * Example:
     * <pre>
     *     &lt;Host&gt;www.service.example&lt;/Host&gt;
     *     &lt;ConnectTimeout&gt;5&lt;/ConnectTimeout&gt;
     *     &lt;RequestMethod&gt;POST&lt;/RequestMethod&gt;
     *     &lt;ContentType&gt;application/json&lt;/ContentType&gt;
     *     &lt;Header&gt;
     *          &lt;Name&gt;Authorization&lt;/Name&gt;
     *          &lt;Value&gt;Bearer YOUR_TOKEN_HERE&lt;/Value&gt;
     *     &lt;/Header&gt;
     *     &lt;ContinueTimeout&gt;3&lt;/ContinueTimeout&gt;
     * </pre>
     * @throws VBIXmlException Thrown when reading the XML fails.
     * @see VBICommHttpConfiguration
     */
    public VBICommHttps(final String[] as_xml_configuration) throws VBIXmlException {
        // Only the first element of the string array is read. Any further elements are ignored.
        this(new VBICommHttpConfiguration[] { new VBICommHttpConfiguration(as_xml_configuration[0]) });
    }

    /**
     * Creates and initializes instance of HTTPS communication.
     *
     * @param ao_configuration - array of configuration for HTTPs communication
     *
     * @throws VBIXmlException Thrown when reading the XML fails.
     */
    public VBICommHttps(final VBICommHttpConfiguration[] ao_configuration) throws VBIXmlException {
        this(ao_configuration, null);
    }

    /**
     * Creates and initializes instance of HTTPS communication.
     *
     * @param ao_configuration - array of configuration for HTTPs communication
     * @param ao_interface - interface for notifying communication in a different thread
     *
     * @throws VBIXmlException Thrown when reading the XML fails.
     *
     * @see VBICommInterface
     */
    public VBICommHttps(final VBICommHttpConfiguration[] ao_configuration, final VBICommInterface ao_interface) throws VBIXmlException {
        super(ao_configuration, ao_interface);
    }

    /**
     * Connects through HTTPS.<br />
     *
     * @throws VeSCommAlreadyConnectedException Thrown when an active connection already exists.
     * @throws VeSCommException Thrown when there was an error while creating a connection.
     */
    @Override
    protected final void Connect() throws VeSCommAlreadyConnectedException, VeSCommException {
        try {
            // The URL is parsed from is_host only on the first connect and is then cached in the
            // configuration, so later edits to is_host have no effect on that configuration.
            if (io_configuration[in_cfg_inuse].io_url == null)
                io_configuration[in_cfg_inuse].io_url = new URL(io_configuration[in_cfg_inuse].is_host);
            // getPort() is -1 when the URL names no port, so the configured in_port is used
            // instead. An explicit port in is_host always wins.
            io_connection = (HttpsURLConnection)new URL(io_configuration[in_cfg_inuse].io_url.getProtocol(),
                    io_configuration[in_cfg_inuse].io_url.getHost(),
                    io_configuration[in_cfg_inuse].io_url.getPort() > 0 ? io_configuration[in_cfg_inuse].io_url.getPort() : io_configuration[in_cfg_inuse].in_port.intValue(),
                    io_configuration[in_cfg_inuse].io_url.getFile()).openConnection();
            io_connection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String as_argument, SSLSession ao_session) {
                    return false;
                }
            });
            io_connection.setConnectTimeout(io_configuration[in_cfg_inuse].in_connect_timeout);
            // The read timeout uses the same configured value as the connect timeout.
            io_connection.setReadTimeout(io_configuration[in_cfg_inuse].in_connect_timeout);
            io_connection.setRequestMethod(io_configuration[in_cfg_inuse].is_request_method);
            io_connection.setRequestProperty("Content-Type", io_configuration[in_cfg_inuse].is_content_type);
            // The "VBI" User-Agent is sent only when is_host contains "integration" or "itg".
            if(io_configuration[in_cfg_inuse].is_host.contains("integration") || io_configuration[in_cfg_inuse].is_host.contains("itg"))
                io_connection.addRequestProperty("User-Agent", "VBI");
            // Configured headers are applied last. setRequestProperty replaces an earlier value,
            // so a header named Content-Type or User-Agent overrides the values set above.
            if (io_configuration[in_cfg_inuse].io_header != null)
                io_configuration[in_cfg_inuse].io_header.forEach((key, value) -> io_connection.setRequestProperty(key, value));
            // Without this, getOutputStream() in Send would fail, because the body could not be
            // written.
            io_connection.setDoOutput(true);
        } catch (IOException ex) {
            throw new VeSCommException(ex);
        }
    }

    /**
     * Send buffer through HTTPS.<br />
     *
     * @param ah_buffer - buffer for sending
     *
     * @throws VBICommDisconnectedException Thrown when the connection has already been disconnected or is not active.
     * @throws VeSCommNotConnectedException Thrown when an active connection does not exist.
     *
     * @see VeSCommNotConnectedException
     */
    @Override
    public final void Send(final byte[] ah_buffer) throws VBICommDisconnectedException, VeSCommNotConnectedException {
        try {
            // The first getOutputStream() call opens the connection. Any I/O failure here is
            // reported as not connected.
            io_connection.getOutputStream().write(ah_buffer);
            io_connection.getOutputStream().flush();
        } catch (IOException ex) {
            throw new VeSCommNotConnectedException(ex);
        }
    }

    /**
     * Receives data from the network - basic construct.<br />
     * Data can only be received in response to a previously sent request.
     * This is the least flexible option, because data is returned back as soon as they are accessible.
     *
     * @return received data
     *
     * @throws VeSCommNotConnectedException Thrown when an active connection does not exist.
     * @throws VBICommDisconnectedException Thrown when the connection was broken while waiting for an answer.
     *
     * @see VeSCommNotConnectedException
     */
    @Override
    public final byte[] Receive() throws VBICommDisconnectedException, VeSCommNotConnectedException {
        StringBuffer ls_response = new StringBuffer();

        try {
            // The body is read as it was sent, line breaks included.
            BufferedReader lo_buffer = new BufferedReader(new InputStreamReader(io_connection.getInputStream()));
            int ln_read_char;
            while ((ln_read_char = lo_buffer.read()) != -1)
                ls_response.append((char)ln_read_char);
            lo_buffer.close();
        } catch (IOException ex) {
            //If the server reports an error, the response body is not in the input stream
            //but in the error stream, so it is read using .getErrorStream instead of .getInputStream
            try {
                // getErrorStream() may be null, for example when no body came with the error. The
                // log then falls back to the status message.
                final InputStream lo_buffer_error = io_connection.getErrorStream();
                if(lo_buffer_error != null) {
                    BufferedReader lo_buffer_reader = new BufferedReader(new InputStreamReader(lo_buffer_error));
                    StringBuilder lo_buffer_response = new StringBuilder();
                    String ls_input_line;

                    while ((ls_input_line = lo_buffer_reader.readLine()) != null) {
                        lo_buffer_response.append(ls_input_line);
                    }
                    lo_buffer_reader.close();
                    LOGGER.error(new StringBuilder("Erro na resposta Http ")
                            .append(io_connection.getResponseCode())
                            .append(lo_buffer_response)
                            .append( " Servico : ")
                            .append(io_connection.getURL())
                            .toString());
                } else {
                    LOGGER.error(new StringBuilder("Erro na resposta Http ")
                            .append(io_connection.getResponseCode())
                            .append(io_connection.getResponseMessage())
                            .append( " Servico : ")
                            .append(io_connection.getURL())
                            .toString());
                }
                   // The thrown message carries the status code and URL, for example "404 (" + URL
                   // + ")". If reading the status itself fails, the inner catch wraps that
                   // IOException instead.
                   throw new VeSCommNotConnectedException(new StringBuilder(String.valueOf(io_connection.getResponseCode()))
                           .append(" (").append(io_connection.getURL()).append(")").toString(), ex);
            } catch(IOException e) {
                throw new VeSCommNotConnectedException(e);
            }
        }

        // The text is turned back into bytes with the platform default charset.
        return  ls_response.toString().getBytes();
    }

    @Override
    public final VeSCommReceive ReceiveAny() throws VBICommDisconnectedException {
        throw new VBICommDisconnectedException("Not implemented");
    }

    @Override
    public final byte[] Receive(Long an_timeout) throws VBICommDisconnectedException, VeSCommNotConnectedException, InterruptedException {
        throw new VBICommDisconnectedException("Not implemented");
    }

    @Override
    public final VeSCommReceive ReceiveAny(Long an_timeout) throws VBICommDisconnectedException, InterruptedException {
        throw new VBICommDisconnectedException("Not implemented");
    }

    @Override
    protected final byte[] ReceiveInternal(VeSCommConnection ao_connection) throws VBICommDisconnectedException, VeSCommNotConnectedException {
        throw new VBICommDisconnectedException("Not implemented");
    }

    /**
     * Disconnects from HTTPS communication.
     */
    @Override
    protected void Disconnect() {
        try {
            // Each close may throw, for example when the server answered with an error status. The
            // failure is ignored so that disconnect() in finally always runs.
            io_connection.getOutputStream().close();
            io_connection.getInputStream().close();
        } catch (IOException e) {
        } finally {
            io_connection.disconnect();
        }
    }

    @Override
    protected void Disconnect(VeSCommConnection ao_connection) {
        Disconnect();
    }

    /**
     * Get Content-Length. The Content-Length header indicates the size of the message body, in bytes, sent to the recipient.
     *
     * @return The Content-Length request header.
     */
    public final int ContentLengthGet() {
        // Returns -1 when the response has no Content-Length header.
        return io_connection.getContentLength();
    }

    /**
     * Method for retrieving response code.
     *
     * @return response code
     * @throws IOException Thrown I/O operation failed or interrupted.
     */
    public final int ResponseCodeGet() throws IOException {
        return io_connection.getResponseCode();
    }

}
