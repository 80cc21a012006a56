package p.haeg.mediation;

/**
 * Result of the check that the host app declares the permissions the SDK needs.
 */
public enum PermissionStatus {
    HAVE_ALL_PERMISSIONS,
    MISSING_INTERNET_PERMISSION
}
