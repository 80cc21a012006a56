package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a network request with headers, body, callback,
 * and methods for encoding and comparison.
 */
public class NetworkRequest<T> {
    public final AdNetworkType type; // Type of the ad network associated with the request.
    public final String endpoint; // Endpoint of the request.
    public JSONObject body; // Request body as a JSON object.
    public Map<String, String> headers; // Headers included in the request.
    public boolean enabled = true;

    public AdCallback<T> callback; // Callback to handle the response.

    // Default headers set on every request.
    public final void initDefaultHeaders() {
        headers = new HashMap<>();
        headers.put("Content-type", "application/x-www-form-urlencoded");
        headers.put("Content-Encoding", "gzip");
        enabled = true;
    }

    /**
     * Constructor for building a network request with all parameters.
     *
     * @param type     The type of the ad network associated with the request.
     * @param endpoint The endpoint for the request.
     * @param body     The request body as a JSON object.
     * @param callback The callback to be triggered with the response.
     */
    public NetworkRequest(@NonNull AdNetworkType type, @NonNull String endpoint, @Nullable JSONObject body, @NonNull AdCallback<T> callback) {
        this.type = type;
        this.endpoint = endpoint;
        this.body = body;
        this.callback = callback;
        initDefaultHeaders();
    }

    /**
     * Constructor for building a network request without a body.
     *
     * @param type     The type of the ad network associated with the request.
     * @param endpoint The endpoint for the request.
     * @param callback The callback to be triggered with the response.
     */
    public NetworkRequest(@NonNull AdNetworkType type, @NonNull String endpoint, @NonNull AdCallback<T> callback) {
        this(type, endpoint, null, callback);
    }

    /**
     * Adds headers to the request.
     *
     * @param headers The headers to add.
     */
    public void addHeaders(@NonNull Map<String, String> headers, boolean isEnabled) {
        this.headers.putAll(headers);
        this.enabled = isEnabled;
    }

    /**
     * Retrieves the headers for the request.
     *
     * @return A map containing the headers.
     */
    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Retrieves the network type associated with this request.
     *
     * @return The {@link AdNetworkType} for the request.
     */
    @NonNull
    public AdNetworkType getType() {
        return type;
    }

    @NonNull
    public String getTypeName() {
        return type.toString();
    }

    /**
     * Retrieves the request body as a string.
     *
     * @return The request body in string format.
     */
    @Nullable
    public String getBodyString() {
        return body != null ? body.toString() : null;
    }

    /**
     * Checks if two {@link NetworkRequest} objects are equal.
     *
     * @param o The object to compare.
     * @return True if the objects are equal, false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NetworkRequest<?> that = (NetworkRequest<?>) o;
        return type == that.type &&
                Objects.equals(endpoint, that.endpoint) &&
                Objects.equals(headers, that.headers) &&
                Objects.equals(body, that.body) &&
                Objects.equals(callback, that.callback);
    }

    /**
     * Encodes the request body.
     *
     * @return The encoded body, may be null.
     * @throws UnsupportedEncodingException If the character encoding is not supported.
     * @throws JSONException                If an invalid JSON operation occurs.
     */
    @Nullable
    public String getEncodedBody() throws UnsupportedEncodingException, JSONException {
        return JsonUtils.toQueryString(this.body);
    }

    /**
     * Retrieves the endpoint of the request.
     *
     * @return The endpoint as a string.
     */
    @NonNull
    public String getEndpoint() {
        return endpoint;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Computes the hash code for the network request.
     *
     * @return The hash code for the object.
     */
    @Override
    public int hashCode() {
        return Objects.hash(type, endpoint, headers, body, callback);
    }

    /**
     * Retrieves the callback associated with the request.
     *
     * @return The {@link AdCallback} for the request.
     */
    @NonNull
    public AdCallback<T> getCallback() {
        return callback;
    }

    public void clearCallback() {
        callback = null;
    }
}
