/*
 * Accepts an image mode only when the TTAdConstant class can be found and the mode is 5, 15 or 50.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.NotNull;

public final class AdImageModeChecker {

    @NotNull
    public static final AdImageModeChecker INSTANCE = new AdImageModeChecker();

    public final boolean isSupportedAdType(int imageMode) {
        return AdUtils.isClassPresent("com.bytedance.sdk.openadsdk.TTAdConstant") && (
                imageMode == 5 || imageMode == 15 || imageMode == 50);
    }
}
