package movement

/**
 * Clears the actor's clips and stops it.
 */
class ResetCommand : ScriptCommand() {
    /**
     * Finishes at once; nothing waits for the clips.
     */
    override fun start() {
        for (track in script.spine.tracks()) script.itemGroup().clearTrack(track)
        script.mover().velocity().data.fill(0f)
        complete()
    }

    override fun describe() = "reset"
}
