package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

public class HelpDisabledTest extends GameRun {
  @BeforeClass
  public static void startWithoutHelp() throws IOException {
    File jad = File.createTempFile("game", ".jad");
    try (FileWriter writer = new FileWriter(jad)) {
      writer.write("Help-Disabled: true\n");
    }
    startToMainMenu("--propertiesjad", jad.getPath());
  }

  @Test
  public void theFourthItemIsAboutNotHelp() {
    press(DOWN, DOWN, DOWN, FIRE);
    waitFor(() -> menu.state == 50);
  }
}
