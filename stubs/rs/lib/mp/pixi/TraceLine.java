// Stand-in for the renderer's trace line (rs.lib.mp.pixi), which is not rebuilt: its colour, alpha and width.
package rs.lib.mp.pixi;

public class TraceLine extends DisplayObject {
    private int color;
    private float alpha = 1f;
    private float lineWidth = 1f;

    public void setColor(int color) { this.color = color; }
    public void setAlpha(float alpha) { this.alpha = alpha; }
    public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }
}
