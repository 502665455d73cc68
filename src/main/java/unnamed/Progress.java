package unnamed;

/**
 * The career: the stage reached and the unlock flags of the match modes (index 1 unlocks mode 32,
 * index 2 mode 34). NiceCanvas saves and loads it in the record store.
 */
public final class Progress {
  public static boolean hasSave = false;
  public static boolean saveValid = false;
  public static boolean continueGame = false;
  public static int stage = 0;
  /**
   * The save holds one byte per flag, so the record is length + 2 bytes.
   */
  public static boolean[] unlocked = new boolean[3];
}
