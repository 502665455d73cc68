/*
 * Checks that with the Help-Disabled property set in a temporary JAD file, the main menu's fourth
 * item opens state 50 instead of 6.
 */
package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

public class HelpDisabledTest extends GameRun {
  @BeforeClass
  public static void startWithoutHelp() {
    startToMainMenuWith("Help-Disabled");
  }

  @Test
  public void theFourthItemIsAboutNotHelp() {
    press(DOWN, DOWN, DOWN, FIRE);
    waitFor(() -> menu.state == 50);
  }
}
