/*
 * Connects a WebViewBlocker owner, a WebView session (WebViewAdController), a URL tracker
 * (ViewTracker) and a WebAdController supplied later. webViewCallback is handed to the tracker and
 * forwards scan and blocking requests to adListener and block reasons to parentAd; clickCallback
 * is handed to the session and forwards navigation and URL-list updates; lifecycleCallback is
 * registered on adListener by start() and refreshes the session. Calls to adListener are skipped
 * before start() sets it and after destroy() clears it, and destroy() also drops parentAd and the
 * ad reference.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class WebViewAdController2 {
	/**
	 * Cleared by destroy(); isEnabled and isRunning report false once it is null.
	 */
	@Nullable
	public WebViewBlocker parentAd;
	/**
	 * Held weakly so this controller does not keep the ad object alive; cleared in destroy().
	 */
	public final WeakReference<Object> viewRef;
	public final WebViewAdController adSession;
	public WebAdController adListener;
	public final ViewTracker viewTracker;

	/**
	 * Field initializers run before the constructor body, so this callback already exists when it
	 * is passed to ViewTracker.
	 */
	public final AdBlockWebViewCallback webViewCallback = new AdBlockWebViewCallback() {
		@Override
		public boolean isEnabled() {
			return parentAd != null && parentAd.isBlocking();
		}

		@Override
		public boolean isRunning() {
			return parentAd != null && parentAd.isEnabled();
		}

		@Override
		public void reportBlocked(@NonNull WeakReference<WebView> ad, @NonNull Set<AdBlockReason> reasons) {
			parentAd.onBlockReasons(ad, reasons);
		}

		@Override
		public void scanAds(@Nullable WeakReference<WebView> ad, @NonNull List<BlockMatch> matches, @NonNull Task execute) {
			if (adListener == null) {
				return;
			}
			// The session's current WebView is attached before the matches are passed on, so
			// adListener works on that view.
			adListener.attachWebView(new WeakReference<>(getWebView()));
			adListener.setVerificationScripts(ad, matches, execute);
		}

		@Override
		public void applyBlocking(@Nullable WeakReference<WebView> ad, @NonNull List<BlockMatch> blockedEntries, boolean allowShow, boolean deepSearchRequired) {
			if (adListener == null) {
				return;
			}
			adListener.setVerificationScriptsWithFlags(ad, blockedEntries, allowShow, deepSearchRequired, null);
		}

		@Override
		public void setAdHtml(@Nullable String html) {
			if (adListener == null) {
				return;
			}
			adListener.setUrl(html);
		}

		@Override
		public void loadUrl(@Nullable WeakReference<WebView> ad, @NonNull String url) {
			if (adListener == null) {
				return;
			}
			adListener.loadMarkup(ad, url);
		}

		@Override
		public void reportBlockedAndAllowed(@NonNull WeakReference<WebView> adRef, @NonNull Set<AdBlockReason> blocked, @NonNull Set<AdBlockReason> allowed) {
			parentAd.onBlockReasonsChanged(adRef, blocked, allowed);
		}

		@Override
		public void attachWebView(@Nullable WeakReference<WebView> ad) {
			if (adListener == null) {
				return;
			}
			adListener.attachWebView(ad);
		}

		@Override
		public void stop() {
			parentAd.start();
		}
	};

	/**
	 * Also built before the constructor body runs, so the session below receives a ready callback.
	 */
	public final AdClickCallback clickCallback = new AdClickCallback() {

		@Override
		public void onClosed() {
			WebViewAdController2.this.destroy();
		}

		@Override
		public void onLocationChanged(@Nullable WeakReference<WebView> ad, @Nullable String url, boolean isNetworkAd) {
			if (adListener == null) {
				return;
			}
			adListener.loadContent(ad, url, isNetworkAd);
		}

		@Override
		public boolean onEntriesUpdated(@NonNull WeakReference<WebView> ad, boolean loadContent, @NonNull JSONArray data) {
			// For the array and set variants: false when no load is requested, true without asking
			// the tracker while parentAd is blocking, otherwise the tracker's answer.
			if (!loadContent) {
				return false;
			}
			if (parentAd.isBlocking()) {
				return true;
			}
			return viewTracker.handleUrlArray(ad, data);
		}

		@Override
		public void onEntriesUpdated(@NonNull WeakReference<WebView> ad, boolean shouldLoadContent, @NonNull String contentUrl) {
			// This variant returns nothing; the tracker is fed the URL only when loading is
			// requested and parentAd is not blocking.
			if (!parentAd.isBlocking() && shouldLoadContent) {
				viewTracker.handleUrlJson(ad, contentUrl);
			}
		}

		@Override
		public boolean onEntriesUpdated(@NonNull WeakReference<WebView> ad, boolean loadContent, @NonNull Set<String> brokenUrls) {
			if (!loadContent) {
				return false;
			}
			if (parentAd.isBlocking()) {
				return true;
			}
			return viewTracker.checkUrlSet(ad, brokenUrls);
		}

		@Override
		public void onTimeout() {
			if (adListener == null) {
				return;
			}
			adListener.pause();
		}

		@Override
		public void onReload() {
			if (adListener == null) {
				return;
			}
			// With no adListener the whole step is skipped, so the tracker's resources are not
			// released either.
			adListener.resume();
			viewTracker.releaseResources();
		}

		@Override
		public void onStateReset() {
			if (adListener == null) {
				return;
			}
			adListener.dispose();
		}

		@Override
		public void onLoadComplete() {
			if (adListener == null) {
				return;
			}
			adListener.dispose();
		}
	};

	public final AdLifecycleListener lifecycleCallback = new AdLifecycleListener() {
		@Override
		public void onAdRefresh() {
			if (adSession == null) {
				return;
			}
			adSession.refresh();
		}
	};

	public WebViewAdController2(@NonNull WebViewBlocker master, AdFormat format, @Nullable Object ad, @Nullable UrlConfigMatcher matcher, boolean checkOnScrollEnabled) {
		this.parentAd = master;
		this.viewRef = new WeakReference<>(ad);
		this.viewTracker = new ViewTracker(matcher, webViewCallback);
		this.adSession = new WebViewAdController(clickCallback, format, checkOnScrollEnabled);
	}

	public void pauseTracking() {
		if (adSession == null) {
			return;
		}
		adSession.refresh();
	}

	/**
	 * The listener receives the session's WebView before stop() and before the session is
	 * destroyed; nulling adListener turns later callbacks into no-ops.
	 */
	public void destroy() {
		if (adListener != null) {
			adListener.attachWebView(new WeakReference<>(getWebView()));
			adListener.stop();
			adListener = null;
		}
		if (adSession != null) {
			adSession.destroy();
		}
		viewTracker.destroy();
		viewRef.clear();
		parentAd = null;
	}

	public void start(@NonNull AdLoadResult result, @NonNull WebAdController controller) {
		// Assigned first so the adListener-guarded callbacks forward to this controller from here
		// on, including any fired while the result is bound.
		adListener = controller;
		adListener.setListener(lifecycleCallback);
		adSession.bind(result);
	}

	@NonNull
	public AdResult getBlockResult() {
		return viewTracker.getAdResult();
	}

	public WebView getWebView() {
		return adSession.getWebView();
	}

	public void stopTracking() {
		viewTracker.releaseResources();
	}

	public void onAdShown() {
		if (adSession == null) {
			return;
		}
		adSession.resetAndReload();
	}

	public boolean checkBlocked(@NonNull Set<String> urls) {
		if (adSession == null) {
			return false;
		}
		return adSession.updateEntries(urls);
	}

	/**
	 * The session is told about the view first; parentAd.stop() is then called only while parentAd
	 * has not been cleared by destroy().
	 */
	public void attachWebView(@Nullable WebView adView) {
		if (adSession == null) {
			return;
		}
		adSession.onWebViewAttached(adView);
		if (parentAd != null) {
			parentAd.stop();
		}

	}

	public void setTimeout(long timeout) {
		// Before start() or after destroy() the timeout is dropped.
		if (adListener == null) {
			return;
		}
		adListener.setTimeout(timeout);
	}
}
