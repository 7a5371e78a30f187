/*
 * Runs a village grandma Spine actor: it sets up her skeleton, scale and skin, then keeps her in
 * an endless cycle of scripts. When a script ends without being canceled, scriptEndListener starts
 * an idle script with a random delay. When that idle ends, idleEndListener calls interactWithMilk,
 * which picks a milk bowl visit, a rule-approved random visit or another idle. Milk bowl and cow
 * milking timing is read from and written to timestamps in landscapeInfo. Tapping her cycles
 * through her skins, but only when snow is enabled on the village life part.
 */
package app.grandma

import app.grandpa.SceneRegistry
import app.grandpa.VillageLandscape
import app.grandpa.VillageSettings
import config.BuildFlags
import platform.Platform
import qa.TimeUtil
import rc.MathUtil
import rc.Vec2
import rk.LandscapeView
import rs.core.event.EventListener
import rs.lib.mp.pixi.RsMotionEvent
import tc.IdleScript
import tc.Script
import up.Mood
import xp.VillageActor
import kotlin.random.Random
import kotlin.random.nextInt

class GrandmaActor(private val view: LandscapeView) : VillageActor(view) {
    /**
     * Position in getSkinNames of the skin chosen by tapping; it starts at 0, so the first tap
     * moves to index 1.
     */
    private var skinIndex = 0
    private val landscape = view.landscape as VillageLandscape
    /**
     * Lazy, so the life part is looked up on first use rather than during construction.
     */
    private val villageLifePart by lazy {
        landscape.getLifePart()
    }
    private val random: Random by lazy {
        Random(Platform.randomSeed())
    }
    /**
     * Only read by canPlay, through isBusy.
     */
    private val mood = Mood(view)

    init {
        setName("grandma")
        animationPrefix = "grandma"
        skinPrefix = "grandma"
        setSkeletonFiles(arrayOf("grandma.skel"))
        defaultAnimation = "walk/0"
        setInitialTrack(1)

        // The offsets are multiplied by the same scale, so they are written in unscaled units; for
        // example, the X offset becomes 70 × 0.78125 ≈ 54.7.
        setScale(.78124994f)
        setOffsetX(70f * .78124994f)
        setOffsetY(22f * .78124994f)
        setOffsetZ(14f * .78124994f)
    }

    /**
     * Every condition must hold for a script to run. A missing rule for the script id makes
     * checkNotNull throw rather than return false. An empty skins list accepts any weather
     * location name, and an absent temperature skips its range check.
     */
    private fun canPlay(grandmaScript: GrandmaActorBase): Boolean {
        val rule = checkNotNull(SceneRegistry.rules[grandmaScript.id])
        val firstRange = rule.firstRange.min..rule.firstRange.max
        val secondRange = rule.secondRange.min..rule.secondRange.max
        val season = view.session.season
        val doy = TimeUtil.dayOfYear(view.session.clock.localTime)
        val weather = season.weather
        val locationName = weather.location.name
        val precipitation = weather.precipitation
        // An override temperature wins for secondRange; without one, both ranges test the same
        // season temperature.
        val optionalTemp = if (season.override.temperature.isPresent) {
            season.override.temperature
        } else {
            season.temperature
        }

        return rule.landscapeIds.contains(view.session.landscapeInfo.id) &&
                (rule.skins.isEmpty() || rule.skins.contains(locationName)) &&
                (!season.temperature.isPresent || firstRange.contains(season.temperature.get())) &&
                (!optionalTemp.isPresent || secondRange.contains(optionalTemp.get())) &&
                doy in rule.dayRange &&
                (rule.allowedWhileBusy || !mood.isBusy) &&
                (rule.allowedWhileRaining || !precipitation.isRaining()) &&
                (rule.allowedWhileSnowing || !weather.hasSnow)
    }

    /**
     * onTap indexes this list, so its order is the tap cycle, for example russian → swim → winter
     * → russian.
     */
    private fun getSkinNames(): List<String> {
        return if (landscape.settings.side == VillageSettings.Side.WEST) {
            listOf("american", "swim", "winter")
        } else {
            listOf("russian", "swim", "winter")
        }
    }

    /**
     * A skin already set is kept. On the "winter" landscape the winter skin is used whatever the
     * side is.
     */
    override fun onSetup() {
        if (skinName == null) {
            skinName = if (view.session.landscapeInfo.id != "winter") {
                if (landscape.settings.side === VillageSettings.Side.WEST) "american" else "russian"
            } else {
                "winter"
            }
        }
        spine.skeleton.setSkin(checkNotNull(skinName))
        spine.skeleton.setToSetupPose()
    }

    private fun onTap(event: RsMotionEvent) {
        if (!villageLifePart.snowEnabled) return
        skinIndex = ++skinIndex
        val skins = getSkinNames()
        // mod keeps the index in 0 until size; with three skins, 2 becomes 3 and then wraps to 0.
        skinIndex = skinIndex.mod(skins.size)
        spine.skeleton.setSkin(skins[skinIndex])
        spine.skeleton.setToSetupPose()
    }

    /**
     * LeaveVisit is forced when the cow is hidden and the last milking was more than 43,200,000 ms
     * ago. Otherwise each of the three visits has a one-in-three chance, and the else branch is
     * never reached because nextInt(3) yields only 0 to 2.
     */
    private fun chooseScript(): GrandmaActorBase {
        // 12 hours
        return if (!villageLifePart.cowActor.isVisible &&
            TimeUtil.now() - landscape.landscapeInfo.getTimestamp("cow_milking_timestamp") > 12 * 60 * 60 * 1000L
        ) {
            LeaveVisit(this, 0)
        } else {
            when (random.nextInt(3)) {
                0 -> HomeVisit(this)
                1 -> MilkingVisit(this, 0)
                2 -> ChatVisit(this)
                else -> throw Exception("Unknown mood")
            }
        }
    }

    /**
     * Runs at once, not through runWhenReady; its end still leads into the idle cycle.
     */
    fun runWelcome() {
        val script = WelcomeScript(this)
        script.endEvent.addListener(scriptEndListener)
        runScript(script)
    }

    /**
     * The checks run in a set order. First, a non-full bowl has a 1-in-8 chance of a take-out,
     * which stamps the take-out time. Next, a full, non-depleted bowl is taken in once more than
     * 15 minutes have passed since take-out or while it is not ready, which resets the stamp. Only
     * after both is a random visit tried.
     */
    fun interactWithMilk() {
        if (isDisposed) return
        val now = TimeUtil.now()
        val isBowlFull = villageLifePart.milkBowl.isFull()
        if (!isBowlFull && random.nextInt(8) == 0) {
            landscape.landscapeInfo.setGmtTimestamp("milk_bowl_takeout_timestamp")
            scheduleScript(MilkBowlVisit("take_out", this))
            return
        }
        // 15 minutes
        if (isBowlFull && !villageLifePart.milkBowl.isDepleted() &&
            (now - landscape.landscapeInfo.getTimestamp("milk_bowl_takeout_timestamp") > 15 * 60 * 1000L || !villageLifePart.milkBowl.isReady())
        ) {
            landscape.landscapeInfo.resetTimestamp("milk_bowl_takeout_timestamp")
            scheduleScript(MilkBowlVisit("take_in", this))
            return
        }
        // Tries up to 64 random scripts before falling back to idling
        for (i in 64 downTo 1) {
            val script = chooseScript()

            if (canPlay(script)) {
                scheduleScript(script)
                return
            }

            // Before the next attempt, a rejected candidate is canceled if it is active.
            if (script.isActive) {
                script.cancel()
            }
        }
        playRandomScript()
    }

    fun runScriptAt(index: Int) {
        runWhenReady {
            val script = ChatVisit(this, index)
            script.endEvent.addListener(scriptEndListener)
            runScript(script)
        }
    }

    /**
     * afterRun is called right after runScript returns, so it follows the start of the script, not
     * its end.
     */
    fun runSequence(number: Int, afterRun: () -> Unit) {
        runWhenReady {
            val script = MilkingVisit(this, 0, number)
            script.endEvent.addListener(scriptEndListener)
            runScript(script)
            afterRun()
        }
    }

    fun startGrandmaScript(script: Script) = runScriptWithEndListener(script)

    /**
     * Picks up to that many scripts at random: the first that the rules allow runs; else she idles.
     */
    fun startRandomScript(count: UInt) {
        runWhenReady {
            repeat(count.toInt()) {
                val script = chooseScript()
                if (canPlay(script)) {
                    scheduleScript(script)
                    return@runWhenReady
                }
            }
            playRandomScript()
        }
    }

    fun runScriptWithEndListener(script: Script) {
        script.endEvent.addListener(scriptEndListener)
        runScript(script)
    }

    /**
     * The cow is hidden and its script is canceled before grandma leaves, so it is not left
     * standing alone.
     */
    fun walkAway(walkDestination: Int) {
        runWhenReady {
            val cow = villageLifePart.cowActor
            if (cow.isVisible) {
                cow.getScript()?.cancel()
                cow.setVisible(false)
            }
            runScriptWithEndListener(LeaveVisit(this, walkDestination))
        }
    }

    private fun scheduleScript(script: Script) {
        runWhenReady {
            script.endEvent.addListener(scriptEndListener)
            runScript(script)
        }
    }

    /**
     * Only an idle that completes moves on to the milk decision; a canceled idle ends the cycle
     * there.
     */
    private val idleEndListener = object : EventListener<Script.Event> {
        override fun onEvent(value: Script.Event) {
            if (value.script.isCanceled) {
                return
            }

            interactWithMilk()
        }
    }

    private val scriptEndListener = object : EventListener<Script.Event> {
        override fun onEvent(value: Script.Event) {
            if (value.script.isCanceled) {
                return
            }
            playRandomScript()
        }
    }

    /**
     * nextInt with an IntRange includes both ends, so the delay is 20,000 to 30,000, or 10,000 to
     * 10,001 in test builds.
     */
    private fun playRandomScript() {
        if (isDisposed) return
        val delay = random.nextInt(idleDelayRange)
        val script = IdleScript(delay)
        script.priority = view.config.idleScriptPriority
        script.endEvent.addListener(idleEndListener)
        runScript(script)
    }

    /**
     * For walk/end, speed falls on a line from baseSpeed at progress 0 to zero at progress 0.6;
     * the computed duration is then scaled by 4.
     */
    override fun getAnimationDuration(animName: String): Float {
        return if (animName == "walk/end") {
            val f = MathUtil.lineFrom(
                Vec2(0f, baseSpeed),
                Vec2(3f / 5, 0f)
            )
            computeDuration(
                animName,
                baseSpeed * speedMultiplier,
                f
            ) * 4
        } else super.getAnimationDuration(animName)
    }

    /**
     * This follows the same line as getAnimationDuration. Progress is clamped to 0..1 and then to
     * 0..0.6, so 0 gives baseSpeed, 0.3 gives half of it, and 0.6 or more gives 0.
     */
    override fun getAnimationProgress(name: String, progress: Float): Float {
        val f = progress.coerceIn(0f, 1f)
        return if (name == "walk/end") {
            val state = MathUtil.clamp(f, 0f, 3f / 5)
            baseSpeed + (0f - baseSpeed) * state / (3f / 5)
        } else super.getAnimationProgress(name, progress)
    }

    override fun doStageAdded() {
        super.doStageAdded()
        // Removal in doStageRemoved depends on this bound reference comparing equal to the one
        // added here, which Kotlin bound references with the same receiver do.
        onTap.add(::onTap)
    }

    override fun doStageRemoved() {
        super.doStageRemoved()
        onTap.remove(::onTap)
    }

    /**
     * If the last take-out was no more than 15 minutes ago, the bowl is refilled before the first
     * idle starts the cycle.
     */
    fun start() {
        val bowlFillDelayMs = 15 * 60 * 1000L
        if (TimeUtil.now() - landscape.landscapeInfo.getTimestamp("milk_bowl_takeout_timestamp") <= bowlFillDelayMs) {
            villageLifePart.milkBowl.fill()
        }
        playRandomScript()
    }

    /**
     * True only while a MilkingVisit or ChatVisit is in its MainState.
     */
    fun isInSpecialScript(): Boolean {
        val script = getScript() ?: return false

        if (script is MilkingVisit && script.stateMachine.currentStateClass in listOf(MilkingVisit.MainState::class)) {
            return true
        }

        return script is ChatVisit && script.stateMachine.currentStateClass in listOf(ChatVisit.MainState::class)
    }

    companion object {
        private val idleDelayRange = if (BuildFlags.isTest)
            IntRange(10_000, 10_001)
        else IntRange(20_000, 30_000)
    }
}
