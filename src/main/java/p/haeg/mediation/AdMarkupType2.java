/*
 * Ad markup kinds with int codes; all() returns a new array on every call.
 */
package p.haeg.mediation;

public enum AdMarkupType2 {
    UNKNOWN(-1),
    JSON(1),
    VAST(2),
    MRAID(3);

    public final int value;

    AdMarkupType2(int i) {
        this.value = i;
    }

    public static final AdMarkupType2[] all(){
        return new AdMarkupType2[]{UNKNOWN, JSON, VAST, MRAID};
    }

}
