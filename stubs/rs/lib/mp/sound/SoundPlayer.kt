// Stand-in for the landscape's sound player, which is not rebuilt: it plays nothing and records the sounds it is asked
// to play, a delayed one once its time has come.
package rs.lib.mp.sound

class SoundPlayer {
    val played = ArrayList<String>()
    private val pending = ArrayList<Pair<Float, String>>()

    fun play(name: String) {
        played.add(name)
    }

    fun createSound(name: String) = name

    fun playDelayed(delayMs: Long, name: String) {
        pending.add(Pair(delayMs / 1000f, name))
    }

    fun tick(delta: Float) {
        val due = pending.map { Pair(it.first - delta, it.second) }
        pending.clear()
        due.forEach { if (it.first <= 0f) played.add(it.second) else pending.add(it) }
    }
}
