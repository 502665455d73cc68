/*
 * Plays one career through the running game, one step per test in name order; each step starts
 * from the screen and the save that the step before it left, so no step runs alone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One career, its steps in order of their names. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerMatchTest extends GameRun {
  @BeforeClass
  public static void startACareer() {
    startToMainMenu();
    press(FIRE);
    waitFor(() -> menu.state == 2);
    press(FIRE, SOFT_LEFT);
    waitForMatch();
  }

  static void waitForMatch() {
    waitFor(() -> (NiceCanvas.gameState >= 2) && (NiceCanvas.loadCounter == 0) && menu.fadeInDone);
  }

  @Test
  public void a_theNewCareerRendersItsTilesAndObjects() {
    // the player stands 12 pixels under the screen's centre, the ball 64 pixels above him
    waitFor(() -> (pixel(64, 80) == 0x1E3CC8) && (pixel(64, 25) == 0xFAFAFA) && (pixel(10, 120) == 0x328C32));
  }

  @Test
  public void b_aMoveIntoTheWallIsRefused() {
    // From x 100 the 8-frame run steps 3 to 97, but the next step to 94 would cross the left edge
    // at 96, so it is refused and the run stops.
    NiceCanvas.engine.playerX = 100;
    press(LEFT);
    frames(10);
    assertEquals(97, NiceCanvas.engine.playerX);
  }

  @Test
  public void c_pauseStopsTheClockAndResumeRestartsIt() {
    press(SOFT_RIGHT);
    waitFor(() -> menu.state == 11);
    int clock = NiceCanvas.engine.clock;
    frames(5);
    assertEquals(clock, NiceCanvas.engine.clock);
    press(FIRE);
    waitFor(() -> NiceCanvas.engine.clock < clock);
  }

  @Test
  public void d_aGoalWinsAndTheCareerMovesOnAndSaves() {
    // A new career plays level 4, so one goal wins; the first step up brings the player within 8
    // pixels of the ball, which is then kicked up through the goal mouth at x 240.
    NiceCanvas.engine.ballX = 240;
    NiceCanvas.engine.ballY = 110;
    NiceCanvas.engine.playerX = 240;
    NiceCanvas.engine.playerY = 118;
    press(UP);
    waitFor(() -> NiceCanvas.engine.goals == 1);
    assertEquals(1, NiceCanvas.engine.result);
    assertEquals(1, Progress.stage);
    assertTrue(Progress.unlocked[1]);
    waitFor(() -> (NiceCanvas.gameState == 1) && (menu.state == 0));
  }

  @Test
  public void e_afterARestartContinueResumesTheSavedCareer() {
    // Clearing the in-memory career shows that continuing restores stage 1 from the save, which
    // plays level 8 and so needs 2 goals.
    Progress.stage = 0;
    Progress.unlocked[1] = false;
    press(FIRE);
    waitFor(() -> menu.state == 1);
    press(FIRE);
    waitForMatch();
    assertEquals(1, Progress.stage);
    assertTrue(Progress.unlocked[1]);
    assertEquals(2, NiceCanvas.engine.target);
  }

  @Test
  public void f_quitPastStageTwoSavesAndStopsTheMatchOnceConfirmed() {
    // State 52 is left once with the right soft key, and the match keeps playing; the left soft
    // key then ends the match, and the save read back holds stage 3.
    Progress.stage = 3;
    press(SOFT_RIGHT);
    waitFor(() -> menu.state == 11);
    press(UP, FIRE);
    waitFor(() -> menu.state == 52);
    press(SOFT_RIGHT);
    waitFor(() -> menu.state == 11);
    assertTrue(NiceCanvas.engine.playing);
    press(UP, FIRE);
    waitFor(() -> menu.state == 52);
    press(SOFT_LEFT);
    waitFor(() -> menu.state == 0);
    assertFalse(NiceCanvas.engine.playing);
    Progress.stage = 0;
    NiceCanvas.loadProgress();
    assertEquals(3, Progress.stage);
  }

  @Test
  public void g_aFirePressedInAMatchThatTimesOutOpensNothingInTheMenu() {
    press(FIRE);
    waitFor(() -> menu.state == 1);
    press(FIRE);
    waitForMatch();
    // Ten frames before time runs out; the match never reads FIRE, and the press must not act on
    // the menu that the match returns to.
    NiceCanvas.engine.clock = 10;
    press(FIRE);
    waitFor(() -> NiceCanvas.engine.result == -1);
    waitFor(() -> (NiceCanvas.gameState == 1) && (menu.state == 0));
    settle();
    frames(5);
    assertEquals(0, menu.state);
    assertEquals(0, menu.selection);
  }
}
