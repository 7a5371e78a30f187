// Stand-in for the renderer's filled rectangle (rs.lib.mp.pixi), which is not rebuilt: its size and colour.
package rs.lib.mp.pixi;

public class SolidRect extends Container {
    private float width;
    private float height;
    private int color;

    public float getWidth() { return width; }
    public void setWidth(float width) { this.width = width; }
    public float getHeight() { return height; }
    public void setHeight(float height) { this.height = height; }
    public void setColor(int color) { this.color = color; }
}
