// Stand-in for Bigo's common ad interface (no reachable registry serves the SDK).
package sg.bigo.ads.api;

public interface Ad {
    String getCreativeId();
}
