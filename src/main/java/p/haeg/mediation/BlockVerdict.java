/*
 * Lists the possible verdicts for an ad, from verified to blocking or reporting with sending;
 * getAllModes returns a fresh array of all five.
 */
package p.haeg.mediation;

public enum BlockVerdict {

    VERIFIED,
    BLOCK_ONLY,
    REPORT_ONLY,
    BLOCK_AND_SEND,
    REPORT_AND_SEND;

    BlockVerdict() {
    }

    public static BlockVerdict[] getAllModes() {
        return new BlockVerdict[]{
                VERIFIED,
                BLOCK_ONLY,
                REPORT_ONLY,
                BLOCK_AND_SEND,
                REPORT_AND_SEND
        };
    }
}
