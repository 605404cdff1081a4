/*
 * Tests VBICommWebsocket as a TLS WebSocket server on localhost, and one script step of
 * VeSCommSocket over a plain socket pair. The JVM's default SSL context is replaced once with the
 * localhost context. Each test gets a fresh server on a newly found free port, opened before the
 * test and closed after it. ClientConnect builds java.net.http WebSocket clients on the same
 * context, whose listener joins text parts into whole messages and queues them for the assertions.
 */
package lib.comm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import lib.comm.structure.VeSCommConnectScript;
import lib.comm.structure.VeSCommSocketConfiguration;

class VBICommWebsocketTest {
    private static SSLContext io_context;
    private int in_port;
    private VBICommWebsocket io_server;

    @BeforeAll
    static void TlsSet() throws Exception {
        io_context = LocalhostTls.ContextCreate();
        // Made the JVM default so that code taking the default context serves the localhost
        // certificate.
        SSLContext.setDefault(io_context);
    }

    @BeforeEach
    void ServerOpen() throws Exception {
        // The port is found by binding port 0 and closing the socket, then handed to the server
        // through its XML configuration.
        try (ServerSocket lo_free = new ServerSocket(0)) {
            in_port = lo_free.getLocalPort();
        }
        // The root element is named after the configuration class, as VeSXmlConfiguration requires
        // of its XML.
        io_server = new VBICommWebsocket(new String[] { "<VBICommWebsocketConfiguration><in_port>" + in_port + "</in_port></VBICommWebsocketConfiguration>" });
        io_server.Open();
    }

    @AfterEach
    void ServerClose() {
        io_server.Close();
    }

    /** Connects a WebSocket client whose text messages are put in the queue */
    private WebSocket ClientConnect(final BlockingQueue<String> ao_messages) throws Exception {
        final StringBuilder lo_message = new StringBuilder();
        return HttpClient.newBuilder().sslContext(io_context).build().newWebSocketBuilder()
                .buildAsync(URI.create("wss://localhost:" + in_port), new WebSocket.Listener() {
                    // A message may arrive in several parts; parts are appended until ab_last,
                    // then the buffer is emptied for the next message.
                    public CompletionStage<?> onText(final WebSocket ao_socket, final CharSequence as_data, final boolean ab_last) {
                        lo_message.append(as_data);
                        if (ab_last) {
                            ao_messages.add(lo_message.toString());
                            lo_message.setLength(0);
                        }
                        // Asks for the next message; without this request the listener would
                        // receive nothing after this call.
                        ao_socket.request(1);
                        return null;
                    }
                }).get(10, TimeUnit.SECONDS);
    }

    @Test
    void ClientExchangesTextMessagesOfEveryFrameLength() throws Exception {
        final BlockingQueue<String> lo_messages = new LinkedBlockingQueue<>();
        final WebSocket lo_client = ClientConnect(lo_messages);
        // Lengths 2 and 5 fit a frame's 7-bit length field, 300 needs the 16-bit extended length,
        // and 70000, sent by the server, needs the 64-bit one.
        for (int ln_length : new int[] { 2, 5, 300 }) {
            lo_client.sendText("m".repeat(ln_length), true).join();
            assertEquals("m".repeat(ln_length), new String(io_server.Receive(5000L)));
        }
        for (int ln_length : new int[] { 2, 300, 70000 }) {
            io_server.Send("s".repeat(ln_length).getBytes());
            assertEquals("s".repeat(ln_length), lo_messages.poll(5, TimeUnit.SECONDS));
        }
        final BlockingQueue<String> lo_second = new LinkedBlockingQueue<>();
        // A second client is connected; Send is expected to reach every connected client.
        ClientConnect(lo_second);
        io_server.Send("to both".getBytes());
        assertEquals("to both", lo_messages.poll(5, TimeUnit.SECONDS));
        assertEquals("to both", lo_second.poll(5, TimeUnit.SECONDS));
        io_server.Close();
        // After Close no new handshake succeeds, and the failed future shows this as
        // ExecutionException.
        assertThrows(ExecutionException.class, () -> ClientConnect(lo_messages));
    }

    @Test
    void BrokenClientDroppedAndOthersServed() throws Exception {
        final AtomicInteger lo_breaks = new AtomicInteger();
        io_server.io_interface = new VBICommInterface() {
            public void AfterConnect() {
            }

            public void connectionBreak(final VeSComm.VeSCommConnection ao_connection, final IOException ao_reason) {
                lo_breaks.incrementAndGet();
            }
        };
        // One client is aborted without a close handshake while a second stays connected.
        final WebSocket lo_broken = ClientConnect(new LinkedBlockingQueue<>());
        final BlockingQueue<String> lo_messages = new LinkedBlockingQueue<>();
        final WebSocket lo_client = ClientConnect(lo_messages);
        lo_broken.abort();
        lo_client.sendText("still here", true).join();
        assertEquals("still here", new String(io_server.ReceiveAny(5000L).ih_receive));
        // This further ReceiveAny, whose result is ignored, waits up to 500 ms before the count is
        // read; exactly one connectionBreak is expected, for the aborted client.
        io_server.ReceiveAny(500L);
        assertEquals(1, lo_breaks.get());
        io_server.Send("to the rest".getBytes());
        assertEquals("to the rest", lo_messages.poll(5, TimeUnit.SECONDS));
    }

    @Test
    void ClientWithoutHandshakeGetsNoAnswerAndIsClosed() throws Exception {
        // This socket completes TLS but never sends the WebSocket upgrade request.
        try (SSLSocket lo_silent = (SSLSocket)io_context.getSocketFactory().createSocket("localhost", in_port)) {
            lo_silent.startHandshake();
            final BlockingQueue<String> lo_messages = new LinkedBlockingQueue<>();
            // A proper client is served meanwhile, so the silent one does not hold up the server.
            ClientConnect(lo_messages).sendText("hi", true).join();
            assertEquals("hi", new String(io_server.Receive(5000L)));
            lo_silent.setSoTimeout(500);
            // -1 is end of stream: the server closed the silent socket without sending a byte,
            // while a timeout would throw and fail the test.
            assertEquals(-1, lo_silent.getInputStream().read());
        }
    }

    @Test
    void ScriptStepEndsOnOkOrErrorAnswerOrWait() throws Exception {
        // No configurations are given, since only ScriptExecute is used, on a connection built
        // here from an accepted socket.
        final VeSCommSocket lo_socket = new VeSCommSocket(new VeSCommSocketConfiguration[0]);
        // The step sends the bytes the client reads below as "HI" and waits a period whose sixth
        // value, seconds, is 1. It takes "OK" as the success answer and "ER" as the error answer.
        final VeSCommConnectScript lo_script = new VeSCommConnectScript(VeSCommConnectScript.XML_HEADER
                + "<Script0><ih_continue_to_send>4849</ih_continue_to_send><io_continue_wait>0;0;0;0;0;1;0</io_continue_wait>"
                + "<ih_continue_ok>4F4B</ih_continue_ok><ih_continue_error>4552</ih_continue_error>"
                + "<is_continue_progress_error>failed</is_continue_progress_error></Script0>" + VeSCommConnectScript.XML_TRAILER);
        try (ServerSocket lo_listener = new ServerSocket(0);
                Socket lo_client = new Socket("localhost", lo_listener.getLocalPort());
                Socket lo_accepted = lo_listener.accept()) {
            final VeSCommSocket.VeSCommSocketConnection lo_connection = new VeSCommSocket.VeSCommSocketConnection(lo_accepted);
            // The answer is written before the step runs, so it is already waiting when the step
            // reads.
            lo_client.getOutputStream().write("OK".getBytes());
            assertArrayEquals("OK".getBytes(), lo_socket.ScriptExecute(lo_connection, lo_script));
            assertArrayEquals("HI".getBytes(), lo_client.getInputStream().readNBytes(2));
            lo_client.getOutputStream().write("ER".getBytes());
            // The error answer makes ScriptExecute throw with is_continue_progress_error as its
            // message.
            assertEquals("failed", assertThrows(VBICommScriptExecutionException.class, () -> lo_socket.ScriptExecute(lo_connection, lo_script)).getMessage());
            // No answer this time, so the step is expected to throw once the one-second wait runs
            // out.
            assertThrows(VBICommScriptExecutionException.class, () -> lo_socket.ScriptExecute(lo_connection, lo_script));
        }
    }
}
