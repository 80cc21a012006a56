package p.haeg.mediation

/** The volume of an ad's player as found before the SDK muted it. */
enum class VolumeState {
    Muted,
    UnMuted,
    Unknown
}
