package app.grandpa

import android.content.Context
import app.scene.CafeScene
import app.scene.HouseScene1
import app.scene.HouseScene4
import app.scene.ShopScene
import common.AppFlags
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
import rs.lib.mp.pixi.RsMotionEvent
import xp.VillageActor
import kotlin.math.abs
import rk.Landscape
import rk.LandscapeContext
import rk.LandscapeView
import yo.app.R
import yo.lib.mp.model.landscape.NativeLandscapeIds

/**
 * The village landscape: its path (from res/raw/village.json), the scripts of its animals and its life (grandpa's
 * scenes, and the props and actors that GrandpaActors makes), which each frame ticks; its scenery (the hills and the decor groups
 * around the cafe, the houses and the shop) stands where the data file places it. An animal with nothing to do visits the
 * village's targets in turn.
 */
class VillageLandscape(androidContext: Context) : Landscape(NativeLandscapeIds.DEFAULT) {
    private val view = LandscapeView(this)

    /**
     * The village's skeletons load through its view, from its folder's zip (the renderer's asset store holds none
     * here).
     */
    val assetLoader get() = view
    val renderer get() = view.getRenderer()
    val assetStore: Any? = null
    val directory = "landscape/village"
    var isTraceEnabled = false
    @get:JvmName("contextValue")
    val context = LandscapeContext { VillageLifePart.currentConditions().seasonId }
    private val treePart = rk.TreePart()

    /**
     * The garland on grandpa's house, of four bulbs.
     */
    private val garland = rk.Garland(4)
    private val fireplace = rk.Fireplace()
    private val weatherPart = rk.WeatherPart()
    val settings = VillageSettings()
    val landscapeInfo = rk.LandscapeInfo(id)
    val waypoints: Waypoints
    val frontAnimalIds: List<Int>
    val backAnimalIds: List<Int>
    private val lifePart: VillageLifePart
    val scripts = ArrayList<Script>()
    val targets: List<VisitTarget>
    val commands = CommandRegistry().apply {
        register(VisitCommand::class) { VisitCommand(it[0] as VisitTarget) }
    }
    /**
     * An index into targets, taken modulo their count. It is shared by every animal, so they take
     * the targets in turn.
     */
    private var nextTarget = 0

    init {
        // A missing key or a wrong type throws here, so a bad data file stops the landscape from
        // being made.
        val json = androidContext.resources.openRawResource(R.raw.village).bufferedReader().use { Json.parseToJsonElement(it.readText()) } as JsonObject
        fun JsonArray.vec() = Vec2(this[0].jsonPrimitive.float, this[1].jsonPrimitive.float)
        // The path holds [x, depth] pairs, and their order gives the waypoint numbers.
        waypoints = Waypoints((json["path"] as JsonArray).map { (it as JsonArray).vec() })
        frontAnimalIds = (json["frontAnimalIds"] as JsonArray).map { it.jsonPrimitive.int }
        backAnimalIds = (json["backAnimalIds"] as JsonArray).map { it.jsonPrimitive.int }
        targets = (json["targets"] as JsonArray).map { it as JsonObject }.map { t ->
            val name = t["name"]!!.jsonPrimitive.content
            // z is the depth, kept in the Vec2's y.
            val position = Vec2(t["x"]!!.jsonPrimitive.float, t["z"]!!.jsonPrimitive.float)
            val facing = t["facing"]!!.jsonPrimitive.int
            val facings = t["facings"] as? JsonArray
            // Without facings this is a plain target. With facings, each entry is [direction,
            // from], where a from of 0 matches any arrival.
            if (facings == null) VisitTarget(name, position, facing)
            else TransitionVisitTarget(name, position, facing, facings.map { (it as JsonArray).let { f -> VisitTarget.Facing(f[0].jsonPrimitive.int, f[1].jsonPrimitive.int) } }, null)
        }
        for (d in (json["decor"] as JsonArray).map { it as JsonArray }) {
            // An unknown decor name fails the whole load.
            val group = when (val name = d[0].jsonPrimitive.content) {
                "hills" -> HillsLandscape()
                "cafe" -> CafeScene()
                "house1" -> HouseScene1()
                "house4" -> HouseScene4()
                "shop" -> ShopScene()
                else -> throw IllegalArgumentException("No decor \"$name\"")
            }
            group.name = d[0].jsonPrimitive.content
            group.x = d[1].jsonPrimitive.float
            // All decor groups share one row depth; only x comes from the file.
            group.y = DECOR_DISTANCE
            container.addChild(group)
        }
        // This comes last because VillageLifePart reads the waypoints, the animal ids and the
        // scripts, and adds its own scripts and actors here.
        lifePart = VillageLifePart(this)
    }

    var isDisposed = false
    fun getView() = view
    fun getContext() = context
    fun getTreePart() = treePart
    fun getGarland() = garland
    fun getFireplace() = fireplace
    fun getWeatherPart() = weatherPart
    fun getContainer() = container
    fun getRoutes() = lifePart.pathHelper

    /**
     * The path's nodes from left to right, through the house.
     */
    fun getDefaultNodes() = frontAnimalIds
    fun getLifePart() = lifePart

    fun addScript(script: Script) {
        // The path and view are set before the script's first tick.
        script.setWaypoints(waypoints)
        script.setView(view)
        script.playAnimation(0, "idle", true)
        scripts.add(script)
    }

    override fun tick(delta: Float) {
        // Loops over a copy, so scripts added during the tick wait for the next one and do not
        // disturb the loop.
        for (script in ArrayList(scripts)) {
            // A staged shot holds the animals where it put them.
            if (AppFlags.shotMode) continue
            // While the dog has a current game, that game ticks in place of the dog's visit
            // script.
            val game = lifePart.world.dog.currentScript?.takeIf { script === lifePart.world.dog.visits }
            if (game != null) {
                game.update(delta)
                continue
            }
            if (onOwnScript(script.actor)) continue
            if (script is TargetScriptAnimal && script.commandRunner().isIdle() && targets.isNotEmpty()) {
                // Only an idle animal gets a new visit, and the counter moves on for the next one.
                script.addCommand(commands.create(VisitCommand::class, targets[nextTarget++ % targets.size]))
            }
            script.update(delta)
        }
        // Life ticks after the animals' scripts.
        lifePart.tick(delta)
        // An actor that a script or the scene already drives is left out below, so it does not
        // update twice in one frame. An animal on its own script is not in driven, so it ticks
        // below through VillageActor.tick.
        val driven = scripts.map { it.actor }.filter { !onOwnScript(it) } + listOfNotNull(lifePart.scene?.actor)
        // Skeletons that are not ready yet are skipped.
        for (actor in container.children.filterIsInstance<SpineActor>().filter { it !in driven && it.isReady }) {
            if (actor is VillageActor) actor.tick(delta) else actor.spineObject.update(delta)
        }
    }

    /**
     * An animal on a script of its own (a shot's) leaves its visits until that ends.
     */
    private fun onOwnScript(actor: SpineActor) = (actor as? VillageActor)?.getScript()?.isActive == true

    /**
     * Hands the tap to the visible village actor nearest to it, within its reach.
     */
    override fun onTouch(event: RsMotionEvent) {
        // Only actors within TAP_REACH of the tap in both x and y qualify, and the smallest sum of
        // x and y distances wins. With no such actor, the tap goes nowhere.
        container.children.filterIsInstance<VillageActor>().filter { it.isVisible && abs(it.x - event.x) < TAP_REACH && abs(it.y - event.y) < TAP_REACH }
            .minByOrNull { abs(it.x - event.x) + abs(it.y - event.y) }?.onTap?.dispatch(event)
    }

    override fun describe() = lifePart.scene?.let { "scene ${it.id}" } ?: "grandpa at home"

    companion object {
        /**
         * The depth of the decor groups' row.
         */
        const val DECOR_DISTANCE = 245f

        /**
         * The largest distance from the tap in x and in y.
         */
        const val TAP_REACH = 40f
    }
}
