package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The pitch's markings, painted once a render over the first layer's tiles and under its objects:
 * the outline, the halfway line and the centre circle, whose diameter paint() is given.
 */
public final class Backdrop {
  // the scene's object sprites
  public Sprite[] sprites;
  private boolean painted;

  public final void reset() {
    this.painted = false;
  }

  public final void paint(Graphics g, TileSceneRenderer scene, int circle, int layer) {
    // Only the first call after reset() draws. Later calls in the same render return at once.
    if (this.painted)
      return;
    this.painted = true;
    int x = Game.PITCH_LEFT - scene.cameraX;
    int y = Game.PITCH_TOP - scene.cameraY;
    int width = Game.PITCH_RIGHT - Game.PITCH_LEFT;
    int height = Game.PITCH_BOTTOM - Game.PITCH_TOP;
    g.setColor(16777215);
    g.drawRect(x, y, width, height);
    g.drawLine(x, y + (height >> 1), x + width, y + (height >> 1));
    // The pitch is 288 x 480. A circle of 64 gives a box at x + 112, y + 208, which centres it on
    // the halfway line.
    g.drawArc(x + (width - circle >> 1), y + (height - circle >> 1), circle, circle, 0, 360);
  }
}
