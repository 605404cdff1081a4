/*
 * Builds a TLS context for tests that both presents and trusts one self-signed localhost
 * certificate. The running JDK's keytool writes a fresh RSA key pair into a PKCS12 store in a
 * temporary directory. That store is then loaded and feeds both a key manager factory and a trust
 * manager factory, so a client and a server built from the same context accept each other.
 */
package lib.comm;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Test helper: a TLS context holding, and trusting, a certificate for localhost that keytool makes at test time.
 */
final class LocalhostTls {
    private static final char[] PASSWORD = "changeit".toCharArray();

    static SSLContext ContextCreate() throws Exception {
        // A new temporary directory on each call, so keytool never meets an existing store or
        // alias.
        final Path lo_store = Files.createTempDirectory("tls").resolve("localhost.p12");
        final Process lo_keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost", "-validity", "2", "-storetype", "PKCS12", "-keystore", lo_store.toString(),
                "-storepass", new String(PASSWORD)).inheritIO().start();
        // A nonzero exit means no store was written, so the load below would fail with a less
        // telling error.
        if (lo_keytool.waitFor() != 0)
            throw new IllegalStateException("keytool failed");
        final KeyStore lo_keys = KeyStore.getInstance("PKCS12");
        try (InputStream lo_input = new FileInputStream(lo_store.toFile())) {
            lo_keys.load(lo_input, PASSWORD);
        }
        final KeyManagerFactory lo_key_managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        lo_key_managers.init(lo_keys, PASSWORD);
        final TrustManagerFactory lo_trust_managers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as trust store, so the self-signed certificate is its own trusted
        // anchor.
        lo_trust_managers.init(lo_keys);
        final SSLContext lo_context = SSLContext.getInstance("TLS");
        lo_context.init(lo_key_managers.getKeyManagers(), lo_trust_managers.getTrustManagers(), null);
        return lo_context;
    }
}
