package unnamed;

import javax.microedition.lcdui.Graphics;

import com.ea.fifastreet3.NovusMidlet;

/** The help screen: pages of help text (ids 250 on), left and right turn them, the right soft key leaves. */
public final class HelpPanel {
  // A deployment setting: the application property Help-Disabled set to true.
  public static boolean disabled = false;
  /**
   * The pages are text ids 250, 251 and 252.
   */
  private static int pageCount = 3;
  private int page;

  public HelpPanel(NovusMidlet midlet) {
    disabled = "true".equals(midlet.getAppProperty("Help-Disabled"));
  }

  public final void reset() {
    this.page = 0;
    openPage();
  }

  private void openPage() {
    // Title -1 means the panel has no title. The panel is 126 x 130, centred on 64, 84.
    NiceCanvas.text.openPanel(-1, 250 + this.page, 0, 0, 126, 130, 64, 84);
  }

  /** Returns true when the player leaves. */
  public final boolean update() {
    if ((NiceCanvas.leftPressed) || (NiceCanvas.rightPressed)) {
      // Left adds pageCount - 1, so page 0 wraps to 2 without going negative. If both arrows are
      // down, right wins.
      this.page = (this.page + (NiceCanvas.rightPressed ? 1 : pageCount - 1)) % pageCount;
      NiceCanvas.leftPressed = false;
      NiceCanvas.rightPressed = false;
      openPage();
    }
    NiceCanvas.text.updatePanel();
    // This read clears the right soft key, so one press leaves once.
    return NiceCanvas.rightSoftPressed();
  }

  public final void paint(Graphics g) {
    NiceCanvas.drawText(g, 24, 64, 2, Graphics.TOP | Graphics.HCENTER, 0);
    NiceCanvas.text.setPanelOffset(0);
    NiceCanvas.text.paintPanel(g);
    g.setColor(0);
    g.drawString(new StringBuffer().append(this.page + 1).append('/').append(pageCount).toString(), 64, 159, Graphics.BOTTOM | Graphics.HCENTER);
    NiceCanvas.paintSoftKeys(g, 7, -1);
  }
}
