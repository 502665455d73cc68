/*
 * With the Mode-Choice property set, starting a new game after a code shows a mode list, state 3,
 * and choosing its second row sets the session's mode to 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class ModeChoiceTest extends GameRun {
  @BeforeClass
  public static void startWithModeChoice() {
    startToMainMenuWith("Mode-Choice");
  }

  @Test
  public void theModeListComesBeforeTheCareerAndSetsTheMode() {
    press(FIRE);
    waitFor(() -> menu.state == 2);
    press(FIRE, SOFT_LEFT);
    waitFor(() -> menu.state == 3);
    press(DOWN, FIRE);
    waitFor(() -> NiceCanvas.gameState == 2);
    assertEquals(1, NiceCanvas.session.mode);
  }
}
