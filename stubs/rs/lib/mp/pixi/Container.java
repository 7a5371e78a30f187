// Stand-in for the landscape renderer's container (see DisplayObject): its children, in drawing order.
package rs.lib.mp.pixi;

import java.util.ArrayList;
import java.util.List;

public class Container extends DisplayObject {
    private final List<DisplayObject> children = new ArrayList<>();

    public List<DisplayObject> getChildren() { return children; }

    public void addChild(DisplayObject child) {
        if (child.parent != null) child.parent.removeChild(child);
        children.add(child);
        child.parent = this;
        child.doStageAdded();
    }

    public void removeChild(DisplayObject child) {
        if (children.remove(child)) {
            child.parent = null;
            child.doStageRemoved();
        }
    }
}
