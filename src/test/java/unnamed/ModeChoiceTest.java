package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

public class ModeChoiceTest extends GameRun {
  @BeforeClass
  public static void startWithModeChoice() throws IOException {
    File jad = File.createTempFile("game", ".jad");
    try (FileWriter writer = new FileWriter(jad)) {
      writer.write("Mode-Choice: true\n");
    }
    startToMainMenu("--propertiesjad", jad.getPath());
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
