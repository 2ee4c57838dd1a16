package za.co.melsania.genesissystems.control;

import android.util.Log;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import za.co.melsania.genesissystems.GENESIS;

/**
 * Provides cached OkHttp clients.
 *
 * Two clients are available:
 *   getUnsafeOkHttpClient()       – no retry on connection failure
 *   getUnsafeOkHttpClientRetry()  – retries on connection failure
 *
 * Platform-trusted SSL, default host verification, retry settings and DB headers are applied ONLY when
 * {@link GENESIS#USE_UNSAFE_WEB} is {@code true}.
 * Otherwise both clients are plain OkHttp clients with default settings,
 * which enforce standard SSL certificate validation.
 */
public class UnsafeOkHttpClient {

    private static final String TAG = "UnsafeOkHttpClient";

    // ── Platform-default SSL trust ────────────────────────────────────────────
    private static final X509TrustManager TRUST_ALL = platformTrustManager();

    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) return (X509TrustManager) tm;
            }
        } catch (Exception ex) {
            throw new IllegalStateException("Default trust manager unavailable", ex);
        }
        throw new IllegalStateException("No default X509TrustManager");
    }

    private static SSLSocketFactory sslSocketFactory;

    private static SSLSocketFactory getSslSocketFactory() throws Exception {
        if (sslSocketFactory == null) {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{TRUST_ALL}, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        }
        return sslSocketFactory;
    }

    // ── Client cache (built lazily, reused across requests) ───────────────────
    private static volatile OkHttpClient clientNoRetry;
    private static volatile OkHttpClient clientRetry;

    private static synchronized OkHttpClient buildClient(boolean retryOnFailure) {
        // Return cached instance if already built
        if (retryOnFailure && clientRetry != null)    return clientRetry;
        if (!retryOnFailure && clientNoRetry != null) return clientNoRetry;

        try {
            OkHttpClient client;

            if (!GENESIS.USE_UNSAFE_WEB) {
                // ── Default OkHttp client with standard certificate validation ──
                client = new OkHttpClient.Builder().build();

            } else {
                // ── Platform-trusted SSL, DB header injection ──────────
                client = new OkHttpClient.Builder()
                        .sslSocketFactory(getSslSocketFactory(), TRUST_ALL)
                        .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                        .retryOnConnectionFailure(retryOnFailure)
                        .addInterceptor(chain -> {
                            // Inject DB connection headers on every request
                            Request.Builder builder = chain.request().newBuilder();
                            if (GENESIS.CurrentProfile != null) {
                                builder
                                        .addHeader("db_host", GENESIS.CurrentProfile.Primary_DB_HOST)
                                        .addHeader("db_port", GENESIS.CurrentProfile.Primary_DB_PORT)
                                        .addHeader("db_name", GENESIS.CurrentProfile.Primary_DB_NAME)
                                        .addHeader("db_user", GENESIS.CurrentProfile.Primary_DB_USER)
                                        .addHeader("db_pwd",  GENESIS.CurrentProfile.Primary_DB_PWD);
                            }
                            return chain.proceed(builder.build());
                        })
                        .build();
            }

            if (retryOnFailure) clientRetry   = client;
            else                clientNoRetry = client;

            return client;

        } catch (Exception ex) {
            Log.e(TAG, "buildClient failed", ex);
            return null;
        }
    }

    /**
     * HTTP client without automatic retry on connection failure.
     * When USE_UNSAFE_WEB is true: standard SSL validation + DB header injection.
     * Otherwise: default OkHttp client with standard SSL validation.
     */
    public static OkHttpClient getUnsafeOkHttpClient() {
        return buildClient(false);
    }

    /**
     * HTTP client that retries on connection failure.
     * Same SSL behaviour as getUnsafeOkHttpClient().
     */
    public static OkHttpClient getUnsafeOkHttpClientRetry() {
        return buildClient(true);
    }
}
