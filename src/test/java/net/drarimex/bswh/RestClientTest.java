/*
 * Checks certificate pinning in RestClient with one GetLanguages call against the test host, which
 * must answer, and one against a local HTTPS server. That server uses a freshly generated key pair
 * for the same host name, and the call must fail with an SSLHandshakeException. The call helper
 * turns Retrofit's asynchronous callback into a string and polls until it is set.
 */
package net.drarimex.bswh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.drarimex.bswh.model.CallbackLanguages;
import net.drarimex.bswh.rest.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** RestClient trusts the pinned certificates only: the stand-in answers, a server with another certificate for the same name is refused. */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    @Test
    public void pinnedClientAcceptsTheStandInAndRefusesAnotherCertificate() throws Exception {
        TestHost.start();
        // The default client must reach the host and receive a response.
        assertEquals("ok", call(new RestClient()));

        File dir = Files.createTempDirectory("rogue").toFile();
        File store = new File(dir, "rogue.p12");
        // The running JDK's keytool makes a self-signed RSA pair whose CN and SAN both name the
        // pinned host.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "rogue",
                "-keyalg", "RSA", "-dname", "CN=api.service.example", "-ext", "SAN=dns:api.service.example",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit").inheritIO().start();
        // Exit code 0 means the keystore was written.
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // No trust managers are needed: this server only presents its own certificate.
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer rogue = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8443), 0);
        rogue.setHttpsConfigurator(new HttpsConfigurator(ssl));
        rogue.createContext("/", exchange -> {
            // A length of 2 matches the two bytes of "{}".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        rogue.start();
        try {
            // The same endpoint path on port 8443, where the server with the other certificate
            // listens.
            String answer = call(new RestClient("https://api.service.example:8443" + RestClient.ENDPOINT));
            // Throwable.toString starts with the exception's class name, so the prefix identifies
            // a handshake refusal.
            assertTrue(answer, answer.startsWith("failed: javax.net.ssl.SSLHandshakeException"));
        } finally {
            rogue.stop(0);
            TestHost.stop();
        }
    }

    private static String call(RestClient client) throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        // Only the callback type matters: onResponse counts as "ok" whatever the body decodes to.
        client.getApiService().getLanguages("GetLanguages", "", App.instance.appName, "").enqueue(new Callback<CallbackLanguages>() {
            @Override
            public void onResponse(Call<CallbackLanguages> call, Response<CallbackLanguages> response) {
                answer.set("ok");
            }

            @Override
            public void onFailure(Call<CallbackLanguages> call, Throwable t) {
                answer.set("failed: " + t);
            }
        });
        // enqueue answers on another thread, so this polls until one of the callbacks has set a
        // value.
        assertTrue(TestHost.idleUntil(() -> answer.get() != null));
        return answer.get();
    }
}
