package net.drarimex.bswh.rest;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import net.drarimex.bswh.App;
import net.drarimex.bswh.R;

/**
 * Builds the ApiService with a Gson converter and an OkHttp client that trusts only the bundled
 * certificates.
 */
public class RestClient {
    public static final String URL = "https://api.service.example";
    public static final String ENDPOINT = "/RemoteAPI.aspx/";
    public static final String BASE_URL = URL + ENDPOINT;
    /**
     * Raw resources read in createOkHttpClient. Each is parsed as one X.509 certificate.
     */
    private static final int[] CERT_RESOURCE_IDS = new int[]{R.raw.atosonecontact_com_chain, R.raw.gmsonecontact, R.raw.onecontactglobal, R.raw.atosonecontactweb};
    private final ApiService apiService;

    /**
     * App.instance must be set before this runs. Any certificate load failure surfaces here as a
     * RuntimeException.
     */
    public RestClient() {
        apiService = getFactory(BASE_URL).create(ApiService.class);
    }

    public RestClient(String baseUrl) {
        if(!baseUrl.endsWith("/")){
            baseUrl += "/";
        }
        apiService = getFactory(baseUrl).create(ApiService.class);
    }

    private Retrofit getFactory(String baseUrl) {
        // Gson with lenient parsing and a fixed date format for all date types
        // One pattern serves Date, Timestamp and java.sql.Date. The pattern has no zone, so
        // formatting and parsing use the device's default time zone.
        // Among the flags, only lenient is true. Null fields are not written and HTML characters
        // are not escaped.
        Gson gson = new GsonBuilder().setLenient().disableHtmlEscaping()
                .setDateFormat("yyyy'-'MM'-'dd' 'HH':'mm':'ss").create();

        // Retrofit with the pinned OkHttp client; the base URL has to end with a slash
        OkHttpClient client = createOkHttpClient();
        // The platform's default callback executor, which on Android is the main thread.
        Executor callbackExecutor = new Handler(Looper.getMainLooper())::post;
        // Built-in converters go first so ResponseBody and Void returns never reach Gson.
        // Eager validation stays off. A bad annotation only fails when that method is first called.
        return new Retrofit.Builder()
                // Throws IllegalArgumentException for a malformed URL.
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(callbackExecutor)
                .build();
    }

    private OkHttpClient createOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        try {
            // Load CAs from an InputStream
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with nulls creates an empty store. setCertificateEntry throws on a store
            // that was never loaded.
            keyStore.load(null, null);
            // (Because we placed the CA in raw)
            for (int cert : CERT_RESOURCE_IDS) {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");

                InputStream caInput = new BufferedInputStream(App.instance.getResources().openRawResource(cert));
                Certificate ca;
                try {
                    // Only the first certificate in the stream is read.
                    ca = cf.generateCertificate(caInput);
                    // The alias is the subject DN, so two resources with the same subject leave
                    // only the later one in the store.
                    String alias = ((X509Certificate) ca).getSubjectX500Principal().getName();
                    keyStore.setCertificateEntry(alias, ca);
                } finally {
                    caInput.close();
                }
            }

            // Create a TrustManager that trusts the CAs in our keyStore
            TrustManagerFactory tmf = TrustManagerFactory.
                    getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The factory sees only this store, so the system CAs are not trusted by this client.
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            X509TrustManager trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[] { trustManager }, null);
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
            return builder.build();
        }
        catch (Exception e) {
            // Checked exceptions are wrapped so the constructors need no throws clause.
            throw new RuntimeException(e);
        }
    }

    public ApiService getApiService() {
        return apiService;
    }
}
