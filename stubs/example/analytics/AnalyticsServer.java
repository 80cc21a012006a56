// Stand-in for the analytics service at analytics.example, the events endpoint com.aldatro.Aldatro posts to:
// an HTTPS server on this machine that records each request and answers POST /mobile/events/<gameId>
// (200 for a bearer token and a JSON array of events, 401 or 400 otherwise). The host maps the name to
// 127.0.0.1 (-Djdk.net.hosts.file) and trusts rootCertificate().
package example.analytics;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONArray;

public class AnalyticsServer implements Closeable {
    public static final String HOST = "analytics.example";

    private final HeldCertificate root = new HeldCertificate.Builder().certificateAuthority(0).build();
    private final MockWebServer server = new MockWebServer();

    public AnalyticsServer start(int port) throws IOException {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName(HOST).signedBy(root).build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String auth = request.getHeader("Authorization");
                if (!"POST".equals(request.getMethod()) || !request.getPath().matches("/mobile/events/[^/?]+")) {
                    return new MockResponse().setResponseCode(404);
                }
                if (auth == null || !auth.startsWith("Bearer ") || auth.length() == 7) {
                    return new MockResponse().setResponseCode(401);
                }
                try {
                    new JSONArray(request.getBody().clone().readUtf8());
                    return new MockResponse().setResponseCode(200);
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(400);
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return this;
    }

    public X509Certificate rootCertificate() {
        return root.certificate();
    }

    /** The next request received, or null after the timeout. */
    public RecordedRequest takeRequest(long seconds) throws InterruptedException {
        return server.takeRequest(seconds, TimeUnit.SECONDS);
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
