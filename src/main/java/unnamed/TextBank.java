package unnamed;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text, drawn in the device's font. /languages.txt lists the languages, one "code name"
 * a line; /text_(code).txt holds one "id text" a line, where '|' breaks a line in a panel.
 */
public final class TextBank {
  public Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
  private String[] codes;
  private String[] names;
  /**
   * Text ids index this array directly, so ids run 0 to 599. An id with no line reads as null.
   */
  private String[] strings = new String[600];
  private String[] panelLines = new String[0];
  private int panelTitle = -1;
  private int panelFlags;
  private int panelFirst;
  private int panelRows;
  private int panelWidth;
  private int panelHeight;
  private int panelX;
  private int panelY;
  private int panelOffset;

  private static String[] readLines(String path) {
    Vector lines = new Vector();
    StringBuffer line = new StringBuffer();
    try {
      // A missing file ends the read in the catch block, giving no lines or only those read so
      // far.
      Reader reader = new InputStreamReader(TextBank.class.getResourceAsStream(path), "UTF-8");
      int c;
      while ((c = reader.read()) != -1) {
        if (c == '\n') {
          lines.addElement(line.toString());
          line.setLength(0);
        } else if (c != '\r') {
          line.append((char) c);
        }
      }
      reader.close();
    }
    catch (Exception ignored) {
    }
    // A last line without a newline is still kept.
    if (line.length() > 0)
      lines.addElement(line.toString());
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  public final void loadLanguages() {
    String[] lines = readLines("/languages.txt");
    this.codes = new String[lines.length];
    this.names = new String[lines.length];
    for (int i = 0; i < lines.length; i++) {
      // The code is the part before the first space, the name the rest: "de Deutsch" gives "de"
      // and "Deutsch".
      int space = lines[i].indexOf(' ');
      this.codes[i] = lines[i].substring(0, space);
      this.names[i] = lines[i].substring(space + 1);
    }
    Effects.languageCount = lines.length;
  }

  /**
   * Returns the index of the locale's language ("de", "de-DE"), or -1 - the fallback index when
   * it has none: the language last saved in the settings, else the first.
   */
  public final int findLanguage(String locale) {
    if (locale != null) {
      for (int i = 0; i < this.codes.length; i++) {
        // The locale is lowercased and matched by prefix, so "de-DE" finds "de". Codes must be
        // lowercase, and the first match in file order wins.
        if (locale.toLowerCase().startsWith(this.codes[i]))
          return i;
      }
    }
    // savedLanguage 2 returns -3; the caller gets the index back as -1 - result.
    return -1 - NiceCanvas.savedLanguage;
  }

  public final void setLanguage(byte index) {
    String[] lines = readLines(new StringBuffer().append("/text_").append(this.codes[index]).append(".txt").toString());
    for (int i = 0; i < lines.length; i++) {
      int space = lines[i].indexOf(' ');
      // Each id is overwritten in place. An id missing from the new file keeps the previous
      // language's text.
      this.strings[Integer.parseInt(lines[i].substring(0, space))] = lines[i].substring(space + 1);
    }
  }

  public final int stringWidth(int id) {
    return this.font.stringWidth(this.strings[id]);
  }

  /** Draws text id in black. */
  public final void drawString(Graphics g, int id, int x, int y, int anchor) {
    g.setColor(0);
    g.setFont(this.font);
    g.drawString(this.strings[id], x, y, anchor);
  }

  /**
   * Opens a panel of text textId, width x height around the centre, showing its lines from line
   * first. Flag 128 marks a question, whose lines are centred.
   */
  public final void openPanel(int title, int textId, int flags, int first, int width, int height, int centreX, int centreY) {
    this.panelTitle = title;
    this.panelFlags = flags;
    this.panelFirst = first;
    this.panelWidth = width;
    this.panelHeight = height;
    // Centre 64, 84 with width 126 and height 130 puts the corner at 1, 19.
    this.panelX = centreX - (width >> 1);
    this.panelY = centreY - (height >> 1);
    // With a font height of 13, a height of 130 gives 122 / 13 = 9 rows, or 8 with a title.
    this.panelRows = (height - 8) / this.font.getHeight() - ((title != -1) ? 1 : 0);
    // Leaves 4 pixels of margin on each side.
    this.panelLines = wrap(this.strings[textId], width - 8);
  }

  // Breaks the text at each '|' and wraps it at the spaces to the width.
  private String[] wrap(String text, int width) {
    Vector lines = new Vector();
    int start = 0;
    int lastSpace = -1;
    // The loop runs one past the end and treats it as '|', so the last line is always added.
    for (int i = 0; i <= text.length(); i++) {
      char c = (i < text.length()) ? text.charAt(i) : '|';
      if ((c == ' ') || (c == '|')) {
        // A line breaks at the last space once it grows too wide. A word wider than the panel
        // keeps a line of its own.
        if ((this.font.substringWidth(text, start, i - start) > width) && (lastSpace > start)) {
          lines.addElement(text.substring(start, lastSpace));
          start = lastSpace + 1;
        }
        if (c == '|') {
          lines.addElement(text.substring(start, i));
          start = i + 1;
        }
        // lastSpace is also set at '|'. It then falls below start, so no break reaches back into
        // the finished line.
        lastSpace = i;
      }
    }
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  /** Up and down scroll the panel a line. */
  public final void updatePanel() {
    if (NiceCanvas.upPressed) {
      NiceCanvas.upPressed = false;
      if (this.panelFirst > 0)
        this.panelFirst -= 1;
    } else if (NiceCanvas.downPressed) {
      NiceCanvas.downPressed = false;
      // Scrolling stops once the last row shows the last line.
      if (this.panelFirst + this.panelRows < this.panelLines.length)
        this.panelFirst += 1;
    }
  }

  public final void setPanelOffset(int x) {
    this.panelOffset = x;
  }

  public final void paintPanel(Graphics g) {
    int x = this.panelX + this.panelOffset;
    // 4 pixels of padding at the top.
    int y = this.panelY + 4;
    int lineHeight = this.font.getHeight();
    boolean centred = (this.panelFlags & 128) != 0;
    NiceCanvas.drawBox(g, x, this.panelY, this.panelWidth, this.panelHeight);
    g.setFont(this.font);
    g.setColor(16777215);
    if (this.panelTitle != -1) {
      g.drawString(this.strings[this.panelTitle], x + (this.panelWidth >> 1), y, Graphics.TOP | Graphics.HCENTER);
      y += lineHeight;
    }
    if ((centred) && (this.panelLines.length < this.panelRows))
      y += (this.panelRows - this.panelLines.length) * lineHeight >> 1;
    for (int i = this.panelFirst; (i < this.panelLines.length) && (i < this.panelFirst + this.panelRows); i++) {
      if (centred)
        g.drawString(this.panelLines[i], x + (this.panelWidth >> 1), y, Graphics.TOP | Graphics.HCENTER);
      else
        g.drawString(this.panelLines[i], x + 4, y, Graphics.TOP | Graphics.LEFT);
      y += lineHeight;
    }
  }

  /** Fills the screen's width from row top down to row bottom in the current colour. */
  public final void fillStrip(Graphics g, int top, int bottom) {
    g.fillRect(0, top, 128, bottom - top);
  }

  public final void paintLanguageList(Graphics g, int index, int offsetX) {
    int rowHeight = this.font.getHeight() + 2;
    // The list is centred on y 80, with 2 pixels between rows.
    int top = 80 - (this.names.length * rowHeight >> 1);
    NiceCanvas.drawBox(g, 14 + offsetX, top - 4, 100, this.names.length * rowHeight + 8);
    g.setFont(this.font);
    for (int i = 0; i < this.names.length; i++) {
      if (i == index) {
        g.setColor(10569028);
        // The highlight is 96 wide, inset 2 pixels inside the 100-pixel box.
        g.fillRect(16 + offsetX, top + i * rowHeight, 96, rowHeight);
      }
      g.setColor(16777215);
      g.drawString(this.names[i], 64 + offsetX, top + i * rowHeight + 1, Graphics.TOP | Graphics.HCENTER);
    }
  }
}
