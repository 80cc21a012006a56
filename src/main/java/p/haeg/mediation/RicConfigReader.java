package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Reads the reward-interceptor settings of one format section of a network config: the
 * "pre_ri_md", "l_md" and "ri_md" values (0 where the section or the key is missing).
 */
public class RicConfigReader {

    private final int preRiMd;
    private final int lMd;
    private final int riMd;

    public RicConfigReader(@Nullable JSONObject root, @NonNull String formatKey) {
        JSONObject section = root != null ? root.optJSONObject(formatKey) : null;
        if (section == null) {
            section = new JSONObject();
        }
        preRiMd = section.optInt("pre_ri_md");
        lMd = section.optInt("l_md");
        riMd = section.optInt("ri_md");
    }

    public int getPreRiMd() {
        return preRiMd;
    }

    public int getLMd() {
        return lMd;
    }

    public int getRiMd() {
        return riMd;
    }
}
