/*
 * Repeatable test scene that always uses home-in variant 2. At init it builds a hidden firewood
 * spine actor from the grandpa folder and atlas, and adds it to the village container once loaded,
 * unless the village has been disposed by then. At start it sets start point 23, faces right and
 * queues moves to points 0 and then 2.
 */
package app.scenes

import fa.Direction
import fl.SpineActor
import movement.MoveCommand
import up.Mood

/**
 * The superclass type is always 1, whatever value is passed.
 */
class GrandpaTestbedScene private constructor(actor: SpineActor, mood: Mood, type: Int) : GrandpaScene("grandpa_testbed", actor, 1) {
    init {
        setRepeatable(true)
    }
    override fun pickVariant(): Int {
        return 2
    }

    private var stateIndex = 1


    fun walkToFirewood(){
        setStartPoint(23)
        setActorDirection(Direction.RIGHT)


        val mode = MoveCommand.MoveType.MOVE
        addCommand(MoveCommand(0, mode))
        addCommand(MoveCommand(2, mode))
    }


    /**
     * Left empty, so every move in this scene is queued by walkToFirewood in doStart.
     */
    override fun addCommands() {
    }

    override fun doStart() {
        initActor()
        walkToFirewood()
    }

    override fun doInit() {
        super.doInit()
        val firewoodActor = SpineActor(getLandscape()).apply {
            isVisible = false
            name = "firewood"
            setFolder("grandpa")
            setAtlas("grandpa")
            setSkeletons(arrayOf("firewood.skel"))
            setAnimationName("animation")
            scale = 1f
        }
        firewoodActor.onReady {
            addFirewoodActor(firewoodActor)
        }
    }

    private fun addFirewoodActor(firewoodActor: SpineActor) {
        val village = grandpaActor
        if (!village.isDisposed) {
            village.getContainer().addChild(firewoodActor)
        }
    }

    companion object {
        fun create(actor: SpineActor, mood: Mood) = GrandpaTestbedScene(actor, mood, 1)
    }
}
