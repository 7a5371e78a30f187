/*
 * Builds a movement-engine script on the actor, wired to the village's waypoints and view, and
 * advances it in onUpdate scaled by timeScale. After each step, every pair in pendingTracks has
 * its second entry set to its first entry's track time, which keeps two clips in step. The open
 * methods give subclasses default clip names, speeds and mixes.
 */
package xp

import app.grandpa.SpineHost
import app.grandpa.TrackListenerBase
import app.grandpa.VillageLandscape
import fl.SpineActor
import rs.lib.mp.spine.SpineTrackEntry
import tc.Script

/**
 * A script of a village character that moves it: its steps are the movement engine's commands on the actor.
 */
abstract class SpineScript(val id: String, val actor: SpineActor, private val speedIndex: Int) : Script(), SpineHost {
    open val trackListener = TrackListenerBase(this)
    var timeScale = 1f
    val pendingTracks = ArrayList<Pair<SpineTrackEntry, SpineTrackEntry>>()
    var isFlipped = false
    private var track = 0
    /**
     * Requires actor.village to be a VillageLandscape, since the cast throws otherwise.
     */
    protected val commands = app.grandpa.Script(actor).apply {
        val village = actor.village as VillageLandscape
        setWaypoints(village.waypoints)
        setView(village.getView())
    }

    override fun getActorSpine() = actor.spineObject

    fun playTrack(index: Int) {
        track = index
    }

    open fun playHomeTransition(leaveHome: Boolean) {}
    open fun getLeaveAnimations(leaveHome: Boolean) = Pair("home_out", "open_home_out")
    open fun getEnterAnimations(index: Int = 0) = Pair("home_in", "open_home_in")
    open fun getWalkSpeed() = 1f
    open fun getRotationAnim(walkAnim: String, rotateUp: Boolean): String? = "rotation/0"
    open fun getMixDuration(cur: String, next: String) = actor.spineObject.defaultMix
    open fun getWalkStartSpeed(trackIndex: Int, name: String) = 1f

    override fun onUpdate(delta: Float) {
        commands.update(delta * timeScale)
        // Runs after commands.update, so the followers copy the track times that were just
        // advanced.
        for ((first, second) in pendingTracks) second.setTrackTime(first.getTrackTime())
    }
}
