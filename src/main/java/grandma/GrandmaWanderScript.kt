/*
 * Plays Grandma's default walk clip, passing a repeat count of zero to ClipScript.
 */
package grandma

import app.grandma.GrandmaActor
import tc.ClipScript

/**
 * Grandma wanders on.
 */
class GrandmaWanderScript(actor: GrandmaActor) : ClipScript(actor, 0) {
    override fun clip() = "walk/default"
}
