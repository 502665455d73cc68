package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each test class runs in its own JVM with one running MIDlet, so game state carries from one step
 * to the next.
 */
public class CodeEntryTest extends GameRun {
  @BeforeClass
  public static void startToMenu() {
    startToMainMenu();
  }

  @Test
  public void playWithoutSaveEntersACodeThenStartsTheCareer() {
    press(FIRE);
    waitFor(() -> menu.state == 2);
    // Every cell starts at 26, the value CLEAR puts back, so 26 marks an empty cell of the five.
    assertArrayEquals(new int[] { 26, 26, 26, 26, 26 }, MenuScreen.codeChars);
    // before a character is entered the back label shows alone
    settle();
    assertTrue(textIn(90, 146, 36, 14));
    assertFalse(textIn(0, 146, 40, 14));
    // up from the top row wraps past the empty cells to the delete key; right from it to 0
    press(UP);
    assertEquals(39, field(menu, "cursor"));
    press(RIGHT);
    assertEquals(0, field(menu, "cursor"));
    press(RIGHT, DOWN, FIRE);
    assertEquals(11, MenuScreen.codeChars[0]);
    // once a character is entered the select label shows at the left too
    frames(2);
    assertTrue(textIn(0, 146, 40, 14));
    press(CLEAR);
    assertEquals(26, MenuScreen.codeChars[0]);
    // right from the last character, 26, skips the empty cells to the delete key, 39
    press(DOWN, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
    assertEquals(0, field(menu, "codeLength"));
    // left into the empty cells lands on the last character
    press(LEFT, LEFT, FIRE, FIRE, FIRE, FIRE, FIRE, FIRE);
    assertArrayEquals(new int[] { 25, 25, 25, 25, 25 }, MenuScreen.codeChars);
    press(CLEAR);
    assertEquals(26, MenuScreen.codeChars[4]);
    // With every character cleared there is no code, which cheatCode shows as a negative value.
    assertTrue(NiceCanvas.cheatCode < 0);
    press(SOFT_RIGHT);
    waitFor(() -> menu.state == 0);

    // with no code yet, the select key does nothing, and is not kept for after a character is entered
    NiceCanvas.cheatCode = 0;
    press(FIRE);
    waitFor(() -> menu.state == 2);
    press(SOFT_LEFT, FIRE);
    // Five frames give a queued select the time to act, so an unchanged state shows it was
    // dropped.
    frames(5);
    assertEquals(2, menu.state);
    press(SOFT_LEFT);
    waitFor(() -> NiceCanvas.gameState == 2);
    assertTrue(NiceCanvas.engine.career);
    // Without the Mode-Choice property no mode list comes first and the mode stays 0.
    assertEquals(0, NiceCanvas.session.mode);
  }
}
