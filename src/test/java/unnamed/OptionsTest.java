/*
 * Works through the options rows in turn: it toggles sound twice, turns vibration off and checks
 * that the stored setting survives a reload, then picks the second language and checks that the
 * text changes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class OptionsTest extends GameRun {
  @BeforeClass
  public static void startToMenu() {
    startToMainMenu();
  }

  @Test
  public void soundVibrationAndLanguage() {
    press(DOWN, DOWN, FIRE);
    waitFor(() -> menu.state == 5);
    press(FIRE);
    assertTrue(MenuScreen.soundEnabled);
    press(FIRE);
    assertFalse(MenuScreen.soundEnabled);

    // After a single press, vibration is off.
    press(DOWN, FIRE);
    assertFalse(MenuScreen.vibrationEnabled);
    // the next start reads the choice back
    MenuScreen.vibrationEnabled = true;
    NiceCanvas.loadSettings();
    assertFalse(MenuScreen.vibrationEnabled);

    press(DOWN, FIRE);
    waitFor(() -> menu.state == 55);
    press(DOWN, FIRE);
    waitFor(() -> menu.state == 0);
    assertEquals(1, MenuScreen.languageIndex);
    // The width of string 21 must equal the width of the German word, which shows that the text
    // table was reloaded for language 1.
    assertEquals(NiceCanvas.text.font.stringWidth("Spielen"), NiceCanvas.text.stringWidth(21));
  }
}
