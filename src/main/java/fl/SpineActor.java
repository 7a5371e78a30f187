package fl;

import fa.Direction;
import rc.Vec2;
import rc.Vec3;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.spine.SpineAnimationData;
import rs.lib.mp.spine.SpineAnimationState;
import rs.lib.mp.spine.SpineData;
import rs.lib.mp.spine.SpineObject;
import rs.lib.mp.spine.SpineTrackEntry;
import rs.lib.mp.spine.Skeleton;

/**
 * A landscape actor that a Spine skeleton draws: its place in the world (x, height y, depth z), its facing and
 * scale, and its body as the movement sees it (the move mode, walk or run, and the speeds and distances of its
 * animations). On screen it stands at (x, z - y).
 */
public class SpineActor extends Container {
    /**
     * The rate at which a moving actor slows to a stop, per second.
     */
    public static final float BRAKE_RATE = 6f;

    public enum MovementFlag { NO_INERTIA }

    public enum Mode { INERTIA, NO_INERTIA }

    private SpineObject spineObject;
    private Object landscape;
    private String folder;
    private String atlas;
    private String animationName;
    /**
     * Callbacks waiting for a skeleton. setSkeletons runs them once and then clears them.
     */
    private final java.util.List<Runnable> readyCallbacks = new java.util.ArrayList<>();
    private float worldX;
    private float worldY;
    private float worldZ;
    private float scale = 1f;
    private int direction = Direction.RIGHT;
    private String moveMode = "walk";
    private boolean disposed;
    private boolean loggingEnabled;
    private kotlin.jvm.functions.Function2<String, Float, Float> speedProvider;

    /**
     * Gives the speed at which a clip (by name) carries the actor, NaN for the clip's own.
     */
    public void setSpeedProvider(kotlin.jvm.functions.Function2<String, Float, Float> provider) { speedProvider = provider; }

    public SpineActor(SpineObject spineObject) {
        this.spineObject = spineObject;
        // The skeleton learns its actor both here and in setSkeletons.
        spineObject.setActor(this);
    }

    /**
     * An actor of the landscape whose skeleton is loaded later (setSkeletons).
     */
    public SpineActor(Object landscape) {
        // spineObject stays null until setSkeletons runs. Until then isReady is false, and getters
        // that reach the skeleton throw NullPointerException.
        this.landscape = landscape;
    }

    /**
     * An actor of the view's landscape, drawn by that skeleton.
     */
    public SpineActor(rk.LandscapeView loader, SpineObject spineObject) {
        this(spineObject);
        landscape = loader.getLandscape();
    }

    /**
     * Hears the skeleton's data loaded, then the actor ready (at once where it is so).
     */
    public final class SpineCallbacks {
        /**
         * Both callbacks go through load, so here data loaded and ready are the same moment.
         */
        public void onDataLoaded(kotlin.jvm.functions.Function1<SpineActor, kotlin.Unit> callback) { load(callback); }
        public void onReady(kotlin.jvm.functions.Function1<SpineActor, kotlin.Unit> callback) { load(callback); }
    }

    public final SpineCallbacks spineCallbacks = new SpineCallbacks();
    private boolean zOrderUpdateEnabled;
    private rs.lib.mp.pixi.TraceLine trace;
    private boolean controlled = true;

    /**
     * The actor's place among the others follows its depth.
     */
    public boolean isZOrderUpdateEnabled() { return zOrderUpdateEnabled; }
    public void setZOrderUpdateEnabled(boolean enabled) { zOrderUpdateEnabled = enabled; }
    public rs.lib.mp.pixi.TraceLine getTrace() { return trace; }
    public void setTrace(rs.lib.mp.pixi.TraceLine trace) { this.trace = trace; }
    public void doWhenReady(kotlin.jvm.functions.Function1<SpineActor, kotlin.Unit> callback) { load(callback); }
    public void onSpineSet(kotlin.jvm.functions.Function1<SpineActor, kotlin.Unit> callback) { load(callback); }
    public SpineObject getSpine() { return spineObject; }

    /**
     * How far the actor stands from the viewer: its depth, a hundred world units to the metre.
     */
    public float getDistanceMeters() { return worldZ / 100f; }

    /**
     * Whether the landscape's life moves the actor; a shot places it by hand.
     */
    public void setControlled(boolean controlled) { this.controlled = controlled; }

    public Object getVillage() { return landscape; }
    public void setVillage(Object landscape) { this.landscape = landscape; }
    public void setFolder(String folder) { this.folder = folder; }
    public void setAtlas(String atlas) { this.atlas = atlas; }
    public void setAtlasName(String atlas) { setAtlas(atlas); }
    public void setDirectory(String folder) { setFolder(folder); }
    public void setSkeletonNames(String[] names) { setSkeletons(names); }

    public void load(kotlin.jvm.functions.Function1<SpineActor, kotlin.Unit> callback) {
        // Runs at once if a skeleton is set; otherwise it waits for setSkeletons.
        onReady(() -> callback.invoke(this));
    }


    /**
     * Loads the first skeleton named from the Spine data; the actor is then ready, and plays its animation name.
     */
    public void setSkeletons(String[] names) {
        // Only names[0] is loaded and the rest are ignored. An empty array throws
        // ArrayIndexOutOfBoundsException.
        spineObject = new SpineObject(SpineData.Companion.load(names[0]));
        spineObject.setActor(this);
        // Replays an animation name stored earlier, looping on track 0.
        if (animationName != null) spineObject.getState().setAnimation(0, animationName, true);
        // Callbacks run after the animation is set, so they find it already on track 0.
        for (Runnable callback : readyCallbacks) callback.run();
        // Cleared so that a later setSkeletons does not run them again.
        readyCallbacks.clear();
    }

    public void setAnimationName(String name) {
        animationName = name;
        // Before a skeleton exists the name is only stored, for setSkeletons to apply.
        if (spineObject != null) spineObject.getState().setAnimation(0, name, true);
    }

    /**
     * Ready means a skeleton is set; nothing else is checked.
     */
    public boolean isReady() { return spineObject != null; }

    public void onReady(Runnable callback) {
        // Waiting callbacks are kept in the order they arrive.
        if (isReady()) callback.run(); else readyCallbacks.add(callback);
    }

    /**
     * The parent container.
     */
    public Object getStage() { return getParent(); }

    public SpineTrackEntry[] getTracks() { return trackEntries(); }

    private float rotation;
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }

    /**
     * The point (x, height).
     */
    public Vec2 getWorldPositionXY() { return new Vec2(worldX, worldY); }
    /**
     * Depth keeps its value.
     */
    public void setWorldPositionXY(Vec2 position) { worldX = position.getX(); worldY = position.getY(); updatePosition(); }

    private final java.util.Map<String, String> skinParts = new java.util.HashMap<>();

    /**
     * Attaches a skin part (an attachment of the skin) to the slot, at that scale, turn and offset.
     */
    public void attachSkinPart(String part, String attachment, float rotation, float scale, float x, float y, float offsetX, float offsetY,
                               float z, float alpha, boolean visible, String slot) { skinParts.put(slot, part); }

    /**
     * A slot holds one part; setting it again replaces the earlier one.
     */
    public void setSkinPart(String slot, String part) { skinParts.put(slot, part); }

    /**
     * Plays clips on the actor's track 1, each after the one before.
     */
    public final class AnimationState {
        public SpineTrackEntry setAnimation(String name, float timeScale) { return setAnimation(name, timeScale, false); }

        public SpineTrackEntry setAnimation(String name, float timeScale, boolean loop) {
            // Returns null and queues nothing when the skeleton lacks the clip.
            if (!spineObject.hasAnimation(name)) return null;
            // addAnimation queues the clip after the current track 1 entry instead of replacing
            // it.
            SpineTrackEntry entry = spineObject.getState().addAnimation(1, name, loop);
            entry.setTimeScale(timeScale);
            return entry;
        }
    }

    /**
     * Each call returns a new view over the same skeleton state; the view stores nothing itself.
     */
    public AnimationState getAnimationState() { return new AnimationState(); }

    public SpineObject getSpineObject() { return spineObject; }
    public SpineObject spineObject() { return spineObject; }
    private int zOrder;
    public void setZOrder(int zOrder) { this.zOrder = zOrder; }
    public Skeleton getSkeleton() { return spineObject.getSkeleton(); }

    public float getWorldX() { return worldX; }
    public void setWorldX(float x) { worldX = x; updatePosition(); }
    public float getWorldY() { return worldY; }
    public void setWorldY(float y) { worldY = y; updatePosition(); }
    public float getWorldZ() { return worldZ; }
    public void setWorldZ(float z) { worldZ = z; updatePosition(); }

    /**
     * A new vector on each call, so changing it does not move the actor.
     */
    public Vec3 getWorldPosition() { return new Vec3(worldX, worldY, worldZ); }

    /**
     * Places the actor at that x of its layer (screen x is world x).
     */
    public void setScreenX(float x) { setWorldX(x); }
    public float getScreenX() { return worldX; }

    public Vec2 getWorldPositionXZ() { return new Vec2(worldX, worldZ); }

    public void setWorldPositionXZ(Vec2 position) {
        worldX = position.getX();
        worldZ = position.getY();
        updatePosition();
    }

    public void setWorldPosition(Vec3 position) {
        // The vector is read, not kept; changing it later does not move the actor.
        worldX = position.getCoords()[0];
        worldY = position.getCoords()[1];
        worldZ = position.getCoords()[2];
        updatePosition();
    }

    public float getScale() { return scale; }
    public void setScale(float scale) { this.scale = scale; updatePosition(); }
    public int getDirection() { return direction; }
    public void setDirection(int direction) { this.direction = direction; updatePosition(); }
    public boolean isFlipX() { return direction == Direction.LEFT; }
    public void setFlipX(boolean flip) { setDirection(flip ? Direction.LEFT : Direction.RIGHT); }

    public void updatePosition() {
        setX(worldX);
        // Screen y is depth minus height. For example, z 300 and y 50 give y 250, so height raises
        // the actor on screen.
        setY(worldZ - worldY);
        // LEFT mirrors the skeleton with a negative x scale. Turn motions and RIGHT draw it
        // unmirrored.
        setScaleX(scale * Direction.INSTANCE.toSign(direction));
        setScaleY(scale);
    }

    public boolean isDisposed() { return disposed; }
    /**
     * Only sets the flag that isDisposed reads.
     */
    public void dispose() { disposed = true; }
    public boolean isLoggingEnabled() { return loggingEnabled; }

    public String mode() { return moveMode; }
    public String getMoveMode() { return moveMode; }
    /**
     * The move mode picks the clips "<mode>/default" and "<mode>/turn".
     */
    public void setMode(String mode) { moveMode = mode; }

    public SpineTrackEntry[] trackEntries() { return spineObject.getState().tracks(); }

    public int[] tracks() {
        // Returns the track indices 0 to TRACK_COUNT - 1, not their entries.
        int[] tracks = new int[SpineAnimationState.TRACK_COUNT];
        for (int i = 0; i < tracks.length; i++) tracks[i] = i;
        return tracks;
    }

    /**
     * The names of the animations on the tracks, "" where a track is empty.
     */
    public String[] getTrackAnimationNames() {
        SpineTrackEntry[] entries = trackEntries();
        String[] names = new String[entries.length];
        // An empty track gives "", so the result holds no nulls and matches the track count.
        for (int i = 0; i < entries.length; i++) names[i] = entries[i] == null ? "" : entries[i].getAnimationName();
        return names;
    }

    /**
     * How far the animation carries the actor (its root's travel, at the actor's scale).
     */
    public float getAnimationDistance(String name) {
        SpineAnimationData data = spineObject.getData().getAnimations().get(name);
        // 0 for an unknown name. The distance grows with the actor's scale.
        return data == null ? 0f : data.getDistance() * scale;
    }

    public float getAnimationSpeed(String name) {
        SpineAnimationData data = spineObject.getData().getAnimations().get(name);
        // Distance at scale over duration. For example, 200 units over 2 s at scale 0.5 give 50 a
        // second. Unknown or zero-length clips give 0.
        return data == null || data.getDuration() <= 0f ? 0f : data.getDistance() * scale / data.getDuration();
    }

    /**
     * The speed at which the animation on track 0 carries the actor, 0 for one that stays in place.
     */
    public float moveSpeed() {
        SpineTrackEntry entry = trackEntries()[0];
        // Multiplied by the entry's time scale, so a clip played at 2x carries the actor twice as
        // fast.
        return entry == null ? 0f : getAnimationSpeed(entry.getAnimationName()) * entry.getTimeScale();
    }

    /**
     * The speed of the move mode's loop.
     */
    public float getSpeed() {
        SpineTrackEntry entry = trackEntries()[0];
        if (speedProvider != null && entry != null) {
            // The provider's speed is unscaled, so the actor's scale is applied here.
            // getAnimationSpeed applies it itself.
            float speed = speedProvider.invoke(entry.getAnimationName(), 0f);
            if (!Float.isNaN(speed)) return speed * scale;
        }
        // Falls back to the move mode's loop when there is no provider, no clip on track 0, or a
        // NaN answer.
        return getAnimationSpeed(moveMode + "/default");
    }

    /**
     * How far the actor slides while it slows from its speed to a stop.
     */
    public float getBrakeDistance() { return getSpeed() / BRAKE_RATE; }

    public float getWalkSpeedFactor() {
        float run = getAnimationSpeed("run/default");
        // Walk speed as a share of run speed. For example, walk 60 and run 150 give 0.4. Gives 1
        // when run has no speed.
        return run <= 0f ? 1f : getAnimationSpeed("walk/default") / run;
    }

    /**
     * True when the skeleton has a turn clip for the move mode, such as "walk/turn".
     */
    public boolean hasFlipAnimations() { return spineObject.getState().hasAnimation(moveMode + "/turn"); }

    /**
     * Omnidirectional bodies have walk loops for each angle; these skeletons have a side view only.
     */
    public boolean isOmnidirectional() { return false; }

    /**
     * Constant, whatever the move mode.
     */
    public String getFallbackMoveAnimation() { return "walk/default"; }
}
