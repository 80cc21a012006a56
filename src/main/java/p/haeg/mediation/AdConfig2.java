package p.haeg.mediation;

/** The maximum search depths a reward interceptor uses: before the reward interceptor, for loading, and for the reward interceptor itself. */
public interface AdConfig2 {
    int getPreRiMd();

    int getLMd();

    int getRiMd();
}
