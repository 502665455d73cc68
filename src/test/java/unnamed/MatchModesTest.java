/*
 * Runs in name order, so the second test plays on in the quick match that the first test starts,
 * in the same game. The first test enters a code, reaches a mode list with two locked rows, finds
 * that a locked row refuses selection until it is unlocked, and starts a match. The second test
 * quits that match.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchModesTest extends GameRun {
  /**
   * Colour of the lock icon's pixels, as read back through pixel() at x 120.
   */
  private static final int LOCK = 0xE6BE28;

  @BeforeClass
  public static void startToMenu() {
    startToMainMenu();
  }

  @Test
  public void a_codeFirstThenLockedModesThenAQuickMatch() {
    press(DOWN, FIRE);
    waitFor(() -> menu.state == 2);
    press(FIRE, SOFT_LEFT);
    waitFor(() -> menu.state == 13);
    // the lock icons on rows 2 and 3 (Pro and Legend)
    waitFor(() -> (pixel(120, 34) == LOCK) && (pixel(120, 48) == LOCK));
    press(DOWN, FIRE);
    // Twenty frames give a refused choice time to show; the state staying 13 means the locked row
    // was not taken.
    frames(20);
    assertEquals(13, menu.state);
    // Unlocking the second mode in memory makes its row's lock icon go away on the next paints,
    // without any key press.
    Progress.unlocked[1] = true;
    waitFor(() -> pixel(120, 34) != LOCK);
    press(FIRE);
    waitFor(() -> menu.state == 15);
    press(DOWN, FIRE);
    waitFor(() -> NiceCanvas.gameState == 3);
    assertFalse(NiceCanvas.engine.career);
    // Expects the target to be 10 >> 2, which is 2, and the clock to be 2000, give or take 250.
    assertEquals(10 >> 2, NiceCanvas.engine.target);
    assertEquals(8 * 250, NiceCanvas.engine.clock, 250);
  }

  @Test
  public void b_quitMatchEndsTheQuickMatchBackInItsModeList() {
    // Waits, through CareerMatchTest's helper, for the match left running by the first test before
    // opening its pause menu.
    CareerMatchTest.waitForMatch();
    press(SOFT_RIGHT);
    waitFor(() -> menu.state == 12);
    press(UP, FIRE);
    waitFor(() -> menu.state == 54);
    press(SOFT_LEFT);
    waitFor(() -> (NiceCanvas.gameState == 1) && (menu.state == 15));
    assertFalse(NiceCanvas.engine.playing);
  }
}
