package p.haeg.mediation;

public enum AdType {

    UNKNOWN(-1),
    NORMAL(1),
    VIDEO(2),
    HTML(3);

    public final int value;

    AdType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    public static final AdType[] getAll() {
        return new AdType[]{UNKNOWN, NORMAL, VIDEO, HTML};
    }
}
