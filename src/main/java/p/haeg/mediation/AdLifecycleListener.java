package p.haeg.mediation;

/** Told by a web-view ad session that its ad content was cleared for a reload, so the owner can restart its session. */
public interface AdLifecycleListener {
    void onAdRefresh();
}
