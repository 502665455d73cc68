/*
 * Saves and loads the career progress held in Progress's static fields through NiceCanvas, using
 * the emulator's in-memory record store. The first test follows the new-game question, which
 * discards the save, and then continue, which resumes from the saved stage. The second test checks
 * a full round trip, a damaged record and a reset.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveTest extends GameRun {
  @BeforeClass
  public static void startToMenu() {
    startToMainMenu();
  }

  @Test
  public void newGameAsksThenDiscardsAndContinueResumesTheCareer() {
    // With a save in place, the menu's first item leads to the continue list, state 1, rather than
    // straight to code entry, state 2, as it does with no save.
    Progress.stage = 2;
    NiceCanvas.saveGame();
    press(FIRE);
    waitFor(() -> menu.state == 1);
    press(DOWN, FIRE);
    waitFor(() -> menu.state == 53);
    // The right soft key declines and returns to the list; the left one accepts, discards the
    // save, clears the stage and goes on to code entry.
    press(SOFT_RIGHT);
    waitFor(() -> menu.state == 1);
    press(DOWN, FIRE);
    waitFor(() -> menu.state == 53);
    press(SOFT_LEFT);
    waitFor(() -> menu.state == 2);
    assertEquals(0, Progress.stage);
    NiceCanvas.loadProgress();
    assertFalse(Progress.hasSave);

    Progress.stage = 2;
    NiceCanvas.saveGame();
    // Clearing the stage in memory shows that continue reads it back from the store rather than
    // keeping the field as it was.
    Progress.stage = 0;
    press(SOFT_RIGHT);
    waitFor(() -> menu.state == 0);
    press(FIRE);
    waitFor(() -> menu.state == 1);
    press(FIRE);
    waitFor(() -> NiceCanvas.gameState == 2);
    assertTrue(Progress.continueGame);
    assertEquals(2, Progress.stage);
    assertEquals(3, NiceCanvas.engine.target);
  }

  @Test
  public void theSaveReadsBackWholeAndADamagedOneIsNotValid() throws Exception {
    Progress.stage = 1;
    Progress.unlocked[1] = true;
    NiceCanvas.saveGame();
    Progress.stage = 0;
    Progress.unlocked[1] = false;
    NiceCanvas.loadProgress();
    assertTrue(Progress.hasSave && Progress.saveValid);
    assertEquals(1, Progress.stage);
    assertTrue(Progress.unlocked[1]);

    RecordStore store = RecordStore.openRecordStore("progress", false);
    // Record 1 is overwritten with five bytes that do not form a valid save; loading still finds a
    // save but marks it as not valid.
    store.setRecord(1, new byte[] { 1, 0, 1, 0, 9 }, 0, 5);
    store.closeRecordStore();
    NiceCanvas.loadProgress();
    assertTrue(Progress.hasSave);
    assertFalse(Progress.saveValid);

    // After a reset no save is found at all, unlike the damaged case, where a save is found but is
    // not valid.
    NiceCanvas.resetProgress();
    NiceCanvas.loadProgress();
    assertFalse(Progress.hasSave);
  }
}
