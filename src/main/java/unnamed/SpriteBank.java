package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** The menu's sprites; the lock icon sits at NiceCanvas.lockIcon. */
public final class SpriteBank {
  /**
   * One slot, indexed by lockIcon 0. If /lock.png fails to load, the slot stays null.
   */
  public Sprite[] sprites = new Sprite[1];

  public SpriteBank() {
    try {
      this.sprites[NiceCanvas.lockIcon] = new Sprite(Image.createImage("/lock.png"), 10, 12);
    }
    catch (Exception ignored) {
    }
  }
}
