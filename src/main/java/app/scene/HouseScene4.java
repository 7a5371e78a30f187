/*
 * Scene group with a house building, a sale sign and two fences, all built with 245.0f; the house
 * takes the group's layer.
 */
package app.scene;

import app.decor.Decoration;
import app.scenegraph.SceneGroup;

public final class HouseScene4 extends SceneGroup {
    public HouseBuilding house;

    public HouseScene4() {
        super();
        HouseBuilding house = new HouseBuilding("first_line_house_4", 245.0f);
        this.house = house;
        addChild(house);
        house.setLayer(getLayer());
        addChild(new Decoration("signForSale", 245.0f));
        addChild(new Decoration("fence10", 245.0f));
        addChild(new Decoration("fence11", 245.0f));
    }
}
