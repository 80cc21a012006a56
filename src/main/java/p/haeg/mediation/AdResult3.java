package p.haeg.mediation;

import androidx.annotation.Nullable;

/**
 * The native-ad helper of a network adapter: the parser that turns the native ad into JSON and the
 * network watcher of the ad; either may be missing.
 */
public class AdResult3 {

    @Nullable
    private final NativeAdExtractor parser;
    @Nullable
    private final AdTypeProvider network;

    public AdResult3(@Nullable NativeAdExtractor parser, @Nullable AdTypeProvider network) {
        this.parser = parser;
        this.network = network;
    }

    @Nullable
    public NativeAdExtractor getParser() {
        return parser;
    }

    @Nullable
    public AdTypeProvider getNetwork() {
        return network;
    }
}
