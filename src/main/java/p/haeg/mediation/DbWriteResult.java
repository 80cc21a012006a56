package p.haeg.mediation;

/**
 * What an upsert did to the database: added a row, changed an existing one, or failed.
 */
public enum DbWriteResult {
    INSERTED,
    UPDATED,
    ERROR
}
