/*
 * Checks that the main menu's selection wraps both ways, that the highlight bar grows frame by
 * frame to the selected label's width, and that only the select soft-key label is drawn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest extends GameRun {
  @BeforeClass
  public static void startToMenu() {
    startToMainMenu();
  }

  @Test
  public void upAndDownWrapAroundAndTheHighlightWidens() {
    // Up from item 0 wraps to item 6, and down from 6 passes 0 to reach 1, so 6 is the last item.
    press(UP);
    assertEquals(6, menu.selection);
    press(DOWN, DOWN);
    assertEquals(1, menu.selection);
    int first = field(menu, "highlightSegments");
    // The full count of segments is the label's pixel width shifted right by 3, plus 2, kept
    // between 3 and 11; a 40-pixel label gives 5 plus 2, so 7 segments.
    int full = Math.min(11, Math.max(3, (NiceCanvas.text.stringWidth(227) >> 3) + 2));
    assertTrue(first < full);
    waitFor(() -> field(menu, "highlightSegments") == full);
  }

  @Test
  public void softKeysShowSelectAlone() {
    waitFor(() -> textIn(0, 146, 40, 14));
    assertFalse(textIn(90, 146, 36, 14));
  }
}
