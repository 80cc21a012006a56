/*
 * Extracts URLs from VAST ad responses, including responses wrapped in a tns:Response/tns:Ad
 * envelope with the VAST inside CDATA. parseVastUrls unwraps such envelopes via unwrapXmlResponse,
 * then walks the XML with a pull parser, keeping text nodes that are valid URLs whole and scanning
 * other text with the configured pattern through collectUrls. The string helpers do the
 * unwrapping: extractAdSection cuts out the ad and CDATA parts, substringBetween trims one
 * prefix-anchored span, and unescapeXml restores escaped markup.
 */
package p.haeg.mediation;

import android.text.Html;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class VastParser {

    public static void collectUrls(String s, Set<String> result) {
        try {
            // A null pattern or null input throws NullPointerException, which is swallowed, so
            // nothing is added.
            Pattern splPattern = AdConfigManager.getInstance().getSplPattern();
            Matcher matcher = splPattern.matcher(s);
            while (matcher.find()) {
                result.add(matcher.group());
            }
        } catch (NullPointerException ignored) {
        }
    }

    public static String unwrapXmlResponse(@Nullable String vast) {
        if (TextUtils.isEmpty(vast)) {
            return vast;
        }
        // Only a response starting with the tns:Response tag gets its tns:Ad section cut out and
        // HTML-decoded; otherwise only the CDATA step applies.
        boolean rootTag = vast.startsWith("<tns:Response");
        vast = extractAdSection(vast, rootTag);
        if (rootTag) {
            vast = Html.fromHtml(vast).toString();
        }
        // Text that still does not start with a tag is taken as escaped XML, e.g. "&lt;VAST&gt;"
        // becomes "<VAST>".
        if (!vast.startsWith("<")) {
            vast = unescapeXml(vast);
        }
        return vast;
    }

    public static String unescapeXml(String input) {
        return input
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&amp;", "&")
                .replace("&quot;", "\"")
                .replace("&apos;", "'");
    }

    /**
     * Same replacements as unescapeXml, but &amp; is decoded before &gt;, so "&amp;gt;" ends up as
     * ">" here and as "&gt;" in unescapeXml.
     */
    public static String unescapeXmlStrict(String input) {
        return input
                .replace("&lt;", "<")
                .replace("&amp;", "&")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&apos;", "'");
    }

    @NonNull
    public static Set<String> parseVastUrls(@Nullable String vastResponse) throws XmlPullParserException, IOException {
        Set<String> urls = new HashSet<>();

        if (TextUtils.isEmpty(vastResponse))
            return urls;

        String xml = vastResponse;

        // Only input containing a tns:Ad element is unwrapped; plain VAST is parsed as given.
        if (xml.indexOf("<tns:Ad>") > -1) {
            xml = unwrapXmlResponse(vastResponse);
        }

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();

        parser.setInput(new StringReader(xml));
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.TEXT) {
                String text = parser.getText();
                if (text != null && !text.trim().isEmpty()) {
                    text = text.trim();

                    // A text node that is a valid URL is kept as it is; any other text is searched
                    // for embedded matches, after HTML-decoding when it contains an ampersand,
                    // e.g. "a&amp;b" becomes "a&b".
                    if (URLUtil.isValidUrl(text)) {
                        urls.add(text);
                    } else if (text.contains("&")) {
                        text = Html.fromHtml(text).toString();
                        collectUrls(text, urls);

                    } else {
                        collectUrls(text, urls);
                    }
                }
            }

            // A parse error mid-document is logged and ends the walk, keeping the URLs found so
            // far; only errors from parser setup propagate.
            try {
                eventType = parser.next();
            } catch (Exception e) {
                Logger2.log(e);
                break;
            }
        }

        return urls;
    }

    public static String extractCdata(@Nullable String vastResponse) {
        // unescapeXml runs after unwrapping even when unwrapXmlResponse already ran it, so
        // entities left in the markup are decoded once more.
        String data = unwrapXmlResponse(vastResponse);
        return unescapeXml(data);
    }

    @Nullable
    public static String extractAdSection(@NonNull String vast, boolean hasNestedTns) {
        String temp = vast;
        if (hasNestedTns) {
            temp = substringBetween(temp, "<tns:Ad>", "</tns:Ad>");
        }
        // Cuts from the CDATA opener to an escaped close marker; if that marker is absent,
        // everything after the opener is kept and a trailing plain ]]> is stripped below.
        String ad = substringBetween(temp, "<![CDATA[", "]]&gt;");

        if (ad.endsWith("]]>")) {
            ad = ad.substring(0, ad.length() - 3);
        }
        return ad;
    }

    @NonNull
    public static String substringBetween(@NonNull String str, @NonNull String open, @NonNull String close) {
        // Trims first; only when the trimmed string starts with open is that prefix dropped, along
        // with everything from the first close onward. E.g. ("<a>x</a>", "<a>", "</a>") gives "x",
        // while ("y<a>x</a>", "<a>", "</a>") comes back whole.
        str = str.trim();
        if (str.length() > 0) {
            if (str.startsWith(open)) {
                str = str.substring(open.length());
                int closeIndex = str.indexOf(close);
                if (closeIndex != -1 && closeIndex <= str.length()) {
                    str = str.substring(0, closeIndex);
                }
            }
        }
        return str;
    }
}
