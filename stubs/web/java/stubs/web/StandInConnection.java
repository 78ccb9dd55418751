// Stand-in for the JDK's http and https connections, for the start example and the tests: it sends
// the request to the local WebStandIn server instead of the remote host (there is no network here).
package stubs.web;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.cert.Certificate;
import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * An http or https connection whose request goes to http://127.0.0.1:port/host/path?query on the
 * WebStandIn server. It is an HttpsURLConnection for both schemes, so either cast works.
 */
final class StandInConnection extends HttpsURLConnection {

    /**
     * Redirects are never followed, whatever setInstanceFollowRedirects says, unlike the JDK
     * connection, which follows them by default.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .version(HttpClient.Version.HTTP_1_1)
            .followRedirects(HttpClient.Redirect.NEVER)
            .build();

    private HttpResponse<byte[]> response;
    private final Map<String, List<String>> headers = new LinkedHashMap<>();

    StandInConnection(URL url) {
        super(url);
    }

    @Override
    public void connect() throws IOException {
        if (response != null) {
            return;
        }
        String port = System.getProperty(WebStandIn.PORT_PROPERTY);
        if (port == null) {
            throw new IOException("web stand-in is not running");
        }
        String path = url.getPath().isEmpty() ? "/" : url.getPath();
        String query = url.getQuery() == null ? "" : "?" + url.getQuery();
        try {
            HttpRequest.Builder request = HttpRequest.newBuilder()
                    .uri(URI.create("http://127.0.0.1:" + port + "/" + url.getHost().toLowerCase(Locale.ROOT) + path + query))
                    .method(method, HttpRequest.BodyPublishers.noBody());
            if (getReadTimeout() > 0) {
                request.timeout(Duration.ofMillis(getReadTimeout()));
            }
            response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        } catch (InterruptedException | IllegalArgumentException e) {
            throw new IOException(e);
        }
        connected = true;
        responseCode = response.statusCode();
        // Only 200 and 404 get a message and other codes get an empty one, where the JDK
        // connection gives the server's reason phrase.
        responseMessage = responseCode == HTTP_OK ? "OK" : responseCode == HTTP_NOT_FOUND ? "Not Found" : "";
        headers.put(null, Collections.singletonList("HTTP/1.1 " + responseCode + " " + responseMessage));
        headers.putAll(response.headers().map());
    }

    @Override
    public int getResponseCode() throws IOException {
        connect();
        return responseCode;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        connect();
        if (responseCode == HTTP_NOT_FOUND || responseCode == HTTP_GONE) {
            throw new FileNotFoundException(url.toString());
        }
        if (responseCode >= 400) {
            throw new IOException("Server returned HTTP response code: " + responseCode + " for URL: " + url);
        }
        return new ByteArrayInputStream(response.body());
    }

    @Override
    public InputStream getErrorStream() {
        return response != null && responseCode >= 400 ? new ByteArrayInputStream(response.body()) : null;
    }

    @Override
    public String getHeaderField(String name) {
        List<String> values = null;
        for (Map.Entry<String, List<String>> header : getHeaderFields().entrySet()) {
            if (header.getKey() == null ? name == null : header.getKey().equalsIgnoreCase(name)) {
                values = header.getValue();
            }
        }
        return values == null ? null : values.get(values.size() - 1);
    }

    /** The status line under the null key, then the response headers; none when the request fails. */
    @Override
    public Map<String, List<String>> getHeaderFields() {
        try {
            connect();
        } catch (IOException e) {
            return Collections.emptyMap();
        }
        return headers;
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public boolean usingProxy() {
        return false;
    }

    @Override
    public String getCipherSuite() {
        // This is a fixed null, where the JDK gives the cipher suite negotiated for an https
        // connection.
        return null;
    }

    @Override
    public Certificate[] getLocalCertificates() {
        return null;
    }

    @Override
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        // This always throws, where an https connection in the JDK returns the server's
        // certificate chain.
        throw new SSLPeerUnverifiedException("the web stand-in speaks no TLS");
    }
}
