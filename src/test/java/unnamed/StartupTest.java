/*
 * Starts with a locale that is not in the game's language list, so the game shows its language
 * list before the sound question. One test picks the second language and answers yes to sound; the
 * other checks what findLanguage returns for several locale strings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartupTest extends GameRun {
  @BeforeClass
  public static void startWithoutLanguage() {
    start("xx");
  }

  @Test
  public void languageListThenSoundQuestionThenMainMenu() {
    waitFor(() -> field(menu, "startupStep") == 1);
    assertEquals(0, MenuScreen.languageIndex);
    // Up from the first language wraps to the second, and down wraps back again, which fits the
    // two languages the other test waits for.
    press(UP);
    assertEquals(1, MenuScreen.languageIndex);
    press(DOWN);
    assertEquals(0, MenuScreen.languageIndex);
    press(DOWN, FIRE);
    waitFor(() -> field(menu, "startupStep") == 3);
    // The game state is still 0 while the sound question waits for an answer.
    assertEquals(0, NiceCanvas.gameState);
    press(SOFT_LEFT);
    assertTrue(MenuScreen.soundEnabled);
    waitFor(() -> menu.state == 0);
    assertEquals(NiceCanvas.text.font.stringWidth("Spielen"), NiceCanvas.text.stringWidth(21));
  }

  @Test
  public void findLanguageFallsBackToTheSavedLanguage() {
    waitFor(() -> Effects.languageCount == 2);
    // de-DE matches language 1 and EN matches language 0, an unknown code gives -1, and null gives
    // -2 while savedLanguage is 1.
    assertEquals(1, NiceCanvas.text.findLanguage("de-DE"));
    assertEquals(0, NiceCanvas.text.findLanguage("EN"));
    assertEquals(-1, NiceCanvas.text.findLanguage("fr"));
    NiceCanvas.savedLanguage = 1;
    assertEquals(-2, NiceCanvas.text.findLanguage(null));
    // savedLanguage is set back to 0 so that the value set above does not carry into later calls.
    NiceCanvas.savedLanguage = 0;
  }
}
