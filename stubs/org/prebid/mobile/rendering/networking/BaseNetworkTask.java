// Stand-in for Prebid Mobile's network task (no reachable registry serves the SDK); the code finds it by
// class and reads the server's answer. Host hooks: new BaseNetworkTask(); hostLoad(response) keeps
// the bid server's answer in get().responseString.
package org.prebid.mobile.rendering.networking;

public class BaseNetworkTask {
    public static class GetUrlResult {
        public String responseString;
    }

    private final GetUrlResult result = new GetUrlResult();

    public GetUrlResult get() {
        return result;
    }

    public void hostLoad(String response) {
        result.responseString = response;
    }
}
