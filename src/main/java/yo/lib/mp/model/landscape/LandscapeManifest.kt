package yo.lib.mp.model.landscape

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive
import yo.lib.mp.model.landscape.ui.LandscapeSurpriseMenuUi

class LandscapeManifest {
    var coverId: String? = null
    var name: String? = null

    /**
     * The landscape's own entries for the Surprises menu.
     */
    var surpriseMenuUi: LandscapeSurpriseMenuUi? = null

    var defaultView = LandscapeViewInfo(LandscapeViewInfo.ID_DAY)
    private val views = ArrayList<LandscapeViewInfo>()

    fun hasView(id: String): Boolean = views.any { it.id == id }

    /**
     * The photo's author and link, the water, and the views ("night": true) of a manifest or of the data file's entry.
     */
    fun read(json: JsonObject) {
        // Fields that are absent from the JSON become null, overwriting any earlier values.
        name = json["title"]?.jsonPrimitive?.content
        defaultView.photoAuthor = json["author"]?.jsonPrimitive?.content
        defaultView.photoUrl = json["photoUrl"]?.jsonPrimitive?.content
        defaultView.water = json["water"]?.jsonPrimitive?.content
        // The views are rebuilt on each read, with the default view always first.
        views.clear()
        views.add(defaultView)
        // The night view is added only when "night" is true; a missing or non-boolean value adds
        // none.
        if (json["night"]?.jsonPrimitive?.booleanOrNull == true) views.add(LandscapeViewInfo(LandscapeViewInfo.ID_NIGHT))
    }
}
