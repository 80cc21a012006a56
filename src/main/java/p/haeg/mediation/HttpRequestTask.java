/*
 * Sends a NetworkRequest over HTTPS and wraps the outcome in a ParsedResponse. call rejects bodies
 * at or above requestLimit characters with a locally built 413 response; otherwise sendRequest
 * opens the connection, sets headers and writes a gzip-compressed body. It then reads the success
 * or error stream and parses it into responseType when one is given. Exceptions are reported and
 * make sendRequest return null. The trustManagers entries delegate each check to the platform's
 * default X509 trust manager.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Objects;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpRequestTask<T> implements AdTask<ParsedResponse<T>> {

    /**
     * Read once when the class initialises, defaulting to 409600 characters, which is 400 × 1024.
     */
    public static final int requestLimit = SdkConfigHolder.INSTANCE.getSdkConfigProvider().getInt("req_limit", 409600);

    @NonNull
    public final NetworkRequest<T> request;

    @Nullable
    public final Class<T> responseType;


    /**
     * Each callback looks up the default trust manager again, so checks follow the system trust
     * store.
     */
    public TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platformTrustManager().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platformTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // getAcceptedIssuers cannot throw CertificateException, so a lookup failure becomes an
            // empty issuer array.
            try {
                return platformTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[0];
            }
        }
    }};

    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null KeyStore makes the factory use the system's default trust
            // store.
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        // Reached when the factory returns no X509TrustManager.
        throw new CertificateException("No X509TrustManager available");
    }

    public HttpRequestTask(@NonNull NetworkRequest<T> request,
                           @Nullable Class<T> responseType) {
        this.request = request;
        this.responseType = responseType;
    }

    @Override
    public ParsedResponse<T> call() throws Exception {
        String jsonBody = request.getBodyString();
        // The limit counts characters of the raw JSON before compression. For example, a
        // 409600-character body returns 413 with no network call, a null message and the request's
        // callback.
        if (jsonBody != null && jsonBody.length() >= requestLimit) {
            // Message and response type are null, so the caller receives only the 413 code and the
            // callback.
            return new ParsedResponse<>
                    (
                            413,
                            null,
                            null,
                            request.getCallback()
                    );
        }
        return sendRequest(jsonBody);
    }

    @Override
    public void clear() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HttpRequestTask<?> that = (HttpRequestTask<?>) o;
        // Two tasks are equal when their request and response type are equal; hashCode uses the
        // same two values.
        return request.equals(that.request) && Objects.equals(responseType, that.responseType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(request, responseType);
    }

    @Nullable
    public final ParsedResponse<T> sendRequest(String jsonBody) {

        HttpsURLConnection connection = null;
        ParsedResponse<T> response = null;

        try {
            // A missing endpoint or type jumps to the catch below, is reported, and leaves the
            // result null.
            if (request == null || request.getEndpoint() == null || request.getType() == null) {
                throw new Exception();
            }

            // The cast means a non-HTTPS URL throws here and is handled by the same catch, giving
            // null.
            connection = (HttpsURLConnection) new URL(request.getEndpoint()).openConnection();

            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);

            connection.setDoInput(true);
            connection.setUseCaches(false);
            // Chunk length 0 selects the default chunk size, so the body streams without a
            // Content-Length header.
            connection.setChunkedStreamingMode(0);
            connection.setRequestMethod(request.getTypeName());

            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }

            }

            // Nothing is written for a null body, so requests without a body send only headers.
            if (jsonBody != null) {
                connection.setDoOutput(true);
                // try-with-resources closes the gzip stream first, which writes the gzip trailer
                // before connect is called.
                try (DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                     OutputStream os = new GZIPOutputStream(dos)) {
                    // When the request is enabled, its encoded body is sent; the size check in
                    // call applied to the raw JSON.
                    String req = request.isEnabled() ? request.getEncodedBody() : jsonBody;
                    os.write(req.getBytes());
                    os.flush();
                }
            }

            connection.connect();

            String message;
            int responseCode = connection.getResponseCode();

            // Only code 200 reads the normal stream. Other codes use the error stream, and when
            // that is null the message is "".
            if (responseCode == 200) {
                message = readStream(connection.getInputStream());
            } else if (connection.getErrorStream() != null) {
                message = readStream(connection.getErrorStream());
            } else {
                message = "";
            }

            response = new ParsedResponse<>
                    (
                            responseCode,
                            message,
                            responseType,
                            request.getCallback()
                    );
            // The body is parsed only when a response type was supplied; otherwise the raw message
            // alone is kept.
            if (response.hasType()) {
                response.parseBody();
            }
        } catch (Exception exception) {
            CrashReporter.INSTANCE.logException(exception, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        } catch (OutOfMemoryError memoryError) {
            // If this happens during parseBody, the response built just before is still returned;
            // earlier it stays null.
            Logger2.log(memoryError);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return response;
    }

    public final String readStream(InputStream stream) {

        BufferedReader reader = null;
        StringBuffer response = new StringBuffer();

        try {
            reader = new BufferedReader(new InputStreamReader(stream));
            String line;

            // readLine strips line terminators, so "a\nb" is returned as "ab".
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }

        } catch (IOException e) {
            // On a read error, the text read so far is still returned.
            Logger2.log(e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                Logger2.log(e);
            }
        }

        return response.toString();
    }
}
