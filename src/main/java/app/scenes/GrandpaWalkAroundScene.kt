/*
 * Repeatable walk around the house. It queues eleven MOVE commands, from point 9 through to point
 * 2, starts the actor at point 2 and adds a go-home command to the home waypoint. The umbrella
 * overlay is added at init, and inertia is turned off, as in the base class.
 */
package app.scenes

import fl.SpineActor
import movement.MoveCommand
import xp.ActorScript

class GrandpaWalkAroundScene(actor: SpineActor) : GrandpaScene("grandpa_walk_around_house", actor, 0) {

    override fun addCommands() {
        val mode = MoveCommand.MoveType.MOVE
        addCommand(MoveCommand(9, mode))
        addCommand(MoveCommand(45, mode))
        addCommand(MoveCommand(12, mode))
        addCommand(MoveCommand(14, mode))
        addCommand(MoveCommand(15, mode))
        addCommand(MoveCommand(10, mode))
        addCommand(MoveCommand(11, mode))
        addCommand(MoveCommand(13, mode))
        addCommand(MoveCommand(20, mode))
        addCommand(MoveCommand(3, mode))
        addCommand(MoveCommand(2, mode))
    }

    override fun doStart() {
        startAt(2)
        addCommand(ActorScript.GoHomeCommand(ActorScript.HOME_WAYPOINT))
    }

    override fun doInit() {
        super.doInit()
        addUmbrellaOverlay()
    }

    init {
        getMovement().addFlag(SpineActor.MovementFlag.NO_INERTIA)
        setRepeatable(true)
    }
}
