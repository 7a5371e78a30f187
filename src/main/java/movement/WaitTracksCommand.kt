/*
 * Waits for the listed tracks to finish while updateUntil keeps the actor moving. With stopNow,
 * start fades the tracks out over mix; otherwise they are cleared once all are complete. With
 * wait-cycle on, track 0 stops looping once and must also complete.
 */
package movement

class WaitTracksCommand(private val tracks: Array<Int>, private val stopNow: Boolean): ScriptCommand() {
    constructor() : this(arrayOf(), false)

    private fun areTracksDone(): Boolean {
        var allComplete = true
        for (track in tracks) {
            val entry = script.spine.trackEntries()[track]
            if (entry != null) {
                // A track with no entry or no animation name does not hold the wait, so an empty
                // tracks array finishes at once unless wait-cycle holds it.
                if (!entry.isComplete() && entry.animationName != null) {
                    allComplete = false;
                    break;
                }
            }
        }
        if (isWaitCycle) {
            val t = script.spine.trackEntries()[0]
            if (t != null) {
                if (!loopStopped) {
                    loopStopped = true;
                    t.setLoop(false)
                    // Wraps elapsed time into the current pass, e.g. time 7.5 with duration 2
                    // becomes 1.5, so the clip ends at the end of this loop.
                    t.setTrackTime(t.getTrackTime() % t.getTrackDuration());
                }
                allComplete = allComplete && t.isComplete();
            }
        }
        if (allComplete && !stopNow) {
            for(track in tracks) {
                script.itemGroup().clearTrack(track);
            }
        }

        return allComplete;
    }

    override fun start() {
        if(stopNow) {
            for(track in tracks) {
                script.itemGroup().fadeOutTrack(track, mix)
            }
        }
    }

    override fun update(f: Float) {
        updateUntil(f) { areTracksDone() }
    }

    /**
     * also waits until track 0 has finished its current loop run
     */
    private var isWaitCycle = false;
    private var loopStopped = false;
    fun setWaitCycle(value: Boolean) {
        isWaitCycle = value;
    }

    override fun describe(): String {
        return "waitTracks([" + tracks.joinToString(",") + "], stopNow=" + stopNow + ", waitCycle=" + isWaitCycle + ", mix=" + mix + ")"
    }

    private var mix = 0.3f;
}
