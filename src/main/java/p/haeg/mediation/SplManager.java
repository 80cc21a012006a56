package p.haeg.mediation;

import androidx.annotation.Nullable;

import org.json.JSONArray;

import java.util.regex.Pattern;

/**
 * Keeps the "spl" patterns of the SDK config (the URL patterns that find ad-network domains in
 * ad content) as one regex, which matches where any of them matches.
 */
public class SplManager {

    @Nullable
    private Pattern pattern;

    public void update(@Nullable JSONArray spl) {
        if (spl == null || spl.length() == 0) {
            pattern = null;
            return;
        }
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < spl.length(); i++) {
            if (regex.length() > 0) {
                regex.append('|');
            }
            regex.append("(?:").append(spl.optString(i)).append(')');
        }
        try {
            pattern = Pattern.compile(regex.toString());
        } catch (Exception e) {
            Logger2.logException(e);
            pattern = null;
        }
    }

    @Nullable
    public Pattern getPattern() {
        return pattern;
    }
}
