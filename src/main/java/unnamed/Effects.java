package unnamed;

/**
 * Holds the number of lines read from /languages.txt. It stays 0 until they are loaded.
 */
public final class Effects {
  // set by TextBank.loadLanguages()
  public static int languageCount = 0;
}
