/*
 * Checks the conversions from ad-interaction model types to UserIntent proto values. Every
 * ButtonKind maps to the Button.Type of the same name, except SKIP_DEC, which maps to DEC_SKIP.
 * Touch position, view size and screen width carry their numbers over unchanged.
 */
package com.moloco.sdk.internal.services.events

import com.moloco.sdk.UserIntent.UserAdInteractionExt.Button
import com.moloco.sdk.internal.services.ScreenMetrics
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.adinteraction.model.InteractionEvent.ButtonKind
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.adinteraction.model.TouchPosition
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.adinteraction.model.ViewSize
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserIntentMapperTest {
    @Test
    fun interactionIsMappedToItsEventMessages() {
        for (kind in ButtonKind.values()) {
            // valueOf throws for a ButtonKind with no Button.Type of the same name, so a new kind
            // without a counterpart fails the loop.
            val expected = if (kind == ButtonKind.SKIP_DEC) Button.Type.DEC_SKIP else Button.Type.valueOf(kind.name)
            assertEquals(expected, kind.toProtoButtonType())
        }
        val position = TouchPosition(1.5f, 2f).toProtoPosition()
        assertEquals(1.5f, position.x, 0f)
        assertEquals(2f, position.y, 0f)
        val size = ViewSize(320, 50).toProtoSize()
        assertEquals(320, size.w)
        assertEquals(50, size.h)
        assertEquals(1080, ScreenMetrics(1080, 2340).toProtoScreenSize().w)
    }
}
