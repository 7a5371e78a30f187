package app.grandpa

import landscape.LandscapePart
import app.scene.CommentEditFragment

class HillsLandscape : LandscapePart("hills") {
    init {
        var i = 0
        for (houseData in hillDistances) {
            // Incremented before the id is built, so ids start at "hill1".
            i++
            val hillId = "hill$i"
            // The first two hills use dedicated classes; every later hill is a fixed
            // CommentEditFragment with its distance set from the same data.
            if (hillId == "hill1") {
                add(FirstHill(houseData))
            } else if (hillId == "hill2") {
                add(SecondHill(houseData))
            } else {
                val hill = CommentEditFragment(hillId, houseData)
                hill.setDistance(houseData)
                hill.isFixed = true
                add(hill)
            }
        }
    }

}
