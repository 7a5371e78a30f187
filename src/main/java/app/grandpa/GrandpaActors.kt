/*
 * Builds the animated Spine actors and props of a village scene centred on a grandpa character and
 * adds them to the shared root layer. The create* factories return actors whose setup is deferred
 * to spineCallbacks: onDataLoaded registers per-frame sound events on the state data, and onReady
 * applies skins and tints and then adds the actor to the layer. The load*Task methods build a
 * SpineLoadTask for one skeleton in grandpa.zip. They pass the loaded object to the caller's
 * callback only when the task was neither cancelled nor failed, and the matching spawn* method
 * then places it at a numbered path point. Shadow-like attachments are tinted with life.hudColor.
 */
package app.grandpa

import fa.Direction
import aq.SetupPoseActor
import bq.SimpleActor
import config.BuildFlags
import fl.SpineActor
import kp.StaticActor
import lp.SkelActor
import lp.SkelActorScript
import op.DecoratedActor
import app.dog.DogActor
import rc.Vec2
import app.grandma.GrandmaActor
import rs.core.event.EventListener
import rs.core.task.TaskEvent
import rs.lib.mp.pixi.SolidRect
import rs.lib.mp.pixi.TraceLine
import rs.lib.mp.spine.SpineStateData
import rs.lib.mp.spine.SpineLoadTask
import rs.lib.mp.spine.SpineObject
import app.scenes.HolidayActor
import app.scenes.SnowmanSounds
import vb.ColorTransforms
import vp.HorseActor

/**
 * Keeps no state of its own beyond the VillageLifePart it is given.
 */
class GrandpaActors(private val life: VillageLifePart) {

    /**
     * These four properties are custom getters, so they read life again on each access instead of
     * caching a landscape, container, path or loader.
     */
    private val landscape get() = life.villageLandscape
    private val rootLayer get() = life.container
    /**
     * Local archive for every load*Task below; a directory "d" gives "d/grandpa.zip".
     */
    private val grandpaZipPath get() = landscape.directory + "/grandpa.zip"
    private val assetLoader get() = landscape.assetLoader

    /**
     * Position is set at creation, but the orange skin and the layer attachment wait until the
     * skeleton is ready, so the cat is not in the layer before then.
     */
    fun createCatActor(): StaticActor = StaticActor(assetLoader).apply {
        worldX = -54f
        worldY = 0f
        worldZ = 326f
        spineCallbacks.onReady {
            it.spineObject.skeleton.setSkin("orange")
            rootLayer.addChild(it)
        }
    }

    /**
     * Places the storm leaf at path point 8, the same point spawnTree uses, with world z raised by
     * 1 from the point's second coordinate.
     */
    fun spawnStormLeaf(spineObject: SpineObject) {
        val pos = life.pathHelper.getPoint(8).position
        val actor = SpineActor(assetLoader, spineObject).apply {
            name = "tree_add_spn"
            setAnimationName("storm_leaf")
            this.isZOrderUpdateEnabled = true
            setScale(0.78124994f)
            setWorldX(pos.values[0])
            setWorldY(0f)
            setWorldZ(pos.values[1] + 1f)
            updatePosition()
            rootLayer.addChild(this)
        }
        // The leaf is added and playing in every season but is visible only in autumn or winter;
        // for "summer" it stays hidden.
        val season = landscape.context.model.season.seasonId
        actor.setVisible(season == "autumn" || season == "winter")
        // A zero default mix makes animation changes cut over instantly instead of blending.
        spineObject.defaultMix = 0f
        spineObject.isPlaying = true
        spineObject.isUseCulling = false
    }

    /**
     * Sound events are registered in onDataLoaded, before onReady applies the holiday skin and
     * tints, so they exist once the actor can play.
     */
    fun createGrandpaActor(): HolidayActor = HolidayActor(assetLoader).apply {
        spineCallbacks.onDataLoaded {
            val stateData = it.spineObject.stateData
            // Each addEvent ties a named event to one frame of one animation; here chopping fires
            // "snd" at frame 160.
            stateData.addEvent("woodcutter/choop_wood", 160, "snd")
            stateData.addEvent("woodcutter/choop_wood_fail", 99, "snd")
            stateData.addEvent("woodcutter/choop_wood_fail_2", 161, "snd")
            stateData.addEvent("mini_scene/kick_the_apple_tree", 13, "snd")
            stateData.addEvent("mini_scene/kick_the_winter_tree", 15, "snd")
            stateData.addEvent("apple/shake_apple_tree", 16, "snd")
            // The same animation is registered four times (frames 16, 39, 62, 82), so the sound
            // fires once for each shake.
            stateData.addEvent("apple/shake_apple_tree", 39, "snd")
            stateData.addEvent("apple/shake_apple_tree", 62, "snd")
            stateData.addEvent("apple/shake_apple_tree", 82, "snd")
            stateData.addEvent("apple/shake_apple_tree_mega", 30, "snd")
            addPattyCakeEvents(stateData)
            addDigEvents(stateData)
            addDigHoleEvents(stateData)
            addThrowShovelEvents(stateData)
            addHoleShovelEvents(stateData)
            // The treasure throw uses the ground-drop event name, not "snd", so it reaches a
            // different handler key.
            stateData.addEvent("diging/throw_out_treasure", 26, "snd_ground_drop")
        }
        spineCallbacks.onReady {
            this@apply.spineObject.apply {
                skeleton.setSkin("holiday")
                // Hat and "wite" slots get a brightness transform of 0.0; the glare attachment
                // takes the HUD colour.
                setSlotColorTransform("hat", ColorTransforms.fromBrightness(0.0f))
                setSlotColorTransform("hat_1", ColorTransforms.fromBrightness(0.0f))
                setSlotColorTransform("wite", ColorTransforms.fromBrightness(0.0f))
                setAttachmentColor("fx_0003_glare_1", life.hudColor)
            }
            // Position is refreshed before the actor joins the layer.
            it.updatePosition()
            rootLayer.addChild(it)
            // Adds a trace line for this actor when the landscape has tracing enabled.
            setTraceShadow(this@apply, landscape.isTraceEnabled)
        }
    }

    /**
     * Unlike the other loaders, this one uses an explicit listener and checkNotNull, so a
     * successful task with a null obj throws IllegalStateException instead of calling onLoaded
     * with null.
     */
    fun loadDoorTask(onLoaded: (SpineObject?) -> Unit): SpineLoadTask = SpineLoadTask(
        renderer = landscape.renderer,
        store = landscape.assetStore,
        localPath = grandpaZipPath,
        storePath = "grandpa",
        names = arrayOf("door.skel")
    ).apply {
        onFinishSignal.add(object : EventListener<TaskEvent> {
            override fun onEvent(value: TaskEvent) {
                // A cancelled or failed load never calls onLoaded, so the caller gets no signal in
                // that case.
                if (!this@apply.isCancelled && this@apply.isSuccess) {
                    onLoaded.invoke(checkNotNull(this@apply.obj))
                }
            }
        })
    }

    /**
     * Starts at the same world coordinates as the cat and is added to the layer hidden.
     */
    fun createDogActor(): DogActor = DogActor(assetLoader).apply {
        worldX = -54f
        worldY = 0f
        worldZ = 326f
        spineCallbacks.onReady {
            // The sausage slot gets brightness 0.0, while the shadow slot is tinted from the HUD
            // colour.
            it.spineObject.setSlotColorTransform("Dog_profile-sausage_1", ColorTransforms.fromBrightness(0.0f))
            it.spineObject.setSlotColorTransform("Shadow", ColorTransforms.fromColor(life.hudColor))
            it.setVisible(false)
            rootLayer.addChild(it)
        }
    }

    /**
     * Hidden at creation; its onDataLoaded handler is empty, so no sound events are registered
     * here.
     */
    fun createGrandmaActor(): GrandmaActor = GrandmaActor(assetLoader).apply {
        setVisible(false)
        spineCallbacks.onDataLoaded { }
        spineCallbacks.onReady {
            it.spineObject.apply {
                skeleton.setSkin("russian")
                setAttachmentColor("shadow", life.hudColor)
            }
            rootLayer.addChild(it)
            setTraceShadow(this@apply, landscape.isTraceEnabled)
        }
    }

    /**
     * Passes obj through unchecked, so onLoaded may receive null; spawnSnowman returns early in
     * that case.
     */
    fun loadSnowmanTask(onLoaded: (SpineObject?) -> Unit): SpineLoadTask = SpineLoadTask(
        renderer = landscape.renderer,
        store = landscape.assetStore,
        localPath = grandpaZipPath,
        storePath = "grandpa",
        names = arrayOf("snowman.skel")
    ).apply {
        setOnFinishCallbackFun {
            if (!isCancelled && isSuccess) {
                onLoaded.invoke(obj)
            }
        }
    }

    fun spawnSnowman(obj: SpineObject?) {
        // A null object adds nothing to the layer.
        if (obj == null) {
            return
        }
        // Offsets from path point 8 by (90, -80); if the point is (400, 300), world x becomes 490
        // and world z becomes 221 after the +1 below.
        val pos = life.pathHelper.getPoint(8).position.add(Vec2(90f, -80f))
        SpineActor(assetLoader, obj).apply {
            name = "snowman_spn"
            setAnimationName("idle")
            this.isZOrderUpdateEnabled = true
            setScale(0.78124994f)
            setDirection(Direction.RIGHT)
            setWorldX(pos.values[0])
            setWorldY(0f)
            setWorldZ(pos.values[1] + 1f)
            updatePosition()
            rootLayer.addChild(this)
        }.apply {
            // Visible only when the season id is "winter".
            setVisible(landscape.context.model.season.seasonId == "winter")
        }
        obj.defaultMix = 0f
        obj.isPlaying = true
        // Animation and event setup for the snowman is delegated to SnowmanSounds after playback
        // is switched on.
        SnowmanSounds.apply {
            setupAnimations(obj)
            setupEvents(obj)
        }
    }

    /**
     * Hidden at creation; it gets two moo sounds (frames 25 and 60) once its data loads.
     */
    fun createCowActor(): DecoratedActor = DecoratedActor(assetLoader).apply {
        setVisible(false)
        spineCallbacks.onReady {
            this@apply.spineObject.setAttachmentColor("shadow", life.hudColor)
            rootLayer.addChild(it)
        }
        spineCallbacks.onDataLoaded {
            val stateData = it.spineObject.stateData
            stateData.addEvent("idle/moo_1", 25, "snd")
            stateData.addEvent("idle/moo_2_big", 60, "snd")
        }
    }

    /**
     * Same success filter as the snowman loader; obj goes to onLoaded unchecked.
     */
    fun loadWoodLogTask(onLoaded: (SpineObject?) -> Unit): SpineLoadTask = SpineLoadTask(
        renderer = landscape.renderer,
        store = landscape.assetStore,
        localPath = grandpaZipPath,
        storePath = "grandpa",
        names = arrayOf("wood_log.skel")
    ).apply {
        setOnFinishCallbackFun {
            if (!isCancelled && isSuccess) {
                onLoaded.invoke(obj)
            }
        }
    }

    /**
     * The season id is used directly as the skin name, so the stump skeleton needs a skin named
     * for each season id.
     */
    fun spawnStump(stumpObj: SpineObject) {
        val context = landscape.context
        val season = context.model.season.seasonId
        stumpObj.skeleton.setSkin(season)
        // Resets to setup pose after the skin change so the slots show the new skin's attachments.
        stumpObj.skeleton.setToSetupPose()
        stumpObj.state.setAnimation(0, "animation", true)
        // Uses path point 35, with world z raised by 2.
        val pos = life.pathHelper.getPoint(35).position
        val actor = SpineActor(assetLoader, stumpObj)
        actor.setAnimationName("animation")
        actor.name = "stump_spn"
        actor.isZOrderUpdateEnabled = true
        actor.setScale(0.78124994f)
        actor.setWorldX(pos.values[0])
        actor.setWorldY(0.0f)
        actor.setWorldZ(pos.values[1] + 2.0f)
        actor.updatePosition()
        rootLayer.addChild(actor)
    }

    /**
     * The nested checks act like the combined cancel/success test in the other loaders.
     */
    fun loadTreeAddTask(onLoaded: (SpineObject?) -> Unit): SpineLoadTask = SpineLoadTask(
        renderer = landscape.renderer,
        store = landscape.assetStore,
        localPath = grandpaZipPath,
        storePath = "grandpa",
        names = arrayOf("tree_add.skel")
    ).apply {
        setOnFinishCallbackFun {
            if (!isCancelled) {
                if (isSuccess) {
                    onLoaded.invoke(obj)
                }
            }
        }
    }

    /**
     * Registers the tree's sound events before handing the object over, so they exist by the time
     * onLoaded runs; a success with null obj makes requireNotNull throw IllegalArgumentException.
     */
    fun loadTreeTask(onLoaded: (SpineObject?) -> Unit): SpineLoadTask = SpineLoadTask(
        renderer = landscape.renderer,
        store = landscape.assetStore,
        localPath = grandpaZipPath,
        storePath = "grandpa",
        names = arrayOf("tree.skel")
    ).apply {
        setOnFinishCallbackFun {
            if (!isCancelled) {
                if (isSuccess) {
                    requireNotNull(obj).stateData.apply {
                        addEvent("kick_apple_tree", 57, "snd")
                        addEvent("shake_apple_tree", 63, "snd")
                        addEvent("shake_apple_tree_mega", 70, "snd")
                        addEvent("shake_apple_tree_mega", 80, "snd")
                        addEvent("shake_apple_tree_mega", 90, "snd")
                        addEvent("shake_apple_tree_mega", 100, "snd")
                        addEvent("shake_apple_tree_mega", 112, "snd")
                        addEvent("shake_apple_tree_mega", 117, "snd")
                        // Each mega2 frame is one before the matching mega frame (69 versus 70,
                        // 116 versus 117), giving six sounds per variant.
                        addEvent("shake_apple_tree_mega2", 69, "snd")
                        addEvent("shake_apple_tree_mega2", 79, "snd")
                        addEvent("shake_apple_tree_mega2", 89, "snd")
                        addEvent("shake_apple_tree_mega2", 99, "snd")
                        addEvent("shake_apple_tree_mega2", 111, "snd")
                        addEvent("shake_apple_tree_mega2", 116, "snd")
                    }
                    onLoaded.invoke(obj)
                }
            }
        }
    }

    fun loadWellTask(onLoaded: (SpineObject?) -> Unit): SpineLoadTask = SpineLoadTask(
        renderer = landscape.renderer,
        store = landscape.assetStore,
        localPath = grandpaZipPath,
        storePath = "grandpa",
        names = arrayOf("well.skel")
    ).apply {
        setOnFinishCallbackFun {
            if (!isCancelled && isSuccess) {
                onLoaded.invoke(obj)
            }
        }
    }

    /**
     * Uses the season skin like spawnStump, plus a colour transform on the well slot, and sits at
     * path point 33 with z raised by 2.
     */
    fun spawnWell(wellObj: SpineObject) {
        val context = landscape.context
        val season = context.model.season.seasonId
        wellObj.skeleton.setSkin(season)
        wellObj.skeleton.setToSetupPose()
        wellObj.setSlotColorTransform("well", floatArrayOf(1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f))
        val pos = life.pathHelper.getPoint(33).position
        val actor = SpineActor(assetLoader, wellObj)
        actor.name = "well_spn"
        actor.setAnimationName("animation")
        actor.isZOrderUpdateEnabled = true
        actor.setScale(0.78124994f)
        actor.setWorldX(pos.values[0])
        actor.setWorldY(0.0f)
        actor.setWorldZ(pos.values[1] + 2.0f)
        actor.updatePosition()
        rootLayer.addChild(actor)
    }

    /**
     * Unlike the other spawns, the actor is added to the layer before the skin is set, and world y
     * is not set here. The actor is returned so the caller can drive it.
     */
    fun spawnTree(treeObj: SpineObject): SpineActor {
        val pos = life.pathHelper.getPoint(8).position
        val actor = SpineActor(assetLoader, treeObj)
        actor.name = "tree_spn"
        actor.setAnimationName("idle")
        actor.isZOrderUpdateEnabled = true
        actor.setScale(0.78124994f)
        actor.setWorldX(pos.values[0])
        actor.setWorldZ(pos.values[1])
        actor.updatePosition()
        rootLayer.addChild(actor)
        val context = landscape.context
        val season = context.model.season.seasonId
        // A 0.25 default mix blends animation changes, unlike the zero mix used for the leaf and
        // snowman.
        treeObj.defaultMix = 0.25f
        treeObj.isPlaying = true
        treeObj.skeleton.setSkin(season)
        treeObj.skeleton.setToSetupPose()
        treeObj.setAttachmentColor("tree_shadow", life.hudColor)
        val state = treeObj.state
        // Track 0 loops idle, and track 1 loops idle_storm at alpha 0, so the storm layer runs but
        // adds nothing until its alpha is raised.
        state.setAnimation(0, "idle", true)
        val track1 = state.setAnimation(1, "idle_storm", true)
        track1.setAlpha(0.0f)
        treeObj.setAttachment("swing", "")
        treeObj.setAttachment("swing2", "")
        return actor
    }

    /**
     * Tints both cart shadow attachments with the HUD colour.
     */
    fun applyCartShadows(actor: SpineActor) {
        val spineObj = actor.spineObject
        spineObj.setAttachmentColor("shadow_cart", life.hudColor)
        spineObj.setAttachmentColor("shadow_cart2", life.hudColor)
    }

    fun applyShadow(actor: SpineActor) {
        actor.spineObject.setAttachmentColor("shadow", life.hudColor)
    }

    /**
     * Applies the grey skin and horse shadow tint only once the skeleton is ready.
     */
    fun createHorseActor(): HorseActor = HorseActor(assetLoader).apply {
        spineCallbacks.onReady {
            this@apply.spineObject.apply {
                skeleton.setSkin("grey")
                setAttachmentColor("shadow_horse", life.hudColor)
            }
            rootLayer.addChild(it)
        }
    }

    /**
     * Hidden both at creation and on ready. On ready it plays with cleared tracks and the skeleton
     * reset to setup pose.
     */
    fun createSetupPoseActor(): SetupPoseActor = SetupPoseActor(assetLoader).apply {
        setVisible(false)
        spineCallbacks.onReady {
            this@apply.spineObject.apply {
                isPlaying = true
                state.clearTracks()
                state.setEmptyAnimations(0f)
                skeleton.setToSetupPose()
            }
            it.setVisible(false)
            rootLayer.addChild(it)
        }
    }

    /**
     * Only the tractor shadow is tinted before the actor is added.
     */
    fun createTractorActor(): SimpleActor = SimpleActor(assetLoader).apply {
        spineCallbacks.onReady {
            it.spineObject.setAttachmentColor("shadow_tractor", life.hudColor)
            rootLayer.addChild(it)
        }
    }

    /**
     * Skeleton file name comes from the argument, so "barn" loads "barn.skel". The script starts
     * at creation, before the ready callback runs.
     */
    fun createSkelActor(skel: String): SkelActor = SkelActor(assetLoader).apply {
        setSkeletonNames(arrayOf("$skel.skel"))
        spineCallbacks.onReady {
            it.spineObject.setAttachmentColor("circle", life.hudColor)
            rootLayer.addChild(it)
        }
        runScript(SkelActorScript(this@apply))
    }

    /**
     * Waits for the grandpa actor to be ready, starts it, and then, only in debug builds outside
     * tests, attaches the mood bar to the ready object.
     */
    fun addMoodIndicatorListener() {
        life.grandpaActor.doWhenReady {
            life.grandpaActor.start()
            // Debug-only mood bar above the grandpa, hidden by default
            if (BuildFlags.isDebug && !BuildFlags.isTesting) {
                val moodBar = SolidRect()
                moodBar.setWidth(100f)
                moodBar.setHeight(5f)
                moodBar.setX(-50f)
                val hitRect = life.grandpaActor.hitRect
                // The bar sits above the origin by 1.3 times the hit rect height, so a height of
                // 100 gives y -130; a null hit rect gives 0.
                moodBar.setY((hitRect?.height ?: 0f) * -1.3f)
                // The channel is 0, so each component is 0 and the packed colour (blue | red<<16 |
                // green<<8) is 0.
                val channel = (255 * 0f).toInt()
                val red = Math.min(channel, 255)
                val green = Math.min(channel, 255)
                moodBar.setColor(Math.min(channel, 255) or (red shl 16 or (green shl 8)))
                it.addChild(moodBar)
                val indicator = SolidRect()
                indicator.setName("mood_indicator")
                indicator.setWidth(moodBar.getWidth())
                indicator.setHeight(moodBar.getHeight())
                indicator.setX(0f)
                indicator.setY(0f)
                indicator.setColor(16777215)
                moodBar.addChild(indicator)
                // Hiding the bar also hides its indicator child.
                moodBar.setVisible(false)
            }
        }
    }

    // Adds or removes the actor's trace line so that it matches the requested state
    private fun setTraceShadow(actor: SpineActor, enabled: Boolean) {
        // Returns early when the trace already matches the request: an existing trace with enabled
        // true, or no trace with enabled false.
        if ((actor.trace != null) == enabled) {
            return
        }
        if (enabled) {
            val trace = TraceLine()
            val full = 255f
            val red = Math.min((0.0f * full).toInt(), 255)
            val green = Math.min((full * 1.0f).toInt(), 255)
            // Red 0, green 255 and blue 51 (255 × 0.2) pack to 51 | 255<<8 = 65331.
            trace.setColor(Math.min((full * 0.2f).toInt(), 255) or (red shl 16 or (green shl 8)))
            trace.setAlpha(1.0f)
            trace.setLineWidth(2.0f)
            trace.setName(actor.getName() + "_trace")
            // The trace goes into the root layer, not into the actor, and is named after the actor
            // plus "_trace".
            rootLayer.addChild(trace)
            actor.trace = trace
        } else {
            val layer = rootLayer
            // The early return guarantees a trace exists here, so checkNotNull passes.
            layer.removeChild(checkNotNull(actor.trace))
        }
    }

    private fun addHoleShovelEvents(data: SpineStateData) {
        // The event name is "snd_ru/hoo", fired at frames 30 and 60.
        data.addEvent("diging/hole_shovel", 30, "snd_" + "ru/hoo")
        data.addEvent("diging/hole_shovel", 60, "snd_" + "ru/hoo")
    }

    private fun addDigHoleEvents(data: SpineStateData) {
        // Nine dig cycles each get a spade tick at start+20 and a ground drop at start+50, so
        // start 70 gives 90 and 120, for 18 events in all.
        val startFrames = arrayOf(0, 70, 144, 214, 286, 363, 438, 525, 615)
        for (frame in startFrames) {
            data.addEvent("diging/dig_hole", frame + 20, "snd_spade_tick")
            data.addEvent("diging/dig_hole", frame + 50, "snd_ground_drop")
        }
    }

    /**
     * A single dig uses the same +20 and +50 offsets as one dig_hole cycle.
     */
    private fun addDigEvents(data: SpineStateData) {
        data.addEvent("diging/dig", 20, "snd_spade_tick")
        data.addEvent("diging/dig", 50, "snd_ground_drop")
    }

    /**
     * The default animation alternates clap and double clap over six frames; the confused one has
     * seven irregular claps.
     */
    private fun addPattyCakeEvents(data: SpineStateData) {
        data.addEvent("patty_cake/default", 5, "clap")
        data.addEvent("patty_cake/default", 22, "clap_double")
        data.addEvent("patty_cake/default", 40, "clap")
        data.addEvent("patty_cake/default", 56, "clap_double")
        data.addEvent("patty_cake/default", 72, "clap")
        data.addEvent("patty_cake/default", 92, "clap_double")
        data.addEvent("patty_cake/confused", 20, "clap_double")
        data.addEvent("patty_cake/confused", 34, "clap")
        data.addEvent("patty_cake/confused", 50, "clap_double")
        data.addEvent("patty_cake/confused", 61, "clap_double")
        data.addEvent("patty_cake/confused", 72, "clap")
        data.addEvent("patty_cake/confused", 95, "clap")
        data.addEvent("patty_cake/confused", 111, "clap")
    }

    /**
     * Two spade ticks, at frames 19 and 46.
     */
    private fun addThrowShovelEvents(data: SpineStateData) {
        data.addEvent("diging/throw_out_shovel", 19, "snd_spade_tick")
        data.addEvent("diging/throw_out_shovel", 46, "snd_spade_tick")
    }
}
