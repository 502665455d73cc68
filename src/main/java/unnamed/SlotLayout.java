package unnamed;

import javax.microedition.lcdui.game.Sprite;

/** A loaded sprite font: its glyphs, one frame each. */
public final class SlotLayout {
  /**
   * The glyph sheet's frame count, taken when the font loads.
   */
  public int count;
  public Sprite glyphs;
}
