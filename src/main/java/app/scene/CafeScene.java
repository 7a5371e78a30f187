/*
 * Scene group that builds a cafe from a building followed by six chair and table decorations, all
 * with the same 245.0f argument.
 */
package app.scene;

import app.decor.Decoration;
import app.scenegraph.SceneGroup;

public final class CafeScene extends SceneGroup {
    public CafeBuilding cafe;

    public CafeScene() {
        super();
        CafeBuilding cafeObject = new CafeBuilding("cafe", 245.0f);
        this.cafe = cafeObject;
        addChild(cafeObject);
        // The building is given the group's layer after it is added, and the field keeps it
        // reachable after construction.
        cafeObject.setLayer(getLayer());
        addChild(new Decoration("cafeChair1", 245.0f));
        addChild(new Decoration("cafeChair2", 245.0f));
        addChild(new Decoration("cafeTable1", 245.0f));
        addChild(new Decoration("cafeChair3", 245.0f));
        addChild(new Decoration("cafeChair4", 245.0f));
        addChild(new Decoration("cafeTable2", 245.0f));
    }
}
