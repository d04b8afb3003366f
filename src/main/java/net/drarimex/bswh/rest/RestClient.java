package net.drarimex.bswh.rest;

import android.content.Context;

import com.google.gson.DefaultDateTypeAdapter;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.LongSerializationPolicy;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.bind.TypeAdapters;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import retrofit2.BuiltInConverters;
import retrofit2.CallAdapter;
import retrofit2.CompletableFutureCallAdapterFactory;
import retrofit2.DefaultCallAdapterFactory;
import retrofit2.OptionalConverterFactory;
import retrofit2.Platform;
import retrofit2.Retrofit;
import app.net.gson.GsonConverterFactory;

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
    private static final int[] CERTS_PATH = new int[]{R.raw.atosonecontact_com_chain, R.raw.gmsonecontact, R.raw.onecontactglobal, R.raw.atosonecontactweb};
    private final ApiService apiService;

    /**
     * App.context must be set before this runs. Any certificate load failure surfaces here as a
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
        Excluder excluder = Excluder.DEFAULT;
        LongSerializationPolicy longSerializationPolicy = LongSerializationPolicy.DEFAULT;
        FieldNamingPolicy fieldNamingPolicy = FieldNamingPolicy.IDENTITY;
        HashMap instanceCreators = new HashMap<>();
        List<TypeAdapterFactory> factories = new ArrayList<>();
        List hierarchyFactories = new ArrayList<>();
        // Both factory lists start empty, so after the reversals allFactories holds only the three
        // date factories added below. The +3 reserves room for them.
        int factoryCount = factories.size();
        int capacity = hierarchyFactories.size() + factoryCount + 3;
        ArrayList allFactories = new ArrayList<>(capacity);
        allFactories.addAll(factories);
        Collections.reverse(allFactories);
        ArrayList reversedHierarchyFactories = new ArrayList<>(hierarchyFactories);
        Collections.reverse(reversedHierarchyFactories);
        allFactories.addAll(reversedHierarchyFactories);
        // One pattern serves Date, Timestamp and java.sql.Date. The pattern has no zone, so
        // formatting and parsing use the device's default time zone.
        DefaultDateTypeAdapter dateAdapter = new DefaultDateTypeAdapter(Date.class, "yyyy'-'MM'-'dd' 'HH':'mm':'ss");
        TypeAdapter timestampAdapter = new DefaultDateTypeAdapter(Timestamp.class, "yyyy'-'MM'-'dd' 'HH':'mm':'ss");
        TypeAdapter sqlDateAdapter = new DefaultDateTypeAdapter(java.sql.Date.class, "yyyy'-'MM'-'dd' 'HH':'mm':'ss");
        allFactories.add(TypeAdapters.newFactory(Date.class, dateAdapter));
        allFactories.add(TypeAdapters.newFactory(Timestamp.class, timestampAdapter));
        allFactories.add(TypeAdapters.newFactory(java.sql.Date.class, sqlDateAdapter));
        // Among the flags, only lenient is true. Null fields are not written and HTML characters
        // are not escaped.
        Gson gson = new Gson(excluder, fieldNamingPolicy, instanceCreators, false, false, false, false, false, true, false, longSerializationPolicy,
                "yyyy'-'MM'-'dd' 'HH':'mm':'ss", 2, 2, factories, hierarchyFactories, allFactories);

        // Retrofit with the pinned OkHttp client; the base URL has to end with a slash
        Platform platform = Platform.PLATFORM;
        List converterFactories = new ArrayList<>();
        ArrayList callAdapterFactories = new ArrayList<>();
        Objects.requireNonNull(baseUrl, "baseUrl == null");
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
        // Throws IllegalArgumentException for a malformed URL.
        urlBuilder.parse$okhttp(null, baseUrl);
        HttpUrl httpUrl = urlBuilder.build();
        List<String> pathSegments = httpUrl.pathSegments();
        // For BASE_URL the segments are "RemoteAPI.aspx" and "", so it passes. The trailing empty
        // segment is what lets "./" resolve to the base itself.
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            String message = "baseUrl must end in /: " + httpUrl;
            throw new IllegalArgumentException(message);
        }
        OkHttpClient client = createOkHttpClient();
        Objects.requireNonNull(client, "client == null");
        converterFactories.add(new GsonConverterFactory(gson));
        Executor callbackExecutor = platform.defaultCallbackExecutor();
        ArrayList allCallAdapterFactories = new ArrayList<>(callAdapterFactories);
        DefaultCallAdapterFactory defaultCallAdapterFactory = new DefaultCallAdapterFactory(callbackExecutor);
        // The default adapter goes last so it only handles return types the others decline.
        allCallAdapterFactories.addAll(platform.hasJava8Types ? Arrays.asList(new CallAdapter.Factory[]{CompletableFutureCallAdapterFactory.INSTANCE, defaultCallAdapterFactory}) : Collections.singletonList(defaultCallAdapterFactory));
        int converterCount = converterFactories.size() + 1 + (platform.hasJava8Types ? 1 : 0);
        ArrayList allConverterFactories = new ArrayList<>(converterCount);
        // Built-in converters go first so ResponseBody and Void returns never reach Gson.
        allConverterFactories.add(new BuiltInConverters());
        allConverterFactories.addAll(converterFactories);
        allConverterFactories.addAll(platform.hasJava8Types ? Collections.singletonList(OptionalConverterFactory.INSTANCE) : Collections.emptyList());
        List unmodifiableConverterFactories = Collections.unmodifiableList(allConverterFactories);
        List unmodifiableCallAdapterFactories = Collections.unmodifiableList(allCallAdapterFactories);
        // The final false turns off eager validation. A bad annotation only fails when that method
        // is first called.
        return new Retrofit(client, httpUrl, unmodifiableConverterFactories, unmodifiableCallAdapterFactories, callbackExecutor, false);
    }

    private OkHttpClient createOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        Context context = App.context;
        try {
            // Load CAs from an InputStream
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with nulls creates an empty store. setCertificateEntry throws on a store
            // that was never loaded.
            keyStore.load(null, null);
            // (Because we placed the CA in raw)
            for (int cert : CERTS_PATH) {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");

                InputStream caInput = new BufferedInputStream(context.getResources().openRawResource(cert));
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
            return new OkHttpClient(builder);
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
