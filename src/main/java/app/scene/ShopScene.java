/*
 * Scene group with a shop building plus a tree and a fruit stall, built with 245.0f; the shop
 * takes the group's layer.
 */
package app.scene;

import app.decor.Decoration;
import app.scenegraph.SceneGroup;

public final class ShopScene extends SceneGroup {
    public final ShopBuilding shop;

    public ShopScene() {
        super();
        ShopBuilding shopObject = new ShopBuilding("shop", 245.0f);
        this.shop = shopObject;
        addChild(shopObject);
        shopObject.setLayer(getLayer());
        addChild(new Decoration("orangeTree", 245.0f));
        addChild(new Decoration("fruitStall", 245.0f));
    }
}
