package unnamed;

/** The mode picked in the mode choice (0 or 1), read by the match. */
public final class Session {
  /**
   * In mode 1 the player kicks at 10 instead of 6.
   */
  public int mode = 0;

  public final void setMode(int newMode) {
    this.mode = newMode;
  }
}
