// Stand-in for AdMost's generated entry class, which no reachable registry serves: the SDK finds AdMost by this class's name.
package admost.sdk.base;

public final class AdMost_ {
}
