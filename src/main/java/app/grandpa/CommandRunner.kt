package app.grandpa

import movement.ScriptCommand
import kotlin.reflect.KClass

/**
 * A script's commands: the current one and the queue after it. A command that completes starts the next at once.
 */
class CommandRunner(private val script: Script) {
    private val queue = ArrayList<ScriptCommand>()
    private var current: ScriptCommand? = null

    fun add(command: ScriptCommand) {
        queue.add(command)
    }

    fun insert(index: Int, commands: List<ScriptCommand>) {
        queue.addAll(index, commands)
    }

    fun current() = current

    fun currentCommandType(): KClass<*>? = current?.typeKey

    fun getCurrentCommandClass(): KClass<*>? = current?.let { it::class }

    /**
     * Drops the current command and starts the next.
     */
    fun skipCurrent() = next()

    fun removeAll() {
        queue.clear()
        current = null
    }

    /**
     * Drops the waiting commands that match.
     */
    fun removeAll(predicate: (ScriptCommand) -> Boolean) {
        queue.removeAll(predicate)
    }

    fun isIdle() = current == null && queue.isEmpty()

    fun next() {
        // Commands are taken from the front of the queue, so they run in the order they were
        // added. An empty queue leaves no current command.
        current = if (queue.isEmpty()) null else queue.removeAt(0)
        current?.let {
            // The script is set before onActionBegin and start run, so both of them see the
            // command's script.
            it.script = script
            script.onActionBegin(it)
            it.start()
        }
    }

    fun finishCurrent() {
        current?.complete()
    }

    fun update(delta: Float) {
        // An idle runner picks up a command added since the last tick, and that command gets its
        // first update on the same tick.
        if (current == null) next()
        current?.update(delta)
    }

    /**
     * This is the live list rather than a copy, so it changes as commands are added and run.
     */
    internal fun commands(): List<ScriptCommand> = queue
}

object CommandQueues {
    /**
     * The commands waiting after the current one.
     */
    fun getCommands(queue: CommandRunner): List<ScriptCommand> = queue.commands()
}
