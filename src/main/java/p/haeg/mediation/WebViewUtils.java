/*
 * Static helpers for inspecting ad content. They cover a depth-first search for the first WebView
 * under an activity's root view, a check for empty JSON text, a parser for the Chrome major
 * version in a user-agent string, and a regex match collector that also searches inside quoted
 * pieces of each match.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WebViewUtils {

    @Nullable
    public static WebView findWebViewInActivity(@Nullable Activity activity) {
        // Any missing link from the activity to its root view yields null instead of an exception.
        if (activity == null ||
                activity.getWindow() == null ||
                activity.getWindow().getDecorView() == null ||
                activity.getWindow().getDecorView().getRootView() == null)
            return null;

        return findWebView(activity.getWindow().getDecorView().getRootView());
    }

    public static boolean isNullOrEmptyJson(@Nullable String json) {
        // True for null, "", "[]" and "null"; "{}" counts as non-empty.
        return TextUtils.isEmpty(json) || json.equals("[]") || json.equals("null");
    }

    public static WebView findWebView(View view) {
        if (view == null)
            return null;
        if (view instanceof WebView)
            return (WebView) view;
        // ViewStub and VideoView are not searched, and any other view that is not a ViewGroup ends
        // the branch.
        if (view instanceof ViewStub)
            return null;
        if (view instanceof VideoView)
            return null;
        if (!(view instanceof ViewGroup))
            return null;

        ViewGroup parent = (ViewGroup) view;
        // Children are searched in index order, so the first WebView found depth-first is
        // returned.
        for (int i = 0; i < parent.getChildCount(); i++) {
            WebView nextCandidate = findWebView(parent.getChildAt(i));
            if (nextCandidate != null)
                return nextCandidate;
        }

        return null;
    }

    public static int getChromeMajorVersion(@Nullable String userAgent) {
        if (TextUtils.isEmpty(userAgent))
            return 0;

        // Example: in "... Chrome/120.0.6099.144 Mobile" the match is " Chrome/120.0.6099.144".
        // The part after the slash splits on dots into 120, 0, 6099 and 144, and 120 is returned.
        // The pattern needs one character before Chrome, and a version with no dot yields 0.
        Matcher matcher = Pattern.compile("(\\n\\r)*.[C|c]hrome/(([0-9]|\\.)+)").matcher(userAgent);
        if (matcher.find()) {
            String[] parts = matcher.group(0).split("/");
            if (parts.length > 1) {
                String[] majorParts = parts[1].split("\\.");
                if (majorParts.length > 1)
                    return Integer.parseInt(majorParts[0]);
            }
        }

        return 0;
    }

    @NonNull
    public static Set<String> findMatches(@Nullable String contents, @Nullable Pattern pattern) {
        // A set, so a match found more than once is kept once.
        Set<String> matchesList = new HashSet<>();

        if (!TextUtils.isEmpty(contents) && pattern != null) {
            Matcher matcher = pattern.matcher(contents);

            while (matcher.find()) {
                try {
                    String regex = "[\"']";
                    // Each match is HTML-decoded and split on single or double quotes, and the
                    // first piece is always kept.
                    String[] parts = Html.fromHtml(matcher.group()).toString().split(regex);
                    matchesList.add(parts[0]);
                    for (int i = 1; i < parts.length; i++) {
                        // Later pieces of 11 or more characters that start with a letter are
                        // searched again with the same pattern, and only their first match is
                        // added.
                        if (parts[i].length() >= 11 && Character.isLetter(parts[i].charAt(0))) {
                            Matcher innerMatcher = pattern.matcher(parts[i]);
                            if (innerMatcher.find())
                                matchesList.add(innerMatcher.group());
                        }
                    }
                } catch (Exception e) {
                    // A failure on one match is logged and the loop moves on to the next match.
                    Logger2.logException(e);
                }
            }
        }

        return matchesList;
    }
}
