/*
 * Opens the main menu's fourth item, state 6, and turns its panel's pages by key, reading the page
 * number from the help panel's private field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class HelpTest extends GameRun {
  @BeforeClass
  public static void startToMenu() {
    startToMainMenu();
  }

  @Test
  public void pagesTurnBothWaysAndBackLeaves() {
    press(DOWN, DOWN, DOWN, FIRE);
    waitFor(() -> menu.state == 6);
    press(RIGHT);
    assertEquals(1, field(menu.helpPanel, "page"));
    // From page 1, one left press reaches page 0 and a second goes on to page 2, so paging does
    // not stop at the first page.
    press(LEFT, LEFT);
    assertEquals(2, field(menu.helpPanel, "page"));
    press(SOFT_RIGHT);
    waitFor(() -> menu.state == 0);
  }
}
