/*
 * Up from the first item wraps to the last one, which opens the quit question, state 52; the right
 * soft key cancels it, and the left one stops the game loop.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class QuitTest extends GameRun {
  @BeforeClass
  public static void startToMenu() {
    startToMainMenu();
  }

  @Test
  public void noReturnsToTheMenuAndYesEndsTheMidlet() {
    press(UP, FIRE);
    waitFor(() -> menu.state == 52);
    press(SOFT_RIGHT);
    waitFor(() -> menu.state == 0);
    press(UP, FIRE);
    waitFor(() -> menu.state == 52);
    press(SOFT_LEFT);
    assertTrue(!NiceCanvas.running);
  }
}
