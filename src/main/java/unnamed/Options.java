package unnamed;

/**
 * Static switches; NovusMidlet sets showModeChoice before the canvas is built.
 */
public final class Options {
  // A deployment setting: the application property Mode-Choice set to true.
  public static boolean showModeChoice = false;
  public static boolean specialMode = false;
}
