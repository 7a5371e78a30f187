package app.grandpa

import app.grandma.GrandmaActor
import aq.PigActor
import common.AppFlags
import events.EventListeners
import fl.SpineActor
import location.LocationInfos
import rs.lib.mp.sound.SoundPlayer
import rs.lib.mp.spine.SpineData
import rs.lib.mp.spine.SpineObject
import up.Mood
import weather.CurrentWeather
import weather.WeatherLoad
import xp.ActorScript
import yo.lib.mp.model.YoModel
import java.util.Calendar
import java.util.Optional
import jp.TargetScriptAnimal
import kotlin.random.Random

/**
 * The village's life: grandpa, his house and pig, the props and actors that GrandpaActors makes, and the scenes he
 * plays. Between scenes he rests at home; then the
 * scene registry's rules pick one by the selected location's season and weather and by his mood.
 */
class VillageLifePart(val villageLandscape: VillageLandscape) {
    /**
     * What the village is like now: its season, temperature and sky.
     */
    class Conditions(val seasonId: String, val temperature: Float?, sky: String) {
        /**
         * Sky words match in any case, and "showers" counts as rain.
         */
        val isRaining = sky.contains("rain", true) || sky.contains("shower", true)
        val hasSnow = sky.contains("snow", true)
        /**
         * Rain gives 0.2, a clear or sunny sky 0.8, anything else 0.5, and rain wins over sun.
         * With grandpa_pig_pursuit's minimum of 0.6, only a dry clear or sunny sky allows that
         * scene.
         */
        val mood = Mood(if (isRaining) 0.2f else if (sky.contains("clear", true) || sky.contains("sun", true)) 0.8f else 0.5f)
    }

    var random: Random = Random.Default
    val soundPlayer = SoundPlayer()
    val events = EventListeners.EventBus()

    /**
     * The village's animals that scenes play with.
     */
    class World(val dog: app.dog.DogScript)

    private var raining = false
    /**
     * Starts at zero, so the first tick looks at the weather.
     */
    private var weatherCheck = 0f
    @get:JvmName("containerValue")
    val container get() = villageLandscape.container
    @get:JvmName("pathHelperValue")
    val pathHelper = PathHelper(villageLandscape.waypoints)

    /**
     * The colour of the actors' shadows.
     */
    val hudColor = 0x000000
    private val actors = GrandpaActors(this)
    /**
     * The dog's script joins the landscape's list here so that the next line can find it; first
     * throws if it is missing.
     */
    private val dogActor = actors.createDogActor().also { villageLandscape.addScript(TargetScriptAnimal(it)) }
    val world = World(app.dog.DogScript(villageLandscape.scripts.first { it.actor === dogActor }, this))
    val frontAnimalIds get() = villageLandscape.frontAnimalIds
    val backAnimalIds get() = villageLandscape.backAnimalIds
    var isDisposed = false
    private var characterId: String? = null
    @get:JvmName("grandpaActorValue")
    val grandpaActor = actors.createGrandpaActor().apply {
        name = "grandpa"
        isVisible = false
    }
    val grandpa: SpineActor get() = grandpaActor
    private val house = actor("house").apply {
        // The house stands at the home waypoint.
        setWorldPositionXZ(pathHelper.getPoint(ActorScript.HOME_WAYPOINT).getPosition())
        isVisible = true
        spineObject.state.setAnimation(0, "idle", true)
    }
    val pigActor = PigActor(SpineObject(SpineData.load("pig"))).apply {
        name = "pig"
        village = villageLandscape
        isVisible = false
        container.addChild(this)
    }
    val milkBowl = MilkBowl()
    var snowEnabled = false
        private set
    @get:JvmName("cowActorValue")
    val cowActor = actors.createCowActor().apply {
        setWorldPositionXZ(pathHelper.getPoint(COW_WAYPOINT).getPosition())
        spineObject.state.setAnimation(0, "pasture/default_head_pinching_grass", true)
        isVisible = true
    }
    val grandma = actors.createGrandmaActor()
    /**
     * Made only on first use.
     */
    private val cat by lazy { actors.createCatActor() }
    private val horse by lazy { actors.createHorseActor() }
    private var treeActor: SpineActor? = null
    private var snowmanSpine: SpineObject? = null
    private val benchController = BenchController(this)
    private var grandmaStarted = false
    var scene: ActorScript? = null
        private set

    /**
     * True while the scene is one that the life picked by itself, not one that a track started.
     */
    private var scenePicked = false
    /**
     * Counts down in seconds, starting at FIRST_REST for the first scene.
     */
    private var restTime = FIRST_REST

    private fun actor(name: String) = SpineActor(SpineObject(SpineData.load(name))).apply {
        this.name = name
        village = villageLandscape
        isVisible = false
        container.addChild(this)
    }

    init {
        // treeActor stays null until the tree task's callback runs, and getTreeActor throws before
        // then.
        actors.loadTreeTask { treeActor = actors.spawnTree(it!!) }.start()
        actors.loadTreeAddTask { actors.spawnStormLeaf(it!!) }.start()
        actors.loadWellTask { actors.spawnWell(it!!) }.start()
        actors.loadWoodLogTask { actors.spawnStump(it!!) }.start()
        actors.loadSnowmanTask {
            snowmanSpine = it
            actors.spawnSnowman(it)
        }.start()
        actors.addMoodIndicatorListener()
    }

    fun getLandscape() = villageLandscape
    fun getPathHelper() = pathHelper
    fun getActorFactory() = actors
    fun getGrandpaActor() = grandpaActor
    fun getGrandmaActor() = grandma
    fun getDogActor() = dogActor
    fun getCatActor() = cat
    fun getCowActor() = cowActor
    fun getHorseActor() = horse
    fun getTreeActor() = treeActor!!
    fun getSnowmanSpine() = snowmanSpine
    fun getBenchController() = benchController
    fun getContainer() = container
    fun getHouseSpine() = house.spineObject

    fun setCharacterId(id: String) {
        characterId = id
    }

    fun conditions() = currentConditions()

    /**
     * Starts the scene (one at a time).
     */
    fun startScene(id: String): ActorScript = startScene(SceneRegistry.rules.getValue(id).create!!(grandpa, conditions().mood))

    fun startScene(next: ActorScript): ActorScript {
        // The old scene finishes before the new one starts, so only one runs at a time.
        scene?.finish()
        // A scene started from here is not held by shot mode; tick marks the ones it picks itself
        // after this call.
        scenePicked = false
        next.setWaypoints(villageLandscape.waypoints)
        next.setView(villageLandscape.getView())
        scene = next
        // Path and view are set before start.
        next.start()
        return next
    }


    /**
     * The ids of the scenes whose rules allow them now.
     */
    fun allowedScenes(conditions: Conditions): List<String> = SceneRegistry.rules.filter { (_, rule) ->
        rule.create != null && villageLandscape.id in rule.landscapeIds &&
            (rule.seasons.isEmpty() || conditions.seasonId in rule.seasons) &&
            (conditions.temperature == null || conditions.temperature in rule.firstRange.min..rule.firstRange.max) &&
            (rule.allowedWhileRaining || !conditions.isRaining) && (rule.allowedWhileSnowing || !conditions.hasSnow) &&
            conditions.mood.value >= rule.minMood
    }.keys.toList()

    fun tick(delta: Float) {
        soundPlayer.tick(delta)
        // A countdown in seconds. For example, with 0.016 s frames the weather is looked at about
        // every 62 frames.
        weatherCheck -= delta
        if (weatherCheck <= 0f) {
            weatherCheck = WEATHER_CHECK
            val wasRaining = raining
            val conditions = conditions()
            raining = conditions.isRaining
            // Snow shows all winter even under a dry sky, and in any season when it snows.
            snowEnabled = conditions.hasSnow || conditions.seasonId == "winter"
            villageLandscape.getView().session.apply {
                season.temperature = Optional.ofNullable(conditions.temperature)
                season.weather.precipitation.raining = raining
                season.weather.hasSnow = conditions.hasSnow
                // Empty where no location is selected or known.
                season.weather.location.name = YoModel.locationManager.findSelectedLocationId()?.let { LocationInfos.get(it)?.name } ?: ""
                clock.localTime = System.currentTimeMillis()
                landscapeInfo = villageLandscape.landscapeInfo
            }
            // Only the change from dry to rain fires the event, once per shower.
            if (raining && !wasRaining) events.dispatch(EventListeners.Event("rain"))
        }
        if (!grandmaStarted) {
            // Grandma starts on the first tick rather than in the constructor.
            grandmaStarted = true
            grandma.start()
        }
        val current = scene
        if (current != null) {
            // A staged shot holds grandpa: a scene that the life picked itself waits.
            if (AppFlags.shotMode && scenePicked) return
            current.update(delta)
            if (!current.isRunning) {
                scene = null
                // A finished scene leaves REST seconds at home before the next one.
                restTime = REST
            }
        } else {
            restTime -= delta
            // A staged shot holds grandpa where it put him: no scene starts by itself.
            if (restTime <= 0f && grandpaActor.isStarted && !AppFlags.shotMode) {
                val allowed = allowedScenes(conditions())
                // With nothing allowed, the rest starts over. Otherwise a random allowed scene
                // starts and is marked as picked.
                if (allowed.isEmpty()) restTime = REST else startScene(allowed[random.nextInt(allowed.size)]).also { scenePicked = true }
            }
        }
    }

    companion object {
        /**
         * The village's conditions now: the selected location's season (its own, or the month's), temperature and sky.
         */
        fun currentConditions(): Conditions {
            val locationId = YoModel.locationManager.findSelectedLocationId()
            val weather = CurrentWeather(locationId).apply { json = locationId?.let { WeatherLoad.load(it, "current") } }
            // Calendar.MONTH counts from 0 for January, so the list below runs January to
            // December.
            val month = Calendar.getInstance().get(Calendar.MONTH)
            val season = locationId?.let { LocationInfos.get(it)?.seasonId }
                ?: listOf("winter", "winter", "spring", "spring", "spring", "summer", "summer", "summer", "autumn", "autumn", "autumn", "winter")[month]
            // A missing sky counts as neither rain nor clear, which gives a mood of 0.5.
            return Conditions(season, weather.temperature, weather.sky ?: "")
        }

        /**
         * Seconds at home before the first scene, and between scenes.
         */
        const val FIRST_REST = 2f
        const val REST = 10f

        /**
         * Seconds between looks at the weather; rain that begins is the "rain" event.
         */
        const val WEATHER_CHECK = 1f

        /**
         * The path point where the cow grazes.
         */
        const val COW_WAYPOINT = 16
    }
}
