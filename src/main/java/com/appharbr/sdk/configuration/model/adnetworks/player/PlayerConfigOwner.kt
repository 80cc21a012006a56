package com.appharbr.sdk.configuration.model.adnetworks.player

/**
 * Whose player configuration applies: the ad network's own player or the Prebid-rendered one.
 * [configName] is the key of that owner's entry in a format's "player" object.
 */
enum class PlayerConfigOwner(val configName: String) {
    AD("ad"),
    PREBID("prebid")
}
