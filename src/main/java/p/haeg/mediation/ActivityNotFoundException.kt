package p.haeg.mediation

import java.util.concurrent.CancellationException

/** Cancels an ad's timeout job when its activity stops, so that the job can start again on resume. */
class ActivityNotFoundException : CancellationException("The ad activity stopped")
