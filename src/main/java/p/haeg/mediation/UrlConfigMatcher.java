package p.haeg.mediation;

import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Matches urls against the block list configuration.
 * Use {@link #resolveUrl(String, String)} to match a single url.
 * Use {@link #reset()} to clear all recorded match rules.
 */
public class UrlConfigMatcher {

    public static final Pattern ID_PATTERN = Pattern.compile("\\?id=([a-zA-Z0-9_\\.]+)");
    public final Map<String, MatchRule> rulesByHost = new HashMap<>();

    public final JSONObject getIframeConfig() {
        return SdkConfigHolder.INSTANCE.getBlockListConfig().getClickDomains();
    }

    public final JSONObject getMainConfig(){
        return SdkConfigHolder.INSTANCE.getBlockListConfig().getDomains();
    }

    public class MatchRule {
        public String domain;
        public String path;
        public String value;

        public MatchRule(String domain, String value) {
            this.domain = domain;
            this.path = "";
            this.value = value;
        }

        public MatchRule(String domain, String path, String value) {
            this.domain = domain;
            this.path = path;
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MatchRule matchRule = (MatchRule) o;
            return Objects.equals(domain, matchRule.domain) && Objects.equals(path, matchRule.path) && Objects.equals(value, matchRule.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(domain, path, value);
        }
    }

    public JSONObject configJson = new JSONObject();

    /**
     * Determine the appropriate JSON configuration based on the URL and HTML tag.
     * <p>
     * If the tag is iframe - use iframe configuration and if there is a match - proceed wih this config,
     * if not - use main configuration
     *
     * @param givenUrl URL to match
     * @param tagName  HTML tag
     * @return URL match object
     */
    @NonNull
    public BlockMatch resolveUrl(@NonNull String givenUrl, @Nullable String tagName) throws JSONException {
        if (tagName != null && tagName.equalsIgnoreCase("IFRAME")) {
            JSONObject iframeConfig = getIframeConfig();
            BlockMatch result = matchUrl(givenUrl, iframeConfig);
            if (result.isMatch()) {
                // 2 marks a match found by the iframe rules
                result.redirectType = 2;
                return result;
            }
        }
        return matchUrl(givenUrl, getMainConfig());
    }

    public void clear() {
        rulesByHost.clear();
    }

    /**
     * Clear all recorded match rules.
     */
    public void reset() {
        rulesByHost.clear();
    }

    /**
     * Resolve all URLs in a given JSON object using the main configuration.
     *
     * @param givenJson JSON object containing URLs to match
     * @return set of URL match objects
     */
    @NonNull
    public Set<BlockMatch> resolveAll(@Nullable JSONObject givenJson) throws JSONException {
        Set<BlockMatch> matches = new HashSet<>();
        if (givenJson != null && givenJson.length() >= 1) {
            return collectMatches(givenJson, getMainConfig(), matches);
        }
        return matches;
    }

    /**
     * Resolve the main URL using the main configuration.
     * Same as {@link #resolveUrl(String, String)} but without check for iframe tag attribute.
     *
     * @param givenUrl URL to match
     * @return URL match object
     */
    @NonNull
    public BlockMatch resolveMainUrl(@Nullable String givenUrl) throws JSONException {
        if (TextUtils.isEmpty(givenUrl)) {
            return new BlockMatch(false);
        }
        return matchUrl(givenUrl, getMainConfig());
    }

    @NonNull
    public final Set<BlockMatch> collectMatches(@NonNull JSONObject givenJson, JSONObject config, @NonNull Set<BlockMatch> matches) throws JSONException {
        Iterator<String> iterator = givenJson.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object object = givenJson.get(key);
            if (object instanceof String || object instanceof URL) {
                BlockMatch result = matchUrl(givenJson.getString(key), config);
                if (result.isMatch()) {
                    matches.add(result);
                }
            } else if (object instanceof JSONObject) {
                collectMatches(givenJson.getJSONObject(key), config, matches);
            } else if (object instanceof JSONArray) {
                JSONArray tempJsonArray = givenJson.getJSONArray(key);
                if (tempJsonArray.length() > 0) {
                    collectMatches(tempJsonArray.toJSONObject(JsonUtils.createIndexArray(tempJsonArray.length())), config, matches);
                }
            }
        }

        return matches;
    }


    /**
     * Match a URL against the configuration.
     * <p>
     * Debug rules and Play Store links are checked first, then the configuration
     * is searched by the domain suffixes of the URL's host.
     *
     * @param url      url that needs to be matched with the configuration.
     * @param config   configuration containing the rules of matching.
     */

    @NonNull
    public final BlockMatch matchUrl(@NonNull String url, @NonNull JSONObject config) {
        String currentHost = Uri.parse(url).getHost();

        BlockMatch testDebugMatch = getDebugMatch(url, currentHost);
        if (testDebugMatch != null) return testDebugMatch;

        BlockMatch notMatched = new BlockMatch(false);

        if (currentHost == null) {
            return notMatched;
        }

        BlockMatch playStoreMatch = matchPlayStore(url, config);
        if (playStoreMatch.isMatch()) {
            return playStoreMatch;
        }

        List<String> keys = getHostSuffixes(currentHost);
        List<String> keysReversed = reverseLabels(keys);

        for (int i = 0; i < keysReversed.size(); i++) {
            String key = keysReversed.get(i);
            if (!config.has(key)) {
                continue;
            }

            if (config.optJSONObject(key) != null) {
                List<String> path = new ArrayList<>(keysReversed);
                Collections.reverse(path);
                BlockMatch result = findMatch(url, key, path, config);
                if (result != null) {
                    return result;
                }
            } else {
                String matchRegex = config.optString(key);
                if (!TextUtils.isEmpty(matchRegex)) {
                    List<String> path = new ArrayList<>(keysReversed.subList(i, keysReversed.size()));
                    Collections.reverse(path);
                    BlockMatch result = findMatch(url, key, path, config);
                    if (result != null) {
                        return result;
                    } else {
                        //match with domain
                        MatchRule newRule = new MatchRule(key, matchRegex);
                        BlockMatch match = new BlockMatch(true, url, key, matchRegex, !isSameRule(url, newRule));
                        recordRule(url, newRule);
                        return match;
                    }
                }
            }
        }
        return notMatched;
    }

    /**
     * Get a list of all possible subdomains in a host.
     *
     * @param host <p>The host name to extract keys from.</p>
     * @return <p>A list of all possible subdomains in the host.</p>
     */
    @NonNull
    public final List<String> getHostSuffixes(@NonNull String host) {
        List<String> keys = new ArrayList<>();
        StringBuilder currentHostPath = new StringBuilder(host);
        String[] pathArr = currentHostPath.toString().split("\\.");
        for (int i = 0; i < pathArr.length - 1; i++) {
            StringBuilder newPath = new StringBuilder(pathArr[i]);
            for (int j = i + 1; j < pathArr.length; j++) {
                newPath.append("." + pathArr[j]);
            }
            keys.add(newPath.toString());
        }
        Collections.reverse(keys);
        return keys;
    }

    /**
     * Reverse the characters of every string and the order of the list.
     *
     * @param keys <p>The list of strings to be reversed.</p>
     * @return <p>The reversed list.</p>
     */
    @NonNull
    public final List<String> reverseLabels(@NonNull List<String> keys) {
        List<String> keysReversed = new ArrayList<>();
        for (int j = 0; j < keys.size(); j++) {
            StringBuilder reformattedKey = new StringBuilder(keys.get(j));
            reformattedKey.reverse();
            keysReversed.add(reformattedKey.toString());
        }
        Collections.reverse(keysReversed);
        return keysReversed;
    }

    public final boolean isSameRule(String url, MatchRule newRule) {
        MatchRule oldRule = rulesByHost.get(url);
        return oldRule != null && oldRule.equals(newRule);
    }

    @Nullable
    public final BlockMatch getDebugMatch(String url, String host) {
        RemoteConfig remoteConfig = RemoteConfig.INSTANCE;
        if (remoteConfig.getConfiguration() != null && remoteConfig.getConfiguration().getDebugSettings().isDebug()) {
            if (remoteConfig.isBlockAll()) {
                String domain = new StringBuilder("testing.block-domain.com").reverse().toString();
                MatchRule usedNewRule = new MatchRule(domain, null, "1#11:m");
                BlockMatch debugMatch = new BlockMatch(true, "https://debug.block-domain.com", domain, "1#11:m", !isSameRule(domain, usedNewRule));
                recordRule(domain, usedNewRule);
                return debugMatch;
            } else if (remoteConfig.getConfiguration().getDebugSettings().isReportAll()) {
                String domain = new StringBuilder("testing.report-domain.com").reverse().toString();
                MatchRule usedNewRule = new MatchRule(domain, null, "0#11:m");
                BlockMatch debugMatch = new BlockMatch(true, "https://debug.report-domain.com", domain, "0#11:m", !isSameRule(domain, usedNewRule));
                recordRule(domain, usedNewRule);
                return debugMatch;
            } else {
                for (String blockDomain : remoteConfig.getConfiguration().getDebugSettings().getBlockDomains()) {
                    String reversedDomain = new StringBuilder(blockDomain).reverse().toString();
                    if (reversedDomain.equals(host) || url.contains(blockDomain)) {
                        MatchRule usedNewRule = new MatchRule(url, null, "1#11:m");
                        BlockMatch debugMatch = new BlockMatch(true, blockDomain, url, "1#11:m", !isSameRule(url, usedNewRule));
                        recordRule(url, usedNewRule);
                        return debugMatch;
                    }
                }
            }
        }
        return null;
    }

    public final void recordRule(String url, MatchRule usedNewRule) {
        this.rulesByHost.put(url, usedNewRule);
    }

    @NonNull
    public final String toWildcardRegex(@NonNull String pattern) {
        StringBuilder sb = new StringBuilder();
        sb.append(".*");
        for (String part : pattern.split("\\*")) {
            sb.append("(").append(part).append(")+.*");
        }
        return sb.toString();
    }

    @NonNull
    public final BlockMatch matchPlayStore(@NonNull String url, @NonNull JSONObject config) {

        String playStoreUrlPattern = "play.google.com";
        int index = url.indexOf(playStoreUrlPattern);
        if (index > -1) {
            Spanned decoded = Html.fromHtml(url.substring(index));
            String temp = decoded.toString();
            Matcher matcher = ID_PATTERN.matcher(temp);
            if (matcher.find()) {
                try {
                    String match = matcher.group(1);
                    if (!TextUtils.isEmpty(match)) {
                        String key = ConfigKeys.PLAY_STORE_KEY;
                        JSONObject rule = config.optJSONObject(key);
                        if (rule != null && rule.has(match)) {
                            String regex = rule.optString(match);
                            MatchRule newRule = new MatchRule(key, match, regex);
                            BlockMatch playStoreMatch = new BlockMatch(true, url, key, regex, match, !isSameRule(url, newRule));
                            recordRule(url, newRule);
                            return playStoreMatch;
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    Logger2.logException(e);
                }
            }
        }
        return new BlockMatch(false);
    }


    /**
     * Find a match for a given url in the config
     *
     * @param url      <p>The url to find a match for.</p>
     * @param keysFromDomain <p>The domain key that matched the url's host.</p>
     * @param paths    <p>The domain keys to search through.</p>
     * @param config   <p>The config json to search through.</p>
     * @return <p>A BlockMatch object if a match is found, otherwise null.</p>
     */
    @Nullable
    public final BlockMatch findMatch(@NonNull String url, @NonNull String keysFromDomain, @NonNull List<String> paths, @NonNull JSONObject config) {
        if (paths.isEmpty()) {
            return null;
        }
        for (String path : paths) {
            JSONObject pathConfig = config.optJSONObject(path);
            if (pathConfig == null) {
                continue;
            }
            JSONArray pathKeys = pathConfig.names();
            if (pathKeys == null) {
                continue;
            }
            for (int l = 0; l < pathKeys.length(); l++) {
                String pathKey = pathKeys.optString(l);
                String matchHash = pathConfig.optString(pathKey);
                if (pathKey.contains("*")) {
                    if (url.matches(toWildcardRegex(pathKey))) {
                        MatchRule newRule = new MatchRule(keysFromDomain, pathKey, matchHash);
                        BlockMatch regexMatch = new BlockMatch(true, url, path, matchHash, pathKey, !isSameRule(url, newRule));
                        recordRule(url, newRule);
                        return regexMatch;
                    }
                } else if (url.contains(pathKey) && !pathKey.isEmpty()) {
                    if (!TextUtils.isEmpty(matchHash)) {
                        MatchRule newRule = new MatchRule(keysFromDomain, pathKey, matchHash);
                        BlockMatch match = new BlockMatch(true, url, path, matchHash, pathKey, !isSameRule(url, newRule));
                        recordRule(url, newRule);
                        return match;
                    }
                }
            }
            if (pathConfig.has("")) {
                String matchHash = pathConfig.optString("");
                MatchRule newRule = new MatchRule(keysFromDomain, matchHash);
                BlockMatch match = new BlockMatch(true, url, path, matchHash, !isSameRule(url, newRule));
                recordRule(url, newRule);
                return match;
            }
        }
        return null;
    }


}
