package p.haeg.mediation;

/**
 * Keys of the block-list config that the matchers look up by name.
 */
public final class ConfigKeys {

    /**
     * The Play Store's entry in the domain config. Domain keys are host names written backwards
     * (see UrlConfigMatcher.reverseLabels), so this is "play.google.com" reversed; its object maps
     * app package ids to the rule for links to them.
     */
    public static final String PLAY_STORE_KEY = "moc.elgoog.yalp";
}
