// Stand-in for DT Exchange (Inneractive), which no reachable registry serves: only what the project calls.
package com.fyber.inneractive.sdk.ui;

// Shows an HTML (MRAID) creative; it keeps the markup it shows.
public class IAmraidWebViewController {
    public final String creative;

    public IAmraidWebViewController(String creative) {
        this.creative = creative;
    }
}
