/*
 * Stand-in for the SDK's backend (no such server can be had here): an HTTPS server on this machine,
 * built on okhttp's mockwebserver and okhttp-tls, that answers the SDK's requests from the data files
 * in stubs/backend/data and records what it receives.
 *
 * It answers on port 443 for every host name the code fixes or the config names (cdn.example,
 * rumcdn.geoedge.be, api.example, the gw.* defaults): the host app maps those names to 127.0.0.1 with the JVM's hosts
 * file (-Djdk.net.hosts.file=stubs/backend/hosts) and trusts the server's certificate through
 * {@link #trust()}; the library itself is not changed for it.
 *
 *   GET  /<siteId>/config.json   block-list config (data/config.json), or 403 while inactive
 *   GET  /api/sdk_config/android  SDK config: {"json": <URL-encoded data/sdk_config.json>}
 *   GET  /sdk/v1/sdk.min.js       wrapper script (data/wrapper.js)
 *   POST /api/<endpoint>          init, report, event, debug, abnormal...: recorded, answered {}
 */
package backend;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class BackendStandIn {

    /** One request as the server received it. */
    public static final class Received {
        public final String method;
        public final String host;
        public final String path;
        public final String body;

        Received(String method, String host, String path, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + host + path + (body.isEmpty() ? "" : " " + body);
        }
    }

    private static final String[] HOSTS = {"cdn.example", "rumcdn.geoedge.be", "api.example", "gateway.example",
            "gw.adgateway.example", "gw.adservice.example", "gw.example", "gw.geoedge.be", "gw.sdk.example",
            "gw.service.example", "localhost"};
    private static boolean androidUrls;

    private final Path data;
    private final MockWebServer server = new MockWebServer();
    private final HeldCertificate certificate;
    public final List<Received> received = new CopyOnWriteArrayList<>();
    /** While false the block-list config answers 403: the account is inactive. */
    public volatile boolean active = true;
    /** Requests whose path contains this text are refused with 500, as by a failing backend. */
    public volatile String failing;

    public BackendStandIn(Path data) {
        this.data = data;
        HeldCertificate.Builder builder = new HeldCertificate.Builder().commonName("backend stand-in");
        for (String host : HOSTS) builder.addSubjectAlternativeName(host);
        certificate = builder.build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
    }

    public BackendStandIn() {
        this(Paths.get("stubs", "backend", "data"));
    }

    public void start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 443);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /**
     * The host app's part: HTTPS as on Android (the platform's own URL handler, which the JVM under
     * Robolectric lacks), trusting this server's certificate.
     */
    public void trust() {
        synchronized (BackendStandIn.class) {
            if (!androidUrls) {
                URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new com.android.okhttp.HttpsHandler() : null);
                androidUrls = true;
            }
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
    }

    /** The requests received whose path contains the given text. */
    public List<Received> received(String pathPart) {
        List<Received> out = new CopyOnWriteArrayList<>();
        for (Received r : received) if (r.path.contains(pathPart)) out.add(r);
        return out;
    }

    private MockResponse answer(RecordedRequest request) {
        String path = request.getPath() == null ? "" : request.getPath();
        received.add(new Received(request.getMethod(), request.getHeader("Host"), path, body(request)));
        try {
            if (failing != null && path.contains(failing)) {
                return new MockResponse().setResponseCode(500).setBody("failing");
            }
            if (path.endsWith("/config.json")) {
                return active ? file("config.json") : new MockResponse().setResponseCode(403).setBody("inactive");
            }
            if (path.contains("/sdk_config/")) {
                String config = read("sdk_config.json");
                String json = "{\"json\":\"" + URLEncoder.encode(config, "UTF-8").replace("+", "%20") + "\"}";
                return new MockResponse().setBody(json);
            }
            if (path.endsWith(".js")) {
                return file("wrapper.js");
            }
            return new MockResponse().setBody("{}");
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private MockResponse file(String name) throws IOException {
        return new MockResponse().setBody(read(name));
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
    }

    /** Request bodies come gzip-compressed and form-encoded. */
    private static String body(RecordedRequest request) {
        byte[] bytes = request.getBody().readByteArray();
        if (bytes.length == 0) return "";
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException notGzip) {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }
}
