/*
 * Log severities, each carrying a fixed icon string that getIconText returns unchanged.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.NotNull;

public enum LogType {
    CHECKBOX("\u2705\uFE0F"), // ✅
    WARNING("\u26A0\uFE0F"), // ⚠️
    ERROR("\u274C\uFE0F"); // ❌️

    @NotNull
    public final String iconText;

    LogType(String iconText) {
        this.iconText = iconText;
    }

    @NotNull
    public final String getIconText() {
        return iconText;
    }

}
