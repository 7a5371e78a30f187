/*
 * Sets up the village scene for a fixed shot or for a seasonal track, starting from the actors and
 * landscape that VillageLifePart holds. applyShot builds a still picture: it places each actor at
 * a PathHelper point plus an offset, starts an animation, stops it and sets its track time so the
 * pose holds on one frame. applyTrack starts moving scripts for each actor and then sets up the
 * falling leaves. Almost every per-actor step is passed to that actor's onSpineSet callback rather
 * than run at once, because it needs the actor's spine. The methods keep no state of their own
 * apart from life.
 */
package app.grandpa

import fa.Direction
import fl.SpineActor
import cat.CatSitScript
import cat.CatWalkScript
import character.ActorSlots
import color.ColorTransformUtil
import cow.CowGrazeScript
import dog.DogHideScript
import dog.DogRunScript
import dog.DogWaitScript
import rc.Vec2
import grandma.GrandmaMilkScript
import grandma.GrandmaWanderScript
import grandpa.GrandpaFishScript
import grandpa.GrandpaJumpScript
import grandpa.GrandpaSeasonScript
import app.scenes.SkiScene
import horse.HorseWalkScript
import rs.core.task.DelayTask
import common.AppFlags

class VillageShotController(private val life: VillageLifePart) {

    /**
     * Registered on the cow's spine callback, but it then waits on the grandma's own spine
     * callback and starts the milk script on the grandma.
     */
    private fun addMilkAction(controller: VillageShotController, actor: SpineActor) {
        controller.life.getGrandmaActor().onSpineSet {
            addInstantMilkAction(controller, it)
        }
    }

    private fun addInstantMilkAction(controller: VillageShotController, actor: SpineActor) {
        val script = GrandmaMilkScript(controller.life.getGrandmaActor(), 3u)
        script.setMilkType("instant_milk")
        controller.life.getGrandmaActor().startGrandmaScript(script)
    }

    private fun addWalkAction(controller: VillageShotController, actor: SpineActor) {
        controller.life.getCatActor().startCatScript(CatWalkScript(actor))
    }

    private fun addRunningAction(controller: VillageShotController, actor: SpineActor) {
        controller.life.getDogActor().startDogScript(DogRunScript(controller.life.getDogActor()))
    }

    /**
     * The cast throws ClassCastException if the landscape held by life is not a VillageLandscape.
     */
    fun getLandscape(): VillageLandscape {
        return life.getLandscape() as VillageLandscape
    }

    fun getPositions(): PathHelper {
        return this.life.getPathHelper()
    }

    private fun applyNewYearScene() {
        AppFlags.shotMode = true

        // Throws IllegalStateException if there is no snowman spine; a snowman that is not yet
        // attached to an actor is spawned next.
        val snowman = checkNotNull(life.getSnowmanSpine())
        if (snowman.parent == null) life.getActorFactory().spawnSnowman(life.getSnowmanSpine())
        val moment = getLandscape().getContext().model.moment
        moment.setDayPart(0.25)
        getLandscape().getContext().ambient.setColor(7109002)
        val sky = getLandscape().getView().getSky()
        // The sun sits at 68% of the sky width and 100 scaled units below the sky's height, so
        // with a scale of 2 and a height of 800 it lands at y = 600.
        sky.sunPosition = Vec2(0.68f * sky.getWidth(), sky.getHeight() - 100 * getLandscape().getView().getScale())
        sky.sunRadius = 60.0f
        // The sun is recomputed from the new position and radius before the sky is invalidated, so
        // the redraw picks up both.
        sky.updateSun()
        sky.invalidate()
        this.life.getTreeActor().setVisible(false)
        snowman.setPlaying(false)
        // Relies on the spawn above having made the snowman's parent a SpineActor, and throws if
        // the parent is still null.
        val snowmanActor = checkNotNull(snowman.parent as SpineActor?)
        snowmanActor.setDirection(Direction.LEFT)
        snowmanActor.setX(snowmanActor.getX() + 40.0f)
        snowmanActor.setY(snowmanActor.getY() + 0.0f)
        snowmanActor.setControlled(false)
        val snowmanCt = snowman.requestColorTransform()

        ColorTransformUtil.setColor(snowmanCt, 0x8085A3, 1f)
        snowman.setColorTransform(snowmanCt)

        val treePart = getLandscape().getTreePart()
        // Limits the tree part to x from 550 to 690.
        treePart.setMinX(200 + 350f)
        treePart.setMaxX(200 + 490f)
        val garland = getLandscape().getGarland()
        // Switch every bulb off, then light only the chosen ones
        for (bulb in garland.getBulbs()) {
            val light = bulb.light
            light.isManual = true
            light.setOn(false)
        }
        // Indexes 0, 2 and 3 directly, so the garland needs at least four bulbs; these lights stay
        // on because the loop above made every bulb manual.
        val lightBulb0 = garland.getBulbs()[0].light
        lightBulb0.setOn(true)
        val lightBulb2 = garland.getBulbs()[2].light
        lightBulb2.setOn(true)
        val lightBulb3 = garland.getBulbs()[3].light
        lightBulb3.setOn(true)
        getLandscape().getFireplace().setIntensity(60f)

        // Copies the point's position so the 50-unit shift in z does not change the shared path
        // point.
        val point = getPositions().getPoint(0)
        val position = Vec2(point.getPosition())
        position.values()[0] += 0f
        position.values()[1] += 50f

        // The grandpa and grandma share this tint, and the cat reuses the dog's tint below.
        val color = 0xB0B0B0

        this.life.getGrandpaActor().onSpineSet { setupWinterGrandpa(position, color, it) }
        this.life.getGrandmaActor().onSpineSet { setupWinterGrandma(position, color, it) }

        val dogColor = 0xA9A48F
        life.getDogActor().onSpineSet { setupHowlingDog(this, dogColor, it) }
        life.getCatActor().onSpineSet { setupSittingCatLick(this, dogColor, it) }
    }

    private fun setupWinterGrandpa(position: Vec2, color: Int, it: SpineActor) {
        val grandpaSpineObject = it.getSpine()
        val slots = ActorSlots.getTintSlots()

        // Reset the tint of these slots to identity
        for (slot in slots) {

            grandpaSpineObject.setSlotColorTransform(slot, floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f))
        }
        it.getSpine().getSkeleton().setSkin("winter2")

        val skeleton = grandpaSpineObject.getSkeleton()
        // Resets the skeleton after the skin change so the frozen frame starts from the winter
        // skin's setup pose.
        skeleton.setToSetupPose()
        // The grandpa stands 80 units left of the grandma, who takes the same shifted point
        // unchanged.
        it.setWorldX(position.values()[0] - 80)
        it.setWorldZ(position.values()[1])
        it.setDirection(Direction.LEFT)
        val confused = grandpaSpineObject.setAnimation(0, "patty_cake/confused", false)
        confused.stop()
        // Holds the pose at 124 / 30 ≈ 4.13 seconds into the animation, the same time the grandma
        // uses.
        confused.setTrackTime(124 / 30f)
        val grandpaCt = grandpaSpineObject.requestColorTransform()
        ColorTransformUtil.setColor(grandpaCt, color, 1F)
        grandpaSpineObject.setColorTransform(grandpaCt)
    }

    private fun setupWinterGrandma(position: Vec2, color: Int, it: SpineActor) {
        it.getSpine().getSkeleton().setSkin("winter")
        it.setWorldX(position.values()[0])
        it.setWorldZ(position.values()[1])
        it.setDirection(Direction.RIGHT)
        val grandmaSpineObject = it.getSpine()
        val confused = grandmaSpineObject.setAnimation(0, "patty_cake/confused", false)
        confused.stop()
        confused.setTrackTime(124 / 30f)
        val grandmaCt = grandmaSpineObject.requestColorTransform()
        ColorTransformUtil.setColor(grandmaCt, color, 1F)
        grandmaSpineObject.setColorTransform(grandmaCt)
    }

    private fun setupHowlingDog(controller: VillageShotController, dogColor: Int, it: SpineActor) {
        // The dog is placed from point 13 with offsets of −90 in x and −540 in z, independent of
        // the shifted point the couple uses.
        val point = controller.getPositions().getPoint(13)
        val position = point.getPosition()

        it.setWorldX(position.values()[0] - 90)
        it.setWorldZ(position.values()[1] - 540)
        it.setVisible(true)
        it.setDirection(Direction.RIGHT)
        val dogSpineObject = it.getSpine()
        val howl = dogSpineObject.setAnimation(0, "idle/howls", false)
        howl.stop()
        // Holds the howl at 56 / 30 ≈ 1.87 seconds.
        howl.setTrackTime(56 / 30f)
        val dogCt = dogSpineObject.requestColorTransform()
        ColorTransformUtil.setColor(dogCt, dogColor, 1F)
        dogSpineObject.setColorTransform(dogCt)
    }

    private fun setupSittingCatLick(controller: VillageShotController, dogColor: Int, it: SpineActor) {
        val point = controller.getPositions().getPoint(0)
        val position = point.getPosition()

        // The cat sits 140 units left of point 0 and 50 units further in z, at the same z as the
        // couple.
        it.setWorldX(position.values()[0] - 140)
        it.setWorldZ(position.values()[1] + 50)
        it.setDirection(Direction.LEFT)
        val sitSpineObject = it.getSpine()
        val sitLickFront = sitSpineObject.setAnimation(0, "sit/sit_lick_front_start", false)
        sitLickFront.stop()
        sitLickFront.setTrackTime(0 / 30f)
        val sitCt = sitSpineObject.requestColorTransform()
        ColorTransformUtil.setColor(sitCt, dogColor, 1F)
        sitSpineObject.setColorTransform(sitCt)
    }

    /**
     * Any other shot id does nothing.
     */
    fun applyShot(shotId: String) {
        if (shotId == "village_summer") {
            this.applySummerScene()
        } else if (shotId == "village_new_year") {
            this.applyNewYearScene()
        }
    }

    /**
     * An unknown track id starts no scripts, but the leaf settings below still run and leave the
     * leaves not falling.
     */
    fun applyTrack(trackId: String) {
        if (trackId == "winter") {
            applyWinterTrack()
        } else if (trackId == "summer") {
            applySummerTrack()
        } else if (trackId == "autumn") {
            applyAutumnTrack()
        }

        // These settings run for every track, so a later call overwrites the density, range and
        // speed of any earlier one.
        val leaves = getLandscape().getWeatherPart().getTreesPart().getLeaves()
        leaves.setFalling(trackId == "autumn")
        leaves.setDensity(0.16f)
        leaves.setRange(250f)
        leaves.setSpeed(0.5f)

    }

    private fun applySummerScene() {
        this.life.getGrandpaActor().onSpineSet { setupBenchSleeping(this, it) }
        this.life.getGrandmaActor().onSpineSet { setupBenchIdle(this, it) }
        this.life.getDogActor().onSpineSet { setupLyingDown(this, it) }
        this.life.getCatActor().onSpineSet { setupTreeIdle(this, it) }
        this.life.getCowActor().onSpineSet { setupGrazingCow(this, it) }
    }

    private fun setupBenchSleeping(controller: VillageShotController, it: SpineActor) {
        val point = controller.getPositions().getPoint(34)
        val position = point.getPosition()
        // Each actor gets its own seat offset from the bench controller, so the grandpa and
        // grandma can share point 34 and still sit apart.
        val sleepOffset = controller.life.getBenchController().getSeatOffsetX(it)
        it.setWorldX(position.values()[0] + sleepOffset)
        it.setWorldZ(position.values()[1] + 65)
        it.setVisible(true)
        it.setDirection(Direction.RIGHT)
        // Freezes the sleep-start animation at 60 / 30 = 2 seconds; the grandma's idle below holds
        // its first frame.
        val sleep = it.getSpine().setAnimation(0, "bench/bench_sleep_start", false)
        sleep.stop()
        sleep.setTrackTime(60 / 30f)
    }

    private fun setupBenchIdle(controller: VillageShotController, it: SpineActor) {
        val point = controller.getPositions().getPoint(34)
        val position = point.getPosition()
        val sleepOffset = controller.life.getBenchController().getSeatOffsetX(it)
        it.setWorldX(position.values()[0] + sleepOffset)
        it.setWorldZ(position.values()[1] + 65)
        it.setVisible(true)
        it.setDirection(Direction.RIGHT)
        val idle = it.getSpine().setAnimation(0, "bench/idle", false)
        idle.stop()
        idle.setTrackTime(0 / 30f)
    }

    private fun setupLyingDown(controller: VillageShotController, it: SpineActor) {
        val point = controller.getPositions().getPoint(5)
        val position = point.getPosition()

        it.setWorldX(position.values()[0] + 180)
        it.setWorldZ(position.values()[1])
        it.setVisible(true)
        it.setDirection(Direction.RIGHT)
        val dogSpineObject = it.getSpine()
        val lie = dogSpineObject.setAnimation(0, "idle/lie_default", false)
        lie.stop()
        lie.setTrackTime(0 / 30f)
    }

    private fun setupTreeIdle(controller: VillageShotController, it: SpineActor) {
        val point = controller.getPositions().getPoint(8)
        val position = point.getPosition()

        // The cat takes point 8's position exactly, with no offset.
        it.setWorldPositionXZ(position)
        it.setVisible(true)
        it.setDirection(Direction.LEFT)
        val catSpineObject = it.getSpine()
        val idle = catSpineObject.setAnimation(0, "idle/tree_idle", false)
        idle.stop()
        idle.setTrackTime(0 / 30f)
    }

    private fun setupGrazingCow(controller: VillageShotController, it: SpineActor) {
        val position = controller.getPositions().getPoint(42)
        val worldPosition = position.getPosition()

        it.setWorldX(worldPosition.values()[0] + 150)
        it.setWorldZ(worldPosition.values()[1])
        it.setVisible(true)
        it.setDirection(Direction.RIGHT)

        val spine = it.getSpine()
        val ct = spine.requestColorTransform()
        // The cow is lit by the view's light for its distance in metres rather than given a fixed
        // tint, and the transform is then applied to the spine.
        controller.getLandscape().getView().getLight().applyLight(ct, it.getDistanceMeters(), "ground")
        spine.applyColorTransform()

        val graze = spine.setAnimation(0, "pasture/default_head_pinching_grass", false)
        graze.stop()
        graze.setTrackTime(0 / 30f)
    }

    private fun applySummerTrack() {
        this.life.getGrandpaActor().onSpineSet { addFlowersAction(this, it) }
        this.life.getGrandmaActor().onSpineSet { addWanderAction(this, it) }
        this.life.getDogActor().onSpineSet { addHideAction(this, it) }
        this.life.getCowActor().onSpineSet { addFarGrazeAction(this, it) }
    }

    private fun addFlowersAction(controller: VillageShotController, it: SpineActor) {
        // The skin is set before the fishing script starts.
        controller.life.getGrandpaActor().setSkinName("naked_flowers")
        val script = GrandpaFishScript(controller.life.getGrandpaActor(), 1)
        script.setFishType("goldenFish")
        controller.life.getGrandpaActor().startGrandpaScript(script)
    }

    private fun addWanderAction(controller: VillageShotController, it: SpineActor) {
        val wanderScript = GrandmaWanderScript(controller.life.getGrandmaActor())
        controller.life.getGrandmaActor().startGrandmaScript(wanderScript)
    }

    private fun addHideAction(controller: VillageShotController, it: SpineActor) {
        val point = controller.life.getPathHelper().getPoint(18)
        val position = point.getPosition()
        // The dog is moved to 180 units left of and 10 units in front of point 18 before the hide
        // script starts.
        it.setWorldX(position.values()[0] - 180)
        it.setWorldZ(position.values()[1] - 10)
        it.setVisible(true)
        it.setDirection(Direction.LEFT)
        val script = DogHideScript(controller.life.getDogActor())
        controller.life.getDogActor().startDogScript(script)
    }

    private fun addFarGrazeAction(controller: VillageShotController, it: SpineActor) {
        val action = CowGrazeScript(controller.life.getCowActor(), 0)
        action.setGrazeType("far_graze")
        controller.life.getCowActor().startCowScript(action)
    }

    private fun applyWinterTrack() {
        this.life.getGrandpaActor().onSpineSet { addRunThroughAction(this, it) }
        this.life.getGrandmaActor().onSpineSet { addRandomScriptAction(this, it) }
        this.life.getDogActor().onSpineSet { addWaitAction(this, it) }
        this.life.getCatActor().onSpineSet { addSitAction(this, it) }
        this.life.getHorseActor().onSpineSet { addFarWalkAction(this, it) }
    }

    private fun addRunThroughAction(controller: VillageShotController, actor: SpineActor) {
        // The ski script starts on the grandpa last, after the delay task below has already begun
        // counting.
        val skiAction = SkiScene(actor, controller.life.getGrandpaActor().getMood(), 1)
        skiAction.setMode("run_through")

        // Start the jump once the run has gone on for 2.7 seconds
        val task = DelayTask(2700)
        task.setOnFinishCallbackFun {
            val jumpAction = GrandpaJumpScript(actor, controller.life.getGrandpaActor().getMood(), 1)
            jumpAction.setJumpType("jump")
            controller.life.getGrandpaActor().startGrandpaScript(jumpAction)
        }
        // The task starts before the ski script, so the 2.7 seconds are counted from this callback
        // rather than from the ski start.
        task.start()
        controller.life.getGrandpaActor().startGrandpaScript(skiAction)
    }

    private fun addRandomScriptAction(controller: VillageShotController, it: SpineActor) {
        val count = 3u
        controller.life.getGrandmaActor().startRandomScript(count)
    }

    private fun addWaitAction(controller: VillageShotController, it: SpineActor) {
        val script = DogWaitScript(controller.life.getDogActor(), 0L)
        controller.life.getDogActor().startDogScript(script)
    }

    private fun addSitAction(controller: VillageShotController, it: SpineActor) {
        val sit = CatSitScript(it)
        controller.life.getCatActor().startCatScript(sit)
    }

    private fun addFarWalkAction(controller: VillageShotController, it: SpineActor) {
        val horseWalkAction = HorseWalkScript(controller.life.getHorseActor(), 6)
        horseWalkAction.setWalkType("far_walk")
        controller.life.getHorseActor().startHorseScript(horseWalkAction)
    }

    private fun applyAutumnTrack() {
        this.life.getGrandpaActor().onSpineSet { addAutumnAction(this, it) }
        // The cow's callback leads to the milk action, which in turn waits for the grandma's
        // spine.
        this.life.getCowActor().onSpineSet { addMilkAction(this, it) }
        this.life.getCatActor().onSpineSet { addWalkAction(this, it) }
        this.life.getDogActor().onSpineSet { addRunningAction(this, it) }
    }

    private fun addAutumnAction(controller: VillageShotController, it: SpineActor) {
        val mood = controller.life.getGrandpaActor().getMood()
        val action = GrandpaSeasonScript(controller.life.getGrandpaActor(), 1, mood, 1)
        action.setSeason("autumn")
        controller.life.getGrandpaActor().startGrandpaScript(action)
    }

}
