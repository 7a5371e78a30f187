package app.grandpa

import android.content.Context
import fa.Direction
import fl.SpineActor
import jp.TargetScriptAnimal
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.float
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import movement.CommandRegistry
import movement.VisitCommand
import rc.Vec2
import rk.LandscapeView
import rs.lib.mp.spine.SpineData
import rs.lib.mp.spine.SpineObject
import yo.app.R

/**
 * The village landscape: its path, its actors (from res/raw/village.json, their skeletons from the Spine data) and
 * their scripts, which each frame ticks. An animal with nothing to do visits the village's targets in turn.
 */
class VillageLandscape(context: Context) : LandscapeView() {
    val waypoints: Waypoints
    val scripts = ArrayList<Script>()
    val targets: List<VisitTarget>
    val commands = CommandRegistry().apply {
        register(VisitCommand::class) { VisitCommand(it[0] as VisitTarget) }
    }
    private var nextTarget = 0

    init {
        val json = context.resources.openRawResource(R.raw.village).bufferedReader().use { Json.parseToJsonElement(it.readText()) } as JsonObject
        fun JsonArray.vec() = Vec2(this[0].jsonPrimitive.float, this[1].jsonPrimitive.float)
        waypoints = Waypoints((json["path"] as JsonArray).map { (it as JsonArray).vec() })
        targets = (json["targets"] as JsonArray).map { it as JsonObject }.map { t ->
            val name = t["name"]!!.jsonPrimitive.content
            val position = Vec2(t["x"]!!.jsonPrimitive.float, t["z"]!!.jsonPrimitive.float)
            val facing = t["facing"]!!.jsonPrimitive.int
            val facings = t["facings"] as? JsonArray
            if (facings == null) VisitTarget(name, position, facing)
            else TransitionVisitTarget(name, position, facing, facings.map { (it as JsonArray).let { f -> VisitTarget.Facing(f[0].jsonPrimitive.int, f[1].jsonPrimitive.int) } }, null)
        }
        for (a in (json["actors"] as JsonArray).map { it as JsonObject }) {
            val actor = SpineActor(SpineObject(SpineData.load(a["skeleton"]!!.jsonPrimitive.content)))
            actor.name = a["name"]!!.jsonPrimitive.content
            actor.setWorldPositionXZ(waypoints.getWaypoint(a["waypoint"]!!.jsonPrimitive.int).getPosition())
            actor.direction = Direction.RIGHT
            container.addChild(actor)
            addScript(TargetScriptAnimal(actor))
        }
    }

    fun addScript(script: Script) {
        script.setWaypoints(waypoints)
        script.setView(this)
        script.playAnimation(0, "idle", true)
        scripts.add(script)
    }

    override fun tick(delta: Float) {
        for (script in ArrayList(scripts)) {
            if (script is TargetScriptAnimal && script.commandRunner().isIdle() && targets.isNotEmpty()) {
                script.addCommand(commands.create(VisitCommand::class, targets[nextTarget++ % targets.size]))
            }
            script.update(delta)
        }
    }
}
