package movement

class BarrierCommand(): ScriptCommand() {
    private val description = "Barrier"
    override fun start() {
    }

    // Waits until every script of the group stands at a barrier, then releases the others
    override fun update(f: Float) {
        for(s in script.groupScripts()) {
            if(s.commandRunner().currentCommandType() != BarrierCommand::class) {
                return;
            }
        }

        for(s in script.groupScripts()) {
            run {
                // Skips itself here; this script finishes through complete() below instead.
                if (s == script) return@run;
                s.commandRunner().finishCurrent();
            }
        }
        complete();
    }

    override fun describe() = description
}
