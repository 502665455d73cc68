package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprite fonts: font n is the glyph sheet /font(n).png in frames of 8 x 12 pixels, one glyph a
 * frame. Each font is loaded once and kept.
 */
public final class SpriteFont {
  private static Graphics graphics;
  /**
   * Fonts are kept by id, so each sheet is loaded once.
   */
  private static Hashtable fonts = new Hashtable();

  public static void prepare(Graphics g) {
    graphics = g;
  }

  /** sheet is the glyph sheet, or null to load the font's own. */
  public static SlotLayout load(int id, Image sheet) {
    SlotLayout font = (SlotLayout) fonts.get(new Integer(id));
    if (font == null) {
      try {
        // A given sheet is used only on first load; later calls return the kept font whatever
        // sheet they pass.
        if (sheet == null)
          sheet = Image.createImage(new StringBuffer().append("/font").append(id).append(".png").toString());
        font = new SlotLayout();
        font.glyphs = new Sprite(sheet, 8, 12);
        font.count = font.glyphs.getRawFrameCount();
        fonts.put(new Integer(id), font);
      }
      catch (Exception ignored) {
      }
    }
    return font;
  }

  /** Draws glyph index at its own size (scale 1, the only one used). */
  public static void drawChar(SlotLayout font, int index, int scale, int x, int y, int anchor) {
    if ((anchor & Graphics.HCENTER) != 0)
      x -= font.glyphs.getWidth() >> 1;
    font.glyphs.setFrame(index);
    font.glyphs.setPosition(x, y);
    // prepare() must have set the Graphics before anything is drawn.
    font.glyphs.paint(graphics);
  }
}
