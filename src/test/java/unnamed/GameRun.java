package unnamed;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.app.Headless;

import com.ea.fifastreet3.NovusMidlet;

/**
 * Starts the MIDlet in the emulator's headless mode, in the test's JVM (one JVM per test class),
 * and drives it through its canvas's keys.
 */
abstract class GameRun {
  /**
   * Negative key codes, passed straight to the canvas's keyPressed and keyReleased.
   */
  static final int UP = -1;
  static final int DOWN = -2;
  static final int LEFT = -3;
  static final int RIGHT = -4;
  static final int FIRE = -5;
  static final int SOFT_LEFT = -6;
  static final int SOFT_RIGHT = -7;
  static final int CLEAR = -8;
  static NiceCanvas canvas;
  static MenuScreen menu;

  static void start(String locale, String... arguments) {
    // Set before the emulator starts, so the MIDlet's first language lookup sees it.
    System.setProperty("microedition.locale", locale);
    // Four slots beyond the arguments: three options first, the MIDlet class last; two arguments
    // give length 6, at indexes 3 and 4.
    String[] all = new String[arguments.length + 4];
    all[0] = "--usesystemclassloader";
    // Record stores are kept in memory, so each test class's JVM starts without a save.
    all[1] = "--rms";
    all[2] = "memory";
    System.arraycopy(arguments, 0, all, 3, arguments.length);
    all[all.length - 1] = "com.ea.fifastreet3.NovusMidlet";
    Headless.main(all);
    // The instance is null until the MIDlet starts, and the canvas becomes current only later.
    waitFor(() -> (NovusMidlet.instance != null) && (Display.getDisplay(NovusMidlet.instance).getCurrent() instanceof NiceCanvas));
    canvas = (NiceCanvas) Display.getDisplay(NovusMidlet.instance).getCurrent();
    menu = NiceCanvas.menu;
  }

  /** Starts in English, answers the sound question with no and waits for the main menu. */
  static void startToMainMenu(String... arguments) {
    start("en-GB", arguments);
    // Step 3 is the sound question, which SOFT_RIGHT answers with no.
    waitFor(() -> field(menu, "startupStep") == 3);
    press(SOFT_RIGHT);
    waitFor(() -> menu.state == 0);
  }

  /** Waits until the menu's slide has ended and a frame has been painted after it. */
  static void settle() {
    waitFor(() -> field(menu, "transitionPhase") == 0);
    // Two frames let the first paint after the slide finish before pixels are read.
    frames(2);
  }

  /** Starts to the main menu with one application property set, as a JAD file gives it. */
  static void startToMainMenuWith(String property) {
    try {
      File jad = File.createTempFile("game", ".jad");
      try (FileWriter writer = new FileWriter(jad)) {
        writer.write(property + ": true\n");
      }
      startToMainMenu("--propertiesjad", jad.getPath());
    }
    catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Taps each key, down then up, once the menu's slide has ended, and waits until the program has
   * taken it or let it go, its release has been cleared and that frame has finished.
   */
  static void press(int... keys) {
    for (int key : keys) {
      waitFor(() -> field(menu, "transitionPhase") == 0);
      canvas.keyPressed(key);
      canvas.keyReleased(key);
      // All key flags down and no queued release means the program has taken or let go of the key.
      waitFor(() -> !(NiceCanvas.upPressed || NiceCanvas.downPressed || NiceCanvas.leftPressed || NiceCanvas.rightPressed
          || NiceCanvas.firePressed || NiceCanvas.clearPressed || NiceCanvas.leftSoftKey || NiceCanvas.rightSoftKey)
          && ((Vector) value(canvas, "released")).isEmpty());
      frames(1);
    }
  }

  static void waitFor(BooleanSupplier condition) {
    // Any single wait fails after 20 seconds.
    long deadline = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > deadline)
        fail("timed out");
      // Polls every 5 ms.
      frames(0);
    }
  }

  static void frames(int count) {
    try {
      // About 40 ms a frame plus 5 ms; frames(2) sleeps 85 ms.
      Thread.sleep(5 + count * 40);
    }
    catch (InterruptedException ex) {
      throw new RuntimeException(ex);
    }
  }

  /** A private field of the program, read as an int. */
  static int field(Object owner, String name) {
    // Any numeric field works; a byte or short field is widened.
    return ((Number) value(owner, name)).intValue();
  }

  static Object value(Object owner, String name) {
    try {
      // getDeclaredField sees only the runtime class's own fields, not those of its superclasses.
      Field field = owner.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(owner);
    }
    catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  /** The colour of a pixel of the screen as last painted. */
  static int pixel(int x, int y) {
    try {
      // The emulator's GameCanvas back buffer holds what the canvas last drew.
      Field field = GameCanvas.class.getDeclaredField("offscreenBuffer");
      field.setAccessible(true);
      return pixel((Image) field.get(canvas), x, y);
    }
    catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  /** The colour of a pixel of an image. */
  static int pixel(Image image, int x, int y) {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    // Alpha is dropped so colours compare as 0xRRGGBB.
    return rgb[0] & 0xFFFFFF;
  }

  /** Whether text (black pixels) stands in the rectangle. */
  static boolean textIn(int x, int y, int width, int height) {
    for (int i = x; i < x + width; i++) {
      for (int j = y; j < y + height; j++) {
        // Only pure black counts; a zero width or height gives false.
        if (pixel(i, j) == 0)
          return true;
      }
    }
    return false;
  }
}
