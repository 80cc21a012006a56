/*
 * Lists ad content kinds, each carrying a fixed integer code: UNKNOWN is -1 and the others are 1
 * to 3.
 */
package p.haeg.mediation;

public enum AdContentType {

    UNKNOWN(-1),
    NORMAL(1),
    VIDEO(2),
    HTML(3);

    public final int value;

    AdContentType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    public static final AdContentType[] getAll() {
        return new AdContentType[]{UNKNOWN, NORMAL, VIDEO, HTML};
    }
}
