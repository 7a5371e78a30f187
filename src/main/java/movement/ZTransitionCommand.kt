/*
 * Plays a one-shot clip on track 0 and positions the actor from a named bone's motion while it
 * runs. start derives zScale from the projected start and target and the bone's position at the
 * clip's end. It hooks a pre-update listener that resets the root bone and a post-update listener
 * that stores the bone's world position in bonePos and re-bases the root on it. update turns
 * bonePos into an offset from startPos each frame, and complete unhooks the listeners; with flip
 * the actor turns around at the end.
 */
package movement

import animation.TrackParams
import fa.Direction.toSign as directionSign
import fa.Direction.opposite as oppositeDirection
import rc.Vec2
import rc.Vec3
import rs.lib.mp.spine.SpineObject
import kotlin.math.abs

class ZTransitionCommand(private val animName: String, private val boneName: String, private val z: Float, private val flip: Boolean): ScriptCommand() {
    private var zScale: Float = 0f
    private var startPos: Vec2 = Vec2();
    private var bonePos: Vec2 = Vec2();
    private var nodeIndex = -1;


    override fun complete() {
        if(!script.spine.isDisposed()) {
            // Dispatches pre-update once more so the root bone is reset before unhooking; every
            // listener on both signals is removed, not only the two added in start.
            script.spineObject().onPreUpdate.dispatch(script.spineObject());
        }
        script.spineObject().onPostUpdate.removeAll();
        script.spineObject().onPreUpdate.removeAll();

        super.complete();
    }


    override fun start() {
        script.actor.isVisible = true
        val entry = checkNotNull(script.itemGroup().setAnimation(0, TrackParams(animName, false)))

        startPos = script.actor.getWorldPositionXZ()
        val start = script.projectXz(startPos)
        // With nodeIndex at -1 the target is the point (0, z).
        val dst = script.projectXz(if(nodeIndex == -1) Vec2(0f, z) else script.path().node(nodeIndex).position())
        val bonePosition = script.spineObject().getBonePosition(boneName, entry.getTrackDuration())

        // The bone must have moved vertically by the clip's end, since its y divides zScale below.
        if (!(abs(bonePosition.coords()[1]) > 1e-6f)) {
            throw IllegalStateException("inspect the \"" + boneName + "\" bone position: " + bonePosition)
        }

        // For example, an unprojected gap of 30 with actor scale 1.5 and bone y 10 gives zScale
        // 30/(1.5·10) = 2.
        zScale = ((script.unproject(dst, script.actor.getWorldZ()).components()[1] - script.unproject(start, script.actor.getWorldZ()).components()[1]) /
            (script.actor.getScale() * bonePosition.coords()[1]))
        check(zScale.isFinite())

        script.spineObject().onPreUpdate.add { s: SpineObject -> resetRootBone(s) };
        script.spineObject().onPostUpdate.add { s: SpineObject -> alignRootToBone(s); };

    }

    private fun resetRootBone(s: SpineObject) {
        val b = checkNotNull(script.spineObject().getSkeleton().findBone("root"))
        b.setScaleX(-1f);
        b.setScaleY(1f);
        script.spineObject().setBonePosition("root", Vec2());
    }

    private fun alignRootToBone(s: SpineObject) {
        val bb = checkNotNull(script.spineObject().getSkeleton().findBone(boneName))
        // bs is the inverse of the bone's scale: a bone scale of 0.5 gives root scale (−2, 2) and
        // root position bonePos·2.
        val bs = 1f / bb.getScale();
        bonePos = Vec2(bb.getWorldX(), bb.getWorldY());
        val b = checkNotNull(script.spineObject().getSkeleton().findBone("root"))
        b.setScaleX(-bs);
        b.setScaleY(bs);
        script.spineObject().setBonePosition("root", bonePos.copy().scale(bs));
    }

    override fun update(f: Float) {
        val entry = checkNotNull(script.spine.trackEntries()[0])
        if (entry.isComplete()) {
            if (flip) {
                script.setDirection(oppositeDirection(script.direction()));
                script.mover().velocity().components()[0] = 0.0f;
                script.mover().velocity().components()[2] = 0.0f;
                script.mover().velocity().components()[1] = 0.0f;
                // After zeroing, x velocity becomes walkSpeed·sign/rate in the new facing, e.g.
                // 2·(−1)/4 = −0.5.
                script.mover().velocity().components()[0] = script.walkSpeed() * directionSign(script.direction()) / script.mover().rate();
            }
            complete();
            return;
        }
        val spineObject = script.spine
        val sc = spineObject.getScale();
        val dir = spineObject.getDirection();
        val d = directionSign(dir).toFloat();
        // bonePos comes from the last post-update; its x part is mirrored by the facing sign, and
        // both parts are scaled by the spine scale and zScale.
        val scaledOffset = bonePos
            .scale(sc)
            .multiply(Vec2(d, 1f))
            .scale(zScale)

        // The offset's x shifts x from the start, and its y becomes the middle coordinate; the
        // start's second coordinate stays as the third.
        val worldPoint = Vec3(startPos.coords()[0] + scaledOffset.coords()[0], scaledOffset.coords()[1], startPos.coords()[1])
        val actorPos = script.projectPoint(worldPoint)
        script.actor.setWorldPosition(script.toWorldPosition(actorPos));



    }

    override fun describe(): String {
        if(nodeIndex == -1) {
            return "zTransition($animName, bone=$boneName, z=$z, flip=$flip)"
        } else {
            return "zTransition($animName, bone=$boneName, node=$nodeIndex, flip=$flip)"
        }
    }
}
