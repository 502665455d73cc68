package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import com.ea.fifastreet3.NovusMidlet;

/**
 * The canvas and its frame loop: start-up, the menu, the loading screen and the match. It holds the
 * key flags and the helpers that the menu and the match share.
 */
public final class NiceCanvas extends GameCanvas implements Runnable {
  public static boolean upPressed;
  public static boolean downPressed;
  public static boolean leftPressed;
  public static boolean rightPressed;
  public static boolean firePressed;
  public static boolean clearPressed;
  public static boolean backKeyPressed;
  public static boolean leftSoftKey;
  public static boolean rightSoftKey;
  /**
   * destroyApp clears this flag; run() then leaves its loop.
   */
  public static boolean running = true;
  // 0 start-up, 1 the menu (the pause menu too), 2 a career match, 3 a quick match
  public static int gameState = 0;
  public static int loadCounter;
  public static int cheatCode;
  public static int lockIcon = 0;
  // the language saved in the settings, offered first when the locale has no language
  public static int savedLanguage = 0;
  public static Game engine = new Game();
  public static TileSceneRenderer context;
  public static Session session = new Session();
  public static TextBank text;
  public static MenuScreen menu;
  public static SpriteBank spriteBank;
  private static Random randomizer = new Random();
  static Player player;
  // the codes of the keys released and not yet cleared, oldest first
  private final Vector released = new Vector();

  public NiceCanvas() {
    // Passing false means key events still arrive in keyPressed and keyReleased.
    super(false);
    setFullScreenMode(true);
    // Settings load first, because findLanguage falls back on savedLanguage.
    loadSettings();
    text = new TextBank();
    context = new TileSceneRenderer();
    menu = new MenuScreen();
    spriteBank = new SpriteBank();
  }

  protected void keyPressed(int keyCode) {
    setKey(keyCode, true);
  }

  /** A released key's flags are cleared at the end of the next frame, so that a short tap still acts once. */
  protected void keyReleased(int keyCode) {
    released.addElement(new Integer(keyCode));
  }

  /** Soft keys -6 and -7, clear -8 and back -11, as most handsets give them; the rest by game action. */
  private void setKey(int keyCode, boolean down) {
    if (keyCode == -6) {
      leftSoftKey = down;
    } else if (keyCode == -7) {
      rightSoftKey = down;
    } else if (keyCode == -8) {
      clearPressed = down;
    } else if (keyCode == -11) {
      backKeyPressed = down;
      // The back key acts as the right soft key everywhere.
      rightSoftKey = down;
    } else {
      switch (getGameAction(keyCode)) {
      case UP:
        upPressed = down;
        break;
      case DOWN:
        downPressed = down;
        break;
      case LEFT:
        leftPressed = down;
        break;
      case RIGHT:
        rightPressed = down;
        break;
      case FIRE:
        firePressed = down;
        break;
      default:
        break;
      }
    }
  }

  /**
   * The match and panels clear flags as they use them. A repeat sets them again, so a held key
   * keeps acting.
   */
  protected void keyRepeated(int keyCode) {
    keyPressed(keyCode);
  }

  public static boolean leftSoftPressed() {
    // Reading the flag clears it, so one press is handled once.
    boolean pressed = leftSoftKey;
    leftSoftKey = false;
    return pressed;
  }

  public static boolean rightSoftPressed() {
    boolean pressed = rightSoftKey;
    rightSoftKey = false;
    return pressed;
  }

  public void run() {
    Graphics g = getGraphics();
    context.setGraphics(g);
    while (running) {
      long frameStart = System.currentTimeMillis();
      // Only releases queued before this frame are applied. A key pressed and released inside a
      // frame is still seen once.
      int releasedBefore = released.size();
      frame(g);
      for (int i = 0; i < releasedBefore; i++) {
        // Releases are removed oldest first, so they are applied in the order they arrived.
        setKey(((Integer) released.elementAt(0)).intValue(), false);
        released.removeElementAt(0);
      }
      flushGraphics();
      // Frames are 40 ms, 25 a second. A late frame still sleeps 1 ms.
      long rest = 40 - (System.currentTimeMillis() - frameStart);
      try {
        Thread.sleep((rest > 0) ? rest : 1);
      }
      catch (InterruptedException ignored) {
      }
    }
    NovusMidlet.instance.notifyDestroyed();
  }

  private void frame(Graphics g) {
    switch (gameState) {
    case 0:
      if (menu.updateStartup())
        gameState = 1;
      menu.paintStartup(g);
      return;
    case 1:
      menu.update();
      menu.paint(g, spriteBank);
      if (menu.finished) {
        // The menu hands over: the loading screen, then the match that it started.
        menu.finished = false;
        menu.startFadeOut();
        gameState = engine.career ? 2 : 3;
      }
      return;
    default:
      // During loading the match is neither updated nor painted. The fade-in starts when the
      // counter reaches 0.
      if (loadCounter > 0) {
        if ((menu.fadingOut) && (menu.fadeOutStep()))
          menu.addShake(20);
        menu.paintFade(g, true);
        loadCounter -= 1;
        if (loadCounter == 0)
          menu.startFadeIn();
        return;
      }
      if (MenuScreen.quitConfirmed) {
        // stopMatch() makes engine.update() return false this frame, so the match hands back to
        // the menu.
        MenuScreen.quitConfirmed = false;
        stopMatch();
      }
      if (rightSoftPressed()) {
        // While the pause menu shows, the match is not updated, so its clock stops.
        menu.openPauseMenu();
        return;
      }
      if (!engine.update()) {
        gameState = 1;
        // Goes back to the screen recorded in returnState and returnTitleId.
        menu.changeState(engine.returnState, engine.returnTitleId, 0, false);
        return;
      }
      engine.paint(g);
      if (!menu.fadeInDone) {
        menu.fadeInStep();
        menu.paintFade(g, false, false);
      }
    }
  }

  /** Draws text id; font 0, the text's own, is the only font. */
  public static void drawText(Graphics g, int id, int x, int y, int anchor, int font) {
    text.drawString(g, id, x, y, anchor);
  }

  public static void drawBox(Graphics g, int x, int y, int width, int height) {
    g.setColor(3158064);
    g.fillRect(x, y, width, height);
    g.setColor(16777215);
    // width - 1 keeps the outline inside the filled box.
    g.drawRect(x, y, width - 1, height - 1);
  }

  /** Labels the soft keys with text ids, the right key's first; -1 leaves a key without a label. */
  public static void paintSoftKeys(Graphics g, int rightId, int leftId) {
    g.setClip(0, 0, 128, 160);
    if (rightId != -1)
      text.drawString(g, rightId, 126, 159, Graphics.BOTTOM | Graphics.RIGHT);
    if (leftId != -1)
      text.drawString(g, leftId, 2, 159, Graphics.BOTTOM | Graphics.LEFT);
  }

  public static int random(int n) {
    // Returns 0 to n - 1. n must be positive, or nextInt throws.
    return randomizer.nextInt(n);
  }

  /** Plays /sound(n).wav. */
  public static void playSound(int n) {
    try {
      // Only one sound plays at a time; a new one cuts the last. Any failure, such as a missing
      // file, leaves the game silent.
      if (player != null)
        player.close();
      player = Manager.createPlayer(NiceCanvas.class.getResourceAsStream(new StringBuffer().append("/sound").append(n).append(".wav").toString()), "audio/x-wav");
      player.start();
    }
    catch (Exception ignored) {
    }
  }

  public static void vibrate(int ms) {
    Display.getDisplay(NovusMidlet.instance).vibrate(ms);
  }

  public static String getPlatformLocale() {
    return System.getProperty("microedition.locale");
  }

  /**
   * The save is one record: the stage, a byte per unlock flag, then the low byte of their sum.
   * hasSave tells that it exists, saveValid that it reads back whole.
   */
  public static void loadProgress() {
    Progress.hasSave = false;
    Progress.saveValid = false;
    byte[] data = read("progress");
    if (data == null)
      return;
    Progress.hasSave = true;
    // A record of the wrong length or checksum leaves hasSave true, saveValid false and the
    // progress untouched.
    if ((data.length != Progress.unlocked.length + 2) || (checksum(data) != data[data.length - 1]))
      return;
    // For example, stage 1 with flags {0, 1, 0} is stored as 1, 0, 1, 0, 2.
    Progress.stage = data[0];
    for (int i = 0; i < Progress.unlocked.length; i++)
      Progress.unlocked[i] = data[i + 1] != 0;
    Progress.saveValid = true;
  }

  /** A new career: stage 0, nothing unlocked, and the old save discarded. */
  public static void resetProgress() {
    Progress.stage = 0;
    Progress.continueGame = false;
    for (int i = 0; i < Progress.unlocked.length; i++)
      Progress.unlocked[i] = false;
    try {
      // Any exception here is ignored, for example when the store does not exist.
      RecordStore.deleteRecordStore("progress");
    }
    catch (Exception ignored) {
    }
  }

  public static void saveGame() {
    byte[] data = new byte[Progress.unlocked.length + 2];
    // The stage is kept in one byte, so only its low 8 bits are saved.
    data[0] = (byte) Progress.stage;
    for (int i = 0; i < Progress.unlocked.length; i++)
      data[i + 1] = (byte) (Progress.unlocked[i] ? 1 : 0);
    data[data.length - 1] = checksum(data);
    write("progress", data);
  }

  // the low byte of the sum of all bytes but the last
  private static byte checksum(byte[] data) {
    // The bytes are summed as signed values; the cast keeps the low 8 bits, the same as the stored
    // byte.
    int sum = 0;
    for (int i = 0; i < data.length - 1; i++)
      sum += data[i];
    return (byte) sum;
  }

  public static void saveSettings(byte language) {
    // The settings record is two bytes: the language index, then the vibration flag.
    write("settings", new byte[] { language, (byte) (MenuScreen.vibrationEnabled ? 1 : 0) });
  }

  static void loadSettings() {
    byte[] data = read("settings");
    if (data != null) {
      savedLanguage = data[0];
      MenuScreen.vibrationEnabled = data[1] != 0;
    }
  }

  public static void stopMatch() {
    engine.playing = false;
  }

  private static byte[] read(String name) {
    try {
      RecordStore store = RecordStore.openRecordStore(name, false);
      // The first record added to a new store gets id 1, so this read matches write().
      byte[] data = store.getRecord(1);
      store.closeRecordStore();
      return data;
    }
    catch (Exception ex) {
      // A missing store or any read error means "no record".
      return null;
    }
  }

  private static void write(String name, byte[] data) {
    try {
      RecordStore store = RecordStore.openRecordStore(name, true);
      // The first write adds record 1; later writes overwrite it.
      if (store.getNumRecords() == 0)
        store.addRecord(data, 0, data.length);
      else
        store.setRecord(1, data, 0, data.length);
      store.closeRecordStore();
    }
    catch (Exception ignored) {
    }
  }
}
