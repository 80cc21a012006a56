/*
 * Checks URLs reported from an ad's WebView against a URL matcher and turns the verdicts into
 * block or report calls on the listener and states on adResult. URLs arrive as a plain set, a JSON
 * string, or a JSONArray of objects with url and optional type and args; every path ends in
 * handleUrlArray. seenUrls keeps a URL from being evaluated twice, and processedUrls records the
 * URLs that got a verdict. blockResult and reportResult keep the first verdict of each kind. Once
 * a block verdict exists or the listener says it is running, further batches are skipped.
 */
package p.haeg.mediation;

import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdStateResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTracker {
    /**
     * URLs that got a block or report verdict; seeing one again counts as checked without asking
     * the matcher.
     */
    public final ResultCallback<String> processedUrls = new ResultCallback<>();
    /**
     * Every URL already taken from a batch, whatever its verdict; these are filtered out before
     * evaluation.
     */
    public ResultCallback<String> seenUrls = new ResultCallback<>();
    public AdResult adResult = new AdResult(AdStateResult.UNKNOWN);
    /**
     * First BLOCK_AND_SEND verdict; once set, every check method returns at once.
     */
    public BlockMatch blockResult = null;
    /**
     * First REPORT_AND_SEND verdict; its presence before a batch decides whether applyBlocking may
     * run again.
     */
    public BlockMatch reportResult = null;
    public AdBlockWebViewCallback listener;
    public UrlConfigMatcher urlBlocker;
    /**
     * Set from the first args JSON whose html field is non-empty; after that, further args are
     * ignored.
     */
    public String adHtml;

    public ViewTracker(@Nullable UrlConfigMatcher urlBlocker, @NonNull AdBlockWebViewCallback listener) {
        // A missing matcher is replaced by a default one, so urlBlocker is non-null until destroy.
        this.urlBlocker = urlBlocker != null ? urlBlocker : new UrlConfigMatcher();
        this.listener = listener;
    }

    @NonNull
    public AdResult getAdResult() {
        return adResult;
    }

    /**
     * blockResult and reportResult are not reset here, so an earlier block verdict still stops
     * later checks.
     */
    public void releaseResources() {
        processedUrls.clear();
        seenUrls.clear();
        urlBlocker.clear();
        adResult.releaseResources();
    }

    public void destroy() {
        listener = null;
        processedUrls.clear();
        seenUrls.clear();
        if (urlBlocker != null) {
            // After this, handleUrlArray returns false for any URL not already processed.
            urlBlocker.reset();
            urlBlocker = null;
        }
        adResult.releaseResources();
    }

    public boolean checkUrlSet(@NonNull WeakReference<WebView> webViewRef, @NonNull Set<String> urlsSet) {
        // Counts as handled (true) when already blocked or while the listener runs.
        if (this.blockResult != null || (this.listener != null && this.listener.isRunning()))
            return true;
        if (webViewRef == null || webViewRef.get() == null || urlsSet == null || urlsSet.isEmpty()) {
            return false;
        }

        // Copies the set so the caller's set is not changed. Example: {a, b} with a already seen
        // becomes [{"url":"b"}].
        Set<String> newUrls = new HashSet<>(urlsSet);
        newUrls.removeAll(seenUrls.copy());
        if (newUrls.isEmpty()) {
            return false;
        }

        try {
            JSONArray array = new JSONArray();
            for (String url : newUrls) {
                JSONObject log = new JSONObject();
                log.put("url", url);
                array.put(log);
            }
            return handleUrlArray(webViewRef, array);
        } catch (JSONException e) {
            return false;
        }
    }

    public final void addUrlToProcessed(@Nullable WeakReference<WebView> webViewRef, @Nullable String url) {
        // Runs only while adHtml is still empty; optString gives an empty string when html is
        // missing, so a later entry can still set it.
        if (TextUtils.isEmpty(adHtml) && !TextUtils.isEmpty(url)) {
            try {
                JSONObject jsonObject = new JSONObject(url);
                adHtml = jsonObject.optString("html");
                if (!TextUtils.isEmpty(adHtml) && this.listener != null) {
                    this.listener.loadUrl(webViewRef, adHtml);
                }
            } catch (JSONException e) {
                Logger2.logException(e);
            }
        }
    }

    public void handleUrlJson(@NonNull WeakReference<WebView> webViewRef, @NonNull String urlJson) {
        // A payload starting with "null" is ignored, and a parse failure is dropped without
        // logging.
        if (webViewRef == null || urlJson.startsWith("null") || this.blockResult != null ||
                (this.listener != null && this.listener.isRunning()))
            return;
        try {
            handleUrlArray(webViewRef, new JSONArray(urlJson));
        } catch (JSONException ignored) {}
    }

    public boolean handleUrlArray(@NonNull WeakReference<WebView> webViewRef, @NonNull JSONArray urls) {
        if (this.blockResult != null || (this.listener != null && this.listener.isRunning())) return true;
        // Whether a report verdict was already recorded before this batch
        boolean alreadyReported = this.reportResult != null;
        if (webViewRef == null || webViewRef.get() == null || urls.length() < 1) return false;

        boolean checked = false;
        try {
            Set<String> newUrls = new HashSet<>();
            JSONArray newArray = new JSONArray();
            // Repeats inside the batch are kept: the set drops duplicates, but newArray keeps each
            // unseen entry.
            for (int i = 0; i < urls.length(); i++) {
                String url = urls.getJSONObject(i).optString("url");
                if (!seenUrls.contains(url)) {
                    newUrls.add(url);
                    newArray.put(urls.getJSONObject(i));
                }
            }

            if (newUrls.isEmpty()) return false;

            // Marked seen before evaluation, so even URLs the matcher allows are never checked
            // again.
            seenUrls.addAll(newUrls);
            Set<AdBlockReason> blockedMessages = new HashSet<>();
            Set<AdBlockReason> reportedMessages = new HashSet<>();
            List<BlockMatch> validResultsBlock = new ArrayList<>();
            List<BlockMatch> validResultsReport = new ArrayList<>();
            boolean shouldLoad = false;

            for (int i = 0; i < newArray.length(); i++) {
                JSONObject checkedUrl = newArray.getJSONObject(i);
                String url = checkedUrl.optString("url");
                String type = checkedUrl.optString("type");

                if (processedUrls.contains(url)) {
                    checked = true;
                    continue;
                }

                // A destroyed matcher ends the batch with false, whatever earlier entries set.
                if (urlBlocker == null) return false;

                BlockMatch verdict = urlBlocker.resolveUrl(url, checkedUrl.optString("type", null));
                // BLOCK_AND_SEND collects a reason and a verdict; BLOCK_ONLY only marks the URL
                // checked and asks for attachWebView; REPORT_AND_SEND collects without marking
                // checked. Any other verdict leaves the URL unprocessed.
                switch (verdict.getVerdict()) {
                    case BLOCK_AND_SEND:
                        if (this.blockResult == null) {
                            this.blockResult = verdict;
                        }
                        processedUrls.add(url);
                        validResultsBlock.add(verdict);
                        blockedMessages.add(verdict.getReason());
                        checked = true;
                        break;
                    case BLOCK_ONLY:
                        processedUrls.add(url);
                        checked = true;
                        shouldLoad = true;
                        break;
                    case REPORT_AND_SEND:
                        if (this.reportResult == null) {
                            this.reportResult = verdict;
                        }
                        processedUrls.add(url);
                        reportedMessages.add(verdict.getReason());
                        validResultsReport.add(verdict);
                        break;
                }

                // The type is handled for every evaluated URL, whatever its verdict.
                if (!TextUtils.isEmpty(type)) {
                    if (type.equalsIgnoreCase("autoplay")) {
                        if (this.listener != null) {
                            this.listener.setAdHtml(url);
                        }
                    } else if (type.equalsIgnoreCase("amazon")) {
                        addUrlToProcessed(webViewRef, checkedUrl.getString("args"));
                    }
                }
            }

            if (this.listener == null) {
                return checked;
            }

            // Reasons are added to the result before any state change, including when a block is
            // still waiting on the scan.
            adResult.blockReasons.addAll(blockedMessages);
            adResult.reportReasons.addAll(reportedMessages);

            // Any block verdict hands the rest to the task passed to scanAds; BLOCK_ONLY attaching
            // is skipped on that path.
            if (!validResultsBlock.isEmpty()) {
                listener.scanAds(webViewRef, validResultsBlock, new Task(() -> {
                    // The listener may have been destroyed by the time the scan task runs.
                    if (this.listener == null) {
                        return;
                    }
                    if (!blockedMessages.isEmpty()) {
                        this.listener.stop();
                        adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED);
                        this.listener.reportBlocked(webViewRef, blockedMessages);
                    } else if (!validResultsReport.isEmpty()) {
                        // applyBlocking runs only for the first batch with a report and only while
                        // the listener is not enabled.
                        if (!alreadyReported && !listener.isEnabled()) {
                            this.listener.applyBlocking(webViewRef, validResultsReport, false, false);
                        }
                        adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
                        this.listener.reportBlockedAndAllowed(webViewRef, blockedMessages, reportedMessages);
                    }
                }));
            } else {
                // Example: [x → BLOCK_ONLY, y → REPORT_AND_SEND] sets REPORTED, may call
                // applyBlocking, attaches the WebView, then reports an empty blocked set with y's
                // reason.
                if (!validResultsReport.isEmpty()) {
                    adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
                    if (!alreadyReported && !listener.isEnabled()) {
                        this.listener.applyBlocking(webViewRef, validResultsReport, false, false);
                    }
                }
                if (shouldLoad) {
                    this.listener.attachWebView(webViewRef);
                }
                if (!reportedMessages.isEmpty()) {
                    this.listener.reportBlockedAndAllowed(webViewRef, blockedMessages, reportedMessages);
                }
            }
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        // True when any URL in the batch was blocked or had been processed before; a batch with
        // only reports returns false.
        return checked;
    }

}
