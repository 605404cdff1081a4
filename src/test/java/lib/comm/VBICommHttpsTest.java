/*
 * Tests VBICommHttps against an in-process HTTPS server on an ephemeral localhost port. For each
 * request the server records the method and headers in io_request and echoes the body back. When
 * the path ends in "missing" it answers 404 with a fixed body instead. Each test checks both what
 * the client returned and what io_request holds, and the last one checks how
 * VBICommHttpConfiguration reads its XML.
 */
package lib.comm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import lib.comm.structure.VBICommHttpConfiguration;
import lib.xml.VBIXmlException;

class VBICommHttpsTest {
    private static HttpsServer io_server;
    private static int in_port;
    /** Method, Content-Type, User-Agent and X- headers of the last request */
    private static final Map<String, String> io_request = new ConcurrentHashMap<>();

    @BeforeAll
    static void ServerStart() throws Exception {
        final SSLContext lo_context = LocalhostTls.ContextCreate();
        // HttpsURLConnection connections opened afterwards use this factory, so they trust the
        // test certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(lo_context.getSocketFactory());
        io_server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        io_server.setHttpsConfigurator(new HttpsConfigurator(lo_context));
        io_server.createContext("/", lo_exchange -> {
            // Only the latest request is kept; the map is static and shared by all tests, so each
            // test reads it right after its own request.
            io_request.clear();
            io_request.put("method", lo_exchange.getRequestMethod());
            // Headers keys arrive normalised to a first capital and lower case after it, which is
            // why the assertions look up "Content-type" or "X-one".
            lo_exchange.getRequestHeaders().forEach((ls_name, lo_values) -> io_request.put(ls_name, String.join(",", lo_values)));
            byte[] lh_body = lo_exchange.getRequestBody().readAllBytes();
            final boolean lb_missing = lo_exchange.getRequestURI().getPath().endsWith("missing");
            if (lb_missing)
                lh_body = "not here".getBytes();
            lo_exchange.sendResponseHeaders(lb_missing ? 404 : 200, lh_body.length);
            lo_exchange.getResponseBody().write(lh_body);
            lo_exchange.close();
        });
        io_server.start();
        in_port = io_server.getAddress().getPort();
    }

    @AfterAll
    static void ServerStop() {
        io_server.stop(0);
    }

    @Test
    void PostsBodyWithConfiguredHeadersAndReadsResponse() throws Exception {
        // Host has no scheme and carries the path; repeated Header elements are expected to become
        // separate request headers, and ConnectTimeout is read in seconds as ConfigurationRules
        // shows.
        final VBICommHttps lo_https = new VBICommHttps(new String[] { "<Host>localhost:" + in_port + "/itg</Host>"
                + "<ConnectTimeout>5</ConnectTimeout><RequestMethod>POST</RequestMethod><ContentType>text/plain</ContentType>"
                + "<Header><Name>X-One</Name><Value>1</Value></Header><Header><Name>X-Two</Name><Value>2</Value></Header>"
                + "<ContinueTimeout>3</ContinueTimeout>" });
        lo_https.Open();
        // A second Open on an open connection is expected to throw rather than reconnect.
        assertThrows(VeSCommAlreadyConnectedException.class, lo_https::Open);
        lo_https.Send("a\nb".getBytes());
        assertArrayEquals("a\nb".getBytes(), lo_https.Receive());
        assertEquals(200, lo_https.ResponseCodeGet());
        // Three bytes, "a", the newline and "b", so the newline passes unchanged both ways.
        assertEquals(3, lo_https.ContentLengthGet());
        lo_https.Close();
        assertEquals("POST", io_request.get("method"));
        assertEquals("text/plain", io_request.get("Content-type"));
        // No User-Agent is configured here, yet the value "VBI" is expected.
        assertEquals("VBI", io_request.get("User-agent"));
        assertEquals("1", io_request.get("X-one"));
        assertEquals("2", io_request.get("X-two"));
    }

    @Test
    void ErrorStatusThrowsWithCodeAndUrl() throws Exception {
        // Host gives scheme and path but no port; the separate Port is expected to be put into the
        // URL, as the error message below shows.
        final VBICommHttps lo_https = new VBICommHttps(new String[] { "<Host>https://localhost/missing</Host><Port>" + in_port + "</Port>" });
        lo_https.Open();
        lo_https.Send(new byte[0]);
        // The 404 surfaces on Receive, not on Send, and its message joins the status code with the
        // full URL.
        final VeSCommNotConnectedException lo_error = assertThrows(VeSCommNotConnectedException.class, lo_https::Receive);
        assertEquals("404 (https://localhost:" + in_port + "/missing)", lo_error.getMessage());
        lo_https.Close();
        // With only Host and Port configured, the "VBI" agent is expected to be absent.
        assertNotEquals("VBI", io_request.get("User-agent"));
    }

    @Test
    void OpenTriesEachConfigurationThenNotifies() throws Exception {
        final AtomicInteger lo_after_connect = new AtomicInteger();
        // The first configuration names a method HttpURLConnection does not accept, so Open is
        // expected to fail with it and move on to the second.
        final VBICommHttps lo_https = new VBICommHttps(new VBICommHttpConfiguration[] {
                new VBICommHttpConfiguration("<Host>localhost:" + in_port + "</Host><RequestMethod>BOGUS</RequestMethod>"),
                new VBICommHttpConfiguration("<Host>localhost:" + in_port + "/second</Host><RequestMethod>PUT</RequestMethod>") },
                new VBICommInterface() {
                    public void AfterConnect() {
                        lo_after_connect.incrementAndGet();
                    }

                    public void connectionBreak(final VeSComm.VeSCommConnection ao_connection, final java.io.IOException ao_reason) {
                    }
                });
        lo_https.Open();
        // Index 1 means the second configuration is in use, and AfterConnect ran only once, for
        // the connection that succeeded.
        assertEquals(1, lo_https.in_cfg_inuse);
        assertEquals(1, lo_after_connect.get());
        lo_https.Send("x".getBytes());
        assertArrayEquals("x".getBytes(), lo_https.Receive());
        lo_https.Close();
        assertEquals("PUT", io_request.get("method"));
    }

    @Test
    void ConfigurationRules() throws Exception {
        // An XML declaration is accepted and the unknown element Other is skipped, as
        // VeSXmlConfiguration does for names that match no field.
        final VBICommHttpConfiguration lo_configuration = new VBICommHttpConfiguration("<?xml version=\"1.0\"?><Host>service.test/x</Host><ConnectTimeout>5</ConnectTimeout><Other/>");
        assertEquals("https://service.test/x", lo_configuration.is_host);
        assertEquals(443, lo_configuration.in_port);
        assertEquals(5000, lo_configuration.in_connect_timeout);
        assertNull(lo_configuration.io_url);
        assertEquals("http://service.test", new VBICommHttpConfiguration("<Host>http://service.test</Host>").is_host);
        // Unparseable XML already fails in the constructor, as VBIXmlException.
        assertThrows(VBIXmlException.class, () -> new VBICommHttps(new String[] { "<Host>unclosed" }));
    }
}
