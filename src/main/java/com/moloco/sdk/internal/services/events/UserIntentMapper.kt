/*
 * Converts ad-interaction model values (button kinds, touch positions, view sizes, screen metrics)
 * into UserAdInteractionExt protobuf messages. Each function is a standalone extension with no
 * shared state, so callers can use them in any order.
 */
package com.moloco.sdk.internal.services.events

import com.moloco.sdk.UserIntent.UserAdInteractionExt
import com.moloco.sdk.internal.services.ScreenMetrics
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.adinteraction.model.InteractionEvent
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.adinteraction.model.TouchPosition
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.adinteraction.model.ViewSize

/**
 * Mapping methods from SDK domain objects to the protobuf objects used when generating SDK events.
 */

// -------------------- Mappers: core types -> Proto --------------------

fun InteractionEvent.ButtonKind.toProtoButtonType(): UserAdInteractionExt.Button.Type = when (this) {
    // This when has no else branch, so it must cover every ButtonKind; adding a new kind will not
    // compile until a branch is added here.
    InteractionEvent.ButtonKind.NONE      -> UserAdInteractionExt.Button.Type.NONE
    InteractionEvent.ButtonKind.CLOSE     -> UserAdInteractionExt.Button.Type.CLOSE
    InteractionEvent.ButtonKind.SKIP      -> UserAdInteractionExt.Button.Type.SKIP
    // This is the only entry whose proto name differs from the model name.
    InteractionEvent.ButtonKind.SKIP_DEC  -> UserAdInteractionExt.Button.Type.DEC_SKIP
    InteractionEvent.ButtonKind.MUTE      -> UserAdInteractionExt.Button.Type.MUTE
    InteractionEvent.ButtonKind.UNMUTE    -> UserAdInteractionExt.Button.Type.UNMUTE
    InteractionEvent.ButtonKind.CTA       -> UserAdInteractionExt.Button.Type.CTA
    InteractionEvent.ButtonKind.REPLAY    -> UserAdInteractionExt.Button.Type.REPLAY
}

/**
 * x and y are copied as they are, with no scaling or clamping.
 */
fun TouchPosition.toProtoPosition(): UserAdInteractionExt.Position =
    UserAdInteractionExt.Position.newBuilder()
        .setX(x)
        .setY(y)
        .build()

/**
 * Width goes to W and height to H. This is the same Size message that toProtoScreenSize fills, so
 * view and screen sizes share one proto shape.
 */
fun ViewSize.toProtoSize(): UserAdInteractionExt.Size =
    UserAdInteractionExt.Size.newBuilder()
        .setW(width)
        .setH(height)
        .build()

/**
 * Extension to map device screen metrics (already in dp) to proto.
 */
fun ScreenMetrics.toProtoScreenSize(): UserAdInteractionExt.Size =
    UserAdInteractionExt.Size.newBuilder()
        .setW(width)
        .setH(height)
        .build()
