package app.grandpa

import landscape.LandscapePart
import app.scene.Hill

class HillsLandscape : LandscapePart("hills") {
    init {
        var i = 0
        for (distance in hillDistances) {
            // Incremented before the id is built, so ids start at "hill1".
            i++
            val hillId = "hill$i"
            // The first two hills use dedicated classes; every later hill is a fixed
            // Hill with its distance set from the same data.
            if (hillId == "hill1") {
                add(FirstHill(distance))
            } else if (hillId == "hill2") {
                add(SecondHill(distance))
            } else {
                val hill = Hill(hillId, distance)
                hill.setDistance(distance)
                hill.isFixed = true
                add(hill)
            }
        }
    }

}
