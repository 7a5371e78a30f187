package grandpa

import app.scenes.GrandpaScene
import fl.SpineActor
import movement.AnimationCommand
import up.Mood

/**
 * Grandpa comes out (the home-out variant given) to the season's work (its clip), then goes home.
 */
class GrandpaSeasonScript(actor: SpineActor, variant: Int, mood: Mood, type: Int) : GrandpaScene("grandpa_season", actor, type) {
    private var season = "summer"

    init {
        // This is set while the script is built, so the home-out variant is in place before
        // doStart calls startFromHouse.
        setVariant(variant)
    }

    fun setSeason(season: String) {
        this.season = season
    }

    override fun doStart() {
        startFromHouse()
        addCommand(AnimationCommand("season/$season"))
    }
}
