/*
 * Opens the fifth main-menu item, state 50, and scrolls its text panel down one line and back up,
 * stopping at the top. It then opens the sixth item, state 51; the right soft key leaves each
 * screen for the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextPanelTest extends GameRun {
  @BeforeClass
  public static void startToMenu() {
    startToMainMenu();
  }

  @Test
  public void aboutScrollsAndControlsGoBack() {
    press(DOWN, DOWN, DOWN, DOWN, FIRE);
    waitFor(() -> menu.state == 50);
    press(DOWN);
    assertEquals(1, field(NiceCanvas.text, "panelFirst"));
    press(UP, UP);
    assertEquals(0, field(NiceCanvas.text, "panelFirst"));
    press(SOFT_RIGHT);
    waitFor(() -> menu.state == 0);
    press(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
    waitFor(() -> menu.state == 51);
    press(SOFT_RIGHT);
    waitFor(() -> menu.state == 0);
  }
}
