/*
 * Holds a status code and body and, whenever the body is set, parses it into type T with Gson, but
 * only for code 200 and only when a type was given.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class ParsedResponse<T> {

    @NonNull
    public final AdCallback<T> parser;
    @Nullable
    public final Class<T> type;
    public @NonNull String body;
    public @Nullable
    T parsed;
    public int code;

    public ParsedResponse(int code, @Nullable String body, @Nullable Class<T> type, @NonNull AdCallback<T> parser) {
        this.type = type;
        this.parser = parser;
        // Code is set before body because setBody parses immediately and checks code == 200;
        // swapping these would skip parsing on construction.
        setCode(code);
        setBody(body);
    }

    public void setCode(int code) {
        this.code = code;
    }

    public @Nullable String getBody() {
        return body;
    }

    public int getCode() {
        return code;
    }

    public boolean hasType() {
        return type != null;
    }

    public boolean isRetryableError() {
        // Only 400 and 413 count as retryable; any other non-200 code does not.
        return this.code == 400 || this.code == 413;
    }

    public boolean isSuccess() {
        return this.body != null && this.code == 200;
    }

    public final void parseBody() {
        if (hasType() && code == 200) {
            try {
                parsed = new Gson().fromJson(body, type);
            } catch (JsonSyntaxException e) {
                Logger2.logException(e);
            }
        }
    }

    @Nullable
    public T getParsed() {
        return parsed;
    }

    public void setBody(@Nullable String rawBody) {
        this.body = rawBody;
        parseBody();
    }

}
