// Stand-in for the landscape renderer's display tree (rs.lib.mp.pixi), which is not rebuilt: objects with a name, a
// position, a scale and a visibility, in containers; nothing is drawn.
package rs.lib.mp.pixi;

public class DisplayObject {
    private String name = "";
    private boolean visible = true;
    private float x;
    private float y;
    private float scaleX = 1f;
    private float scaleY = 1f;
    Container parent;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean getVisible() { return visible; }
    public float getX() { return x; }
    public void setX(float x) { this.x = x; }
    public float getY() { return y; }
    public void setY(float y) { this.y = y; }
    public float getScaleX() { return scaleX; }
    public void setScaleX(float scaleX) { this.scaleX = scaleX; }
    public float getScaleY() { return scaleY; }
    public void setScaleY(float scaleY) { this.scaleY = scaleY; }
    public Container getParent() { return parent; }

    /**
     * The object was put on the stage, or taken off it.
     */
    protected void doStageAdded() {}
    protected void doStageRemoved() {}
}
