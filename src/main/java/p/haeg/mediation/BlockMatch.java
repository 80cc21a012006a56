package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdStateResult;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents the result of a block match operation in an ad verification system.
 * It holds whether a block was matched, related identifiers and the block reason,
 * and computes verdicts and the resulting ad state from them.
 */
public class BlockMatch {

    /**
     * Indicates whether a block was matched.
     */
    public final Boolean match;

    /**
     * Version string. Its first character selects a report ('0') or a block ('1'),
     * and a "<digits and dots>#<reason>" part carries the block reason code.
     */
    public String version;

    /**
     * Domain associated with the block event.
     */
    public final String domain;

    /**
     * Identifier of the campaign related to the blocked ad (if available).
     */
    public String campaignId;

    /**
     * Redirect type (if any).
     */
    public Integer redirectType;

    /**
     * Indicates whether the match needs to be sent.
     */
    public final Boolean needToSend;

    /**
     * Stores the original checked URL.
     */
    public final String originalUrl;

    /**
     * Reason code for why the block occurred (if applicable).
     * This data is derived from the version's reason portion.
     */
    public AdBlockReason blockReason;

    /**
     * Represents the state of the ad at the time of block verification.
     * For example, whether it is verified, blocked, or reported.
     */
    public AdStateResult stateResult;

    /**
     * Constructor for handling only the match status.
     * Initializes all other fields to null.
     *
     * @param match Whether a block was matched or not.
     */
    public BlockMatch(Boolean match) {
        this(match, null, null, null, null, null, null);
    }

    /**
     * Constructor for handling match status, original URL, domain, version, and needToSend flag.
     * Calls the main constructor with campaignId and redirectType set to null.
     *
     * @param match       Whether a block was matched or not.
     * @param originalUrl The original checked URL.
     * @param domain      The domain associated with the block event.
     * @param version     A version string that combines components and a reason code (if any).
     * @param needToSend  Whether the match needs to be sent.
     */
    public BlockMatch(Boolean match, String originalUrl, String domain, String version, boolean needToSend) {
        this(match, originalUrl, domain, version, null, null, needToSend);
    }

    /**
     * Constructor for handling match status, original URL, domain, version, and campaign details.
     * Calls the main constructor with redirectType set to null.
     *
     * @param match       Whether a block was matched or not.
     * @param originalUrl The original checked URL.
     * @param domain      The domain associated with the block event.
     * @param version     A version string that combines components and a reason code (if any).
     * @param campaignId  Identifier of the campaign related to the blocked ad.
     * @param needToSend  Whether the match needs to be sent.
     */
    public BlockMatch(Boolean match, String originalUrl, String domain, String version, String campaignId,
                      boolean needToSend) {
        this(match, originalUrl, domain, version, campaignId, null, needToSend);
    }

    /**
     * Main constructor that fully defines the match-related data for a block event.
     * Sets the fields and updates the internal state of the match.
     *
     * @param match        Whether a block was matched or not.
     * @param originalUrl  The original checked URL.
     * @param domain       The domain associated with the block event.
     * @param version      A version string that combines components and a reason code (if any).
     * @param campaignId   Campaign identifier related to the blocked ad.
     * @param redirectType The redirect type (if applicable).
     * @param needToSend   Whether the match needs to be sent.
     */
    public BlockMatch(Boolean match, String originalUrl, String domain, String version,
                      String campaignId, Integer redirectType, Boolean needToSend) {
        this.match = match;
        this.originalUrl = originalUrl;
        this.domain = domain;
        setVersion(version);
        this.campaignId = campaignId;
        this.redirectType = redirectType;
        this.needToSend = needToSend;

        // Unboxing throws when match is null
        if (match) {
        }
        updateState();
    }

    /**
     * Sets the version string and parses it to extract the block reason.
     * If the provided version is empty or null, nothing happens.
     *
     * @param version A version string in the format "<version>#<reason>".
     */
    public final void setVersion(@Nullable String version) {
        if (TextUtils.isEmpty(version)) return;
        this.version = version;
        parseReason();
    }

    /**
     * Returns the current ad state result for this match (e.g., blocked, reported, or verified).
     *
     * @return AdStateResult representing the state of the match.
     */
    public AdStateResult getState() {
        return stateResult;
    }

    /**
     * Returns the domain in reversed form.
     *
     * @return The reversed domain string.
     */
    public String getReversedDomain() {
        return new StringBuilder(domain).reverse().toString();
    }

    /**
     * Returns the reason code for the block, if available.
     *
     * @return AdBlockReason associated with the block, or null if none is present.
     */
    @Nullable
    public AdBlockReason getReason() {
        return blockReason;
    }

    /**
     * Update internal state based on match semantic
     */
    public final void updateState() {

        if (!isMatch()) {
            stateResult = AdStateResult.VERIFIED;
            return;
        }

        BlockVerdict verdict = computeVerdict(false);

        switch (verdict) {
            case BLOCK_AND_SEND:
            case BLOCK_ONLY:
                stateResult = AdStateResult.BLOCKED;
                break;
            case REPORT_AND_SEND:
            case REPORT_ONLY:
                stateResult = AdStateResult.REPORTED;
                break;
            case VERIFIED:
            default:
                stateResult = AdStateResult.VERIFIED;
                break;
        }
    }

    /**
     * Checks whether this match indicates an actual block occurrence.
     *
     * @return true if a block was matched; otherwise false. If null, defaults to false.
     */
    public boolean isMatch() {
        return match != null && match;
    }

    /**
     * Standard equals() override, comparing all fields except needToSend and stateResult.
     *
     * @param o The object to be compared to this instance.
     * @return true if all compared fields match; otherwise false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BlockMatch blockMatch = (BlockMatch) o;
        return Objects.equals(match, blockMatch.match) && Objects.equals(domain, blockMatch.domain)
                && Objects.equals(version, blockMatch.version) && Objects.equals(campaignId,
                blockMatch.campaignId) && Objects.equals(redirectType, blockMatch.redirectType)
                && Objects.equals(originalUrl, blockMatch.originalUrl) && blockReason == blockMatch.blockReason;
    }

    /**
     * Generates a hash code based on the fields compared in equals().
     *
     * @return The hash code computed from the relevant field values.
     */
    @Override
    public int hashCode() {
        return Objects.hash(match, domain, version, campaignId, redirectType, originalUrl, blockReason);
    }

    /**
     * Provides a human-readable string representation of this BlockMatch instance.
     *
     * @return A string containing summarized details about the current match state.
     */
    @Override
    public String toString() {
        return "BLMatch{" + "match=" + match + ", bdmn='" + domain + '\'' + ", ver='" + version + '\'' + ", bcid='"
                + campaignId + '\'' + ", rdType=" + redirectType + ", needToSend=" + needToSend
                + ", originalCheckedUrl='" + originalUrl + '\'' + ", reason=" + blockReason + '}';
    }

    /**
     * Parses the reason code from the version string (if present).
     * The version format expected is "<componentVersion>#<reasonCode>".
     * If parsing succeeds, sets blockReason accordingly.
     */
    public final void parseReason() {
        Pattern pattern = Pattern.compile("([0-9]|\\.)+#\\d+");
        Matcher matcher = pattern.matcher(version);
        if (matcher.find()) {
            if (matcher.group(0) != null) {
                String[] splitReason = matcher.group(0).split("#");
                int reasonInt = Integer.parseInt(splitReason[1]);
                Integer reason = reasonInt;
                blockReason = AdBlockReason.valueOf(reason);
            }
        }
    }

    /**
     * Calculates the verdict (action) based on various flags and states
     * of the match.
     *
     * @return A BlockVerdict enumerating the recommended course of action.
     */
    public BlockVerdict getVerdict() {
        return computeVerdict(false);
    }

    /**
     * Calculates the verdict (action) based on various flags and states
     * of the match.
     *
     * @param impressionMode when set, block verdicts are turned into report verdicts
     * @return A BlockVerdict enumerating the recommended course of action.
     */
    public BlockVerdict computeVerdict(boolean impressionMode) {
        if (match == null || !match) {
            return BlockVerdict.VERIFIED;
        }

        if (version == null || version.isEmpty()) {
            return BlockVerdict.VERIFIED;
        }

        char reportType = version.charAt(0);

        switch (reportType) {
            case '0':
                /* REPORT */
                if (needToSend) {
                    return BlockVerdict.REPORT_AND_SEND;
                } else {
                    return BlockVerdict.REPORT_ONLY;
                }
            case '1':
                /* BLOCK */
                if (needToSend) {
                    if (impressionMode) {
                        return BlockVerdict.REPORT_AND_SEND;
                    }
                    return BlockVerdict.BLOCK_AND_SEND;
                } else {
                    if (impressionMode) {
                        return BlockVerdict.REPORT_ONLY;
                    }
                    return BlockVerdict.BLOCK_ONLY;
                }
        }
        return BlockVerdict.VERIFIED;
    }
}
