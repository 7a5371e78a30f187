package app.grandpa

import app.scenes.GrandpaDigging
import app.scenes.GrandpaDogPlay
import app.scenes.GrandpaPursuitScene
import app.scenes.GrandpaSleddingScene
import app.scenes.GrandpaTestbedScene
import app.scenes.GrandpaWalkAroundScene
import app.scenes.SkiScene
import app.scenes.WoodcutterScene
import fl.SpineActor
import up.Mood
import xp.ActorScript
import yo.lib.mp.model.landscape.NativeLandscapeIds

/**
 * The village's scenes by id, each with the rule of when it may start: the landscapes, the location names (skins),
 * the temperature (first range; the second is the season's override), the days of the year, and whether it may start
 * while the village is busy, raining or snowy; grandpa's scenes also name their seasons and the least mood, and how
 * they are made.
 */
object SceneRegistry {
    /**
     * Used as min..max, so both ends are included.
     */
    class Range(val min: Float, val max: Float)

    /**
     * Defaults: the default landscape, any season and temperature, the whole year, allowed while
     * busy or snowing, not while raining, and a least mood of 0.
     */
    class Rule(
        val landscapeIds: Set<String> = setOf(NativeLandscapeIds.DEFAULT),
        val skins: Set<String> = emptySet(),
        val firstRange: Range = ANY,
        val secondRange: Range = ANY,
        val dayRange: IntRange = 1..366,
        val allowedWhileBusy: Boolean = true,
        val allowedWhileRaining: Boolean = false,
        val allowedWhileSnowing: Boolean = true,
        val seasons: Set<String> = emptySet(),
        val minMood: Float = 0f,
        val create: ((SpineActor, Mood) -> ActorScript)? = null,
    )

    /**
     * A range of -100 to 100 lets any temperature through.
     */
    private val ANY = Range(-100f, 100f)

    /**
     * allowedScenes checks only the landscape, seasons, firstRange, rain, snow and mood, and it
     * skips rules with no create. Calling startScene(id) on such an id throws at create!!.
     * grandpa_ski needs winter and -30 to 0 degrees, but where the temperature is unknown the
     * range is not checked.
     */
    val rules: Map<String, Rule> = mapOf(
        "grandpa_walk_around_house" to Rule(allowedWhileRaining = true, create = { actor, _ -> GrandpaWalkAroundScene(actor) }),
        "grandpa_testbed" to Rule(create = { actor, mood -> GrandpaTestbedScene.create(actor, mood) }),
        "grandpa_pig_sledding" to Rule(seasons = setOf("winter"), create = { actor, mood -> GrandpaSleddingScene.create(actor, mood) }),
        "grandpa_pig_pursuit" to Rule(seasons = setOf("spring", "summer", "autumn"), allowedWhileSnowing = false, minMood = 0.6f,
            create = { actor, _ -> GrandpaPursuitScene(actor) }),
        "grandpa_woodcutter" to Rule(seasons = setOf("spring", "summer", "autumn"), create = { actor, mood -> WoodcutterScene(actor, mood) }),
        "grandpa_digging" to Rule(seasons = setOf("spring", "summer", "autumn"), create = { actor, mood -> GrandpaDigging.create(actor, mood) }),
        "grandpa_dog_play" to Rule(seasons = setOf("spring", "summer", "autumn"), allowedWhileSnowing = false, create = { actor, mood -> GrandpaDogPlay(actor, mood, 0) }),
        "grandma_home_visit" to Rule(allowedWhileRaining = true),
        "grandma_milking" to Rule(),
        "grandma_chat" to Rule(allowedWhileBusy = false),
        "grandma_leave" to Rule(allowedWhileRaining = true),
        "grandpa_ski" to Rule(seasons = setOf("winter"), firstRange = Range(-30f, 0f), create = { actor, mood -> SkiScene(actor, mood) }),
    )
}
