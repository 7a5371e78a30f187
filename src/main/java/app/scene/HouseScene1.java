/*
 * Scene group holding a house building followed by nine decorations, bushes, a fence and thuyas,
 * each built with 245.0f.
 */
package app.scene;

import app.decor.Decoration;
import app.scenegraph.SceneGroup;

public final class HouseScene1 extends SceneGroup {
    public final HouseBuilding house;

    public HouseScene1() {
        super();
        HouseBuilding houseObject = new HouseBuilding("first_line_house_1", 245.0f);
        this.house = houseObject;
        addChild(houseObject);
        // The house takes the group's current layer. It stays reachable through the final field,
        // while the decorations are reachable only as children.
        houseObject.setLayer(getLayer());
        addChild(new Decoration("bush1", 245.0f));
        addChild(new Decoration("bush3", 245.0f));
        addChild(new Decoration("fence1", 245.0f));
        addChild(new Decoration("thuya1", 245.0f));
        addChild(new Decoration("thuya2", 245.0f));
        addChild(new Decoration("thuya3", 245.0f));
        addChild(new Decoration("thuya7", 245.0f));
        addChild(new Decoration("thuya8", 245.0f));
        addChild(new Decoration("thuya9", 245.0f));
    }
}
