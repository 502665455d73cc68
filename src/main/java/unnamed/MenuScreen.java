/*
 * Runs the menu front end as a state machine: update reads the key flags on NiceCanvas once per
 * frame and acts on the current state, and paint draws that state. Most moves between states go
 * through changeState, which records the target and starts a slide. paintMenu then animates the
 * slide and swaps in the pending state halfway through, and update ignores input until the slide
 * ends. Popup states from firstPopupState up show a text panel from NiceCanvas.text and remember
 * the screen they were opened from, so the back key can return there. The class also holds the
 * pause menu, the five-character code entry that packs into NiceCanvas.cheatCode, the startup
 * language and sound questions, and the fade and shake effects drawn around the logo.
 */
package unnamed;

import com.ea.fifastreet3.NovusMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuScreen {
  /**
   * Toggled from the options list and set by the startup sound question; paintMenu picks one of
   * two colours from it for the box beside item 35.
   */
  public static boolean soundEnabled = false;
  public static boolean vibrationEnabled = true;
  /**
   * Set only when the quit popup in state 54 is confirmed; nothing in this class clears it again.
   */
  public static boolean quitConfirmed = false;
  /**
   * Drives state 6: update and paint hand that state to it instead of the list, and its update
   * returning true leads back to the main menu.
   */
  public HelpPanel helpPanel;
  /**
   * Set when the item 227 route has to pass through code entry first; in state 2 it sends the
   * confirm key on to state 13 instead of starting a game, and the back key then also clears
   * NiceCanvas.cheatCode.
   */
  private boolean pendingModeSelect = false;
  // states from here on show a text panel instead of a list
  public static int firstPopupState = 50;
  /**
   * Current screen; it starts at 10, which the first update turns into a forward slide to the main
   * menu (state 0). Values below menuItems.length index that table.
   */
  public int state = 10;
  /**
   * Row index into menuItems[state]; update wraps it at both ends, and states 3 and 4 use the
   * index itself rather than the item id.
   */
  public int selection = 0;
  /**
   * Text id drawn above the list or panel, or -1 for no title.
   */
  private int titleId = -1;
  private int row = 0;
  /**
   * Text ids of each list, indexed by state. Rows 0, 1, 3, 4, 5 and 11 to 16 have entries; the
   * empty rows belong to states that show no list, and the popup states lie past the end of the
   * table. update matches most rows by id rather than position, but states 3 and 4 use the row
   * index, so reordering those two rows changes behaviour. updateStartup may replace row 0.
   */
  private int[][] menuItems = { { 21, 227, 23, 24, 25, 194, 26 }, { 28, 27 }, new int[0], { 190, 191 }, { 153, 154, 155 },
      { 35, 37, 38 }, new int[0], new int[0], new int[0], new int[0], new int[0], { 29, 23, 194, 26 },
      { 29, 23, 194, 224 }, { 33, 32, 34 }, { 43, 45, 44, 47 }, { 43, 45, 44, 47 }, { 43, 45, 44, 47 } };
  /**
   * Highlight pieces cut into 12 by 15 pixel frames; paintMenu uses frame 0 for the left end,
   * frame 2 for the right end and frame 1 between them.
   */
  public static Sprite buttonSprite;
  public Image speakerImage;
  private Image logoImage;
  public boolean finished = false;
  public static Image stripImage;
  public boolean loaded = false;
  /**
   * Target of a pending slide, copied into state, selection and titleId by paintMenu at the
   * midpoint of the transition.
   */
  private int nextState;
  private int nextSelection;
  private int nextTitleId;
  /**
   * Screen that options or a popup was opened from, captured by changeState; 0 means the main
   * menu, and the back key in those states returns there.
   */
  private int returnState;
  private int returnTitleId = -1;
  /**
   * NiceCanvas.gameState from before the pause menu opened, written back to resume play or to
   * confirm quitting.
   */
  private int savedGameState;
  /**
   * 0 means idle; 1 to 3 slide left for a forward move and 4 to 6 slide right for a backward one,
   * each as slide out, swap state, slide in.
   */
  private int transitionPhase;
  /**
   * Horizontal shift added to the list, title, panel and logo while sliding; 0 when idle.
   */
  private int slideOffset;
  private int slideSpeed;
  /**
   * Button pieces currently drawn behind the selected row; it grows toward labelSegments and is
   * reset to 0 on a selection change so the highlight grows again.
   */
  private int highlightSegments;
  private int labelSegments;
  private int panelX;
  private int rowY;
  private int rowHeight;
  /**
   * Offset applied to the strip and logo, picked again in paintBackground while shakeAmount is
   * above zero.
   */
  private int shakeX;
  private int shakeY;
  private int shakeAmount;
  /**
   * Thickness in pixels of the black bars paintFade draws in from each edge.
   */
  private int fadeLevel;
  private int fadeVelocity;
  public boolean fadingOut;
  public boolean fadeInDone;
  private int stripScrollSlow = 0;
  /**
   * Horizontal phase of the lower strip image, kept within one image width of zero by scrollStrip.
   */
  private int stripScroll = 0;
  private static SlotLayout codeFont;
  /**
   * Number of glyphs in the code font; grid cells at or past this index hold no character.
   * Refreshed from the font by resetCode and paintCodeGrid.
   */
  public int charCount = 27;
  /**
   * Glyph index used for an empty code slot, the font's last glyph once resetCode or paintCodeGrid
   * has run.
   */
  private static int blankChar = 26;
  /**
   * The five entered glyph indices, packed into NiceCanvas.cheatCode by updateCodeEntry; slots at
   * or past codeLength hold blankChar.
   */
  public static int[] codeChars = { blankChar, blankChar, blankChar, blankChar, blankChar };
  /**
   * Grid cell under the cursor, 0 to 39 after updateCodeEntry wraps it; cell 39 is the delete key.
   */
  private byte cursor = 0;
  /**
   * How many of the five code slots are filled, from 0 to 5.
   */
  private int codeLength = 0;
  /**
   * Step of the startup sequence run by updateStartup: 0 load, 1 language picker, 2 apply
   * language, 3 sound question.
   */
  private int startupStep = 0;
  /**
   * Position in the language list, wrapped into 0 to Effects.languageCount - 1 by both pickers and
   * passed as a byte to setLanguage and saveSettings.
   */
  public static int languageIndex = 0;

  /**
   * Fills a fresh codeChars array with zeros, so until resetCode runs the slots hold glyph 0
   * rather than blankChar.
   */
  public MenuScreen() {
    this.transitionPhase = 0;
    codeChars = new int[5];
    for (int i = 0; i < 5; i++) {
      codeChars[i] = 0;
    }
    this.helpPanel = new HelpPanel(NovusMidlet.instance);
  }

  /**
   * Runs once, guarded by loaded. The strip has its own try, so a failure there still lets the
   * logo, buttons and speaker load. An image that fails to load stays null, and the painters that
   * use the strip, logo and speaker check for null.
   */
  public final void loadImages() {
    if (this.loaded) {
      return;
    }
    try {
      stripImage = Image.createImage("/menu2_lower_strip.png");
    }
    catch (Exception ignored) {
    }
    try {
      this.logoImage = Image.createImage("/menulogo.png");
      buttonSprite = new Sprite(Image.createImage("/BUTTONS.png"), 12, 15);

      this.speakerImage = Image.createImage("/speaker.png");

    }
    catch (Exception ignored) {
    }
    this.loaded = true;
  }

  /**
   * Enters the pause menu directly, without a slide. The game state is saved and replaced by 1; a
   * saved state of 2 selects list 11, anything else list 12, and the two lists differ only in
   * their last item (26 or 224).
   */
  public final void openPauseMenu() {
    this.savedGameState = NiceCanvas.gameState;
    NiceCanvas.gameState = 1;
    if (this.savedGameState == 2) {
      this.state = 11;
    } else {
      this.state = 12;
    }
    this.selection = 0;
    this.titleId = 30;
  }

  /**
   * Entering options (5) or a popup from 51 to 54 remembers the current screen as the return
   * target, except when coming from the language picker (55), so going from the picker back to
   * options keeps the original target. In this class the slide is advanced only by paintMenu, and
   * paint does not call paintMenu in state 6, so any move into or out of help switches at once.
   * Every other move stores the target and starts a slide.
   */
  public final void changeState(int newState, int newTitleId, int newSelection, boolean forward) {
    if (((newState == 5) || (newState == 51) || (newState == 52) || (newState == 53) || (newState == 54)) && (this.state != 55)) {
      this.returnState = this.state;
      this.returnTitleId = this.titleId;
    }

    if ((newState != 6) && (this.state != 6)) {
      startTransition(forward);
      this.nextState = newState;
      this.nextSelection = newSelection;
      this.nextTitleId = newTitleId;
      return;
    }

    this.state = newState;
    this.selection = newSelection;
    this.titleId = newTitleId;
  }

  /**
   * Handles one frame of input for the current state and does nothing while a slide runs. Fire and
   * the arrow flags are cleared when consumed, so one press is not seen on two frames.
   */
  public final void update() {
    if (this.transitionPhase != 0) {
      return;
    }

    // Up and down move the selection only in states that show a list; states 2, 6, 9, 10 and the
    // popups handle their own input or none.
    if ((this.state < this.menuItems.length) && (this.state != 9) && (this.state != 10) && (this.state != 2) && (this.state < firstPopupState) && (this.state != 6)) {
      if (NiceCanvas.upPressed) {
        NiceCanvas.upPressed = false;
        this.selection -= 1;
        this.highlightSegments = 0;
      } else if (NiceCanvas.downPressed) {
        NiceCanvas.downPressed = false;
        this.selection += 1;
        this.highlightSegments = 0;
      }

      // Wraps both ways: in the two-item list of state 1, up from row 0 gives -1 and becomes 1,
      // and down from row 1 gives 2 and becomes 0.
      if (this.selection < 0) {
        this.selection = this.menuItems[this.state].length - 1;
      }
      if (this.selection >= this.menuItems[this.state].length) {
        this.selection = 0;
      }
    }
    switch (this.state) {
    case 0:
      // The main menu acts on the item id under the cursor, so row 0 can change (updateStartup
      // drops id 24) without touching these branches.
      if ((NiceCanvas.firePressed) || (NiceCanvas.leftSoftPressed())) {
        NiceCanvas.firePressed = false;
        if (this.menuItems[this.state][this.selection] == 21) {
          // Item 21 starts play. With a valid save the player picks in state 1 between item 28 and
          // item 27; otherwise progress is reset and either a game starts at once or the code
          // entry opens.
          NiceCanvas.loadProgress();

          if ((Progress.hasSave) && (Progress.saveValid)) {
            changeState(1, 21, 0, true);
          } else {
            Progress.hasSave = false;
            NiceCanvas.resetProgress();
            // A non-zero cheatCode means a code was already entered; with the mode list turned off
            // there is nothing left to ask, so the engine starts with mode 0 and state 9 ends the
            // menu.
            if ((NiceCanvas.cheatCode != 0) && (!Options.showModeChoice)) {
              NiceCanvas.session.setMode(0);
              NiceCanvas.engine.start(NiceCanvas.context, 1);
              changeState(9, -1, 0, true);
            } else {
              resetCode();
              changeState(2, 21, 0, true);
            }
          }
        }
        else if (this.menuItems[this.state][this.selection] == 227) {
          // Item 227 needs a code before the match-type list: while cheatCode is still 0 the code
          // entry opens first, and pendingModeSelect routes its confirm to state 13.
          if (NiceCanvas.cheatCode == 0) {
            this.pendingModeSelect = true;
            resetCode();
            changeState(2, 21, 0, true);
          } else {
            this.pendingModeSelect = false;
            changeState(13, 227, 0, true);
          }
        }
        else if (this.menuItems[this.state][this.selection] == 22) {
          changeState(8, 22, 0, true);
        }
        else if (this.menuItems[this.state][this.selection] == 23) {
          changeState(5, 23, 0, true);
        }
        else if (this.menuItems[this.state][this.selection] == 25) {
          // Popups open their text panel in the same step as changeState, because paint in states
          // 50 to 54 draws NiceCanvas.text's panel as soon as the slide brings that state in.
          NiceCanvas.text.openPanel(-1, 534, 0, 0, 126, 130, 64, 84);
          changeState(50, 25, 0, true);
        }
        else if (this.menuItems[this.state][this.selection] == 194) {
          NiceCanvas.text.openPanel(-1, 193, 0, 0, 126, 130, 64, 84);
          changeState(51, 194, 0, true);
        }
        else if (this.menuItems[this.state][this.selection] == 24) {
          // Help switches without a slide (see changeState), and helpPanel is reset before its
          // first update.
          changeState(6, 24, 0, true);
          this.helpPanel.reset();
        }
        else if (this.menuItems[this.state][this.selection] == 26) {
          NiceCanvas.text.openPanel(-1, 202, 128, 0, 126, 130, 64, 84);
          changeState(52, 26, 0, true);
        }
      }
      // The back key on the main menu opens the same popup as item 26.
      if (NiceCanvas.backKeyPressed) {
        NiceCanvas.backKeyPressed = false;
        NiceCanvas.text.openPanel(-1, 202, 128, 0, 126, 130, 64, 84);
        changeState(52, 26, 0, true);
      }
      break;
    case 1:
      // Item 28 sets Progress.continueGame and starts the engine with 0; item 27 opens popup 53,
      // whose confirm resets progress and opens code entry.
      if ((!NiceCanvas.firePressed) && (!NiceCanvas.leftSoftPressed())) {
        if (NiceCanvas.rightSoftPressed()) {
          changeState(0, 231, 0, false);
        }
      }
      else {
        NiceCanvas.firePressed = false;
        Progress.continueGame = false;

        if (this.menuItems[this.state][this.selection] == 28) {
          Progress.continueGame = true;
          NiceCanvas.engine.start(NiceCanvas.context, 0);
          changeState(9, -1, 0, true);
        }
        else if (this.menuItems[this.state][this.selection] == 27) {
          NiceCanvas.text.openPanel(-1, 232, 0, 0, 126, 130, 64, 84);
          changeState(53, 27, 0, true);
        }
      }
      break;
    case 2:
      updateCodeEntry();
      // The confirm soft key counts only after at least one character is entered, matching paint,
      // which shows that key only then.
      if ((this.codeLength > 0) && (NiceCanvas.leftSoftPressed())) {
        if (this.pendingModeSelect) {
          this.pendingModeSelect = false;
          changeState(13, 227, 0, true);
        } else if (Options.showModeChoice) {
          changeState(3, 188, 0, true);
        } else {
          NiceCanvas.session.setMode(0);
          NiceCanvas.engine.start(NiceCanvas.context, 1);
          changeState(9, -1, 0, true);
        }
      } else if (NiceCanvas.rightSoftPressed()) {
        // Backing out of the item 227 route discards the entered code, so the main menu treats the
        // next visit as having no code.
        if (this.pendingModeSelect) {
          NiceCanvas.cheatCode = 0;
          this.pendingModeSelect = false;
        }
        changeState(0, 231, 0, false);
      }
      break;
    case 3:
      if ((NiceCanvas.firePressed) || (NiceCanvas.leftSoftPressed())) {
        NiceCanvas.firePressed = false;
        // The mode is the row index itself, so the order of menuItems[3] defines the mode numbers.
        NiceCanvas.session.setMode(this.selection);
        NiceCanvas.engine.start(NiceCanvas.context, 1);
        changeState(9, -1, 0, true);
      } else if (NiceCanvas.rightSoftPressed()) {
        changeState(2, -1, 0, false);
      }
      break;
    case 4:
      if ((NiceCanvas.firePressed) || (NiceCanvas.leftSoftPressed())) {
        NiceCanvas.leftSoftKey = false;
        NiceCanvas.firePressed = false;

        // Rows 0, 1 and 2 start the engine with 4, 8 and 12; the back key returns to pause list
        // 11.
        if (this.selection == 0)
          NiceCanvas.engine.start(NiceCanvas.context, 4);
        else if (this.selection == 1)
          NiceCanvas.engine.start(NiceCanvas.context, 8);
        else if (this.selection == 2) {
          NiceCanvas.engine.start(NiceCanvas.context, 12);
        }
        changeState(9, -1, 0, true);
      } else if (NiceCanvas.rightSoftPressed()) {
        changeState(11, -1, 0, false);
      }
      break;
    case 5:
      if ((!NiceCanvas.firePressed) && (!NiceCanvas.leftSoftPressed())) {
        if (NiceCanvas.rightSoftPressed()) {
          // Options return to the screen they were opened from, sliding forward when that is the
          // main menu and backward otherwise.
          if (this.returnState == 0)
            changeState(0, 231, 0, true);
          else
            changeState(this.returnState, this.returnTitleId, 0, false);
        }
      }
      else
      {
        NiceCanvas.firePressed = false;
        // Sound and vibration toggle in place, and switching one on gives immediate feedback
        // through playSound or vibrate. Only the vibration branch calls saveSettings. Item 38
        // opens the language picker.
        if (this.menuItems[this.state][this.selection] == 35) {
          soundEnabled = !soundEnabled;
          if (soundEnabled)
            NiceCanvas.playSound(0);
        }
        else if (this.menuItems[this.state][this.selection] == 37) {
          vibrationEnabled = !vibrationEnabled;
          if (vibrationEnabled)
            NiceCanvas.vibrate(250);
          NiceCanvas.saveSettings((byte)languageIndex);
        } else if (this.menuItems[this.state][this.selection] == 38) {
          changeState(55, 38, 0, true);
        }
      }
      break;
    case 6:
      // helpPanel.update returns true when the panel is done, which leads back to the main menu.
      if (this.helpPanel.update()) {
        changeState(0, 231, 0, false);
      }
      break;
    case 8:
      if (NiceCanvas.rightSoftPressed()) {
        changeState(0, 231, 0, false);
      }
      break;
    case 9:
      // State 9 ends this screen: finished is raised for the caller to read, and loadCounter is
      // set to 120 on every update while here.
      this.finished = true;
      NiceCanvas.loadCounter = 120;
      break;
    case 10:
      // State 10 is only the initial state; the first update starts the slide to the main menu,
      // and paint shows the logo sliding with it.
      changeState(0, 231, 0, true);
      break;
    case 11:
    case 12:
      // Resuming, by item 29 or the back key, writes savedGameState back to NiceCanvas.gameState
      // without calling changeState.
      if ((!NiceCanvas.firePressed) && (!NiceCanvas.leftSoftPressed())) {
        if (NiceCanvas.rightSoftPressed())
          NiceCanvas.gameState = this.savedGameState;
      }
      else {
        NiceCanvas.firePressed = false;
        if (this.menuItems[this.state][this.selection] == 29)
          NiceCanvas.gameState = this.savedGameState;
        else if (this.menuItems[this.state][this.selection] == 23)
          changeState(5, 23, 0, true);
        else if (this.menuItems[this.state][this.selection] == 194) {
          NiceCanvas.text.openPanel(-1, 193, 0, 0, 126, 130, 64, 84);
          changeState(51, 194, 0, true);
        }
        else if (this.menuItems[this.state][this.selection] == 26) {
          NiceCanvas.text.openPanel(-1, 202, 128, 0, 126, 130, 64, 84);
          changeState(52, 26, 0, true);
        }
        else if (this.menuItems[this.state][this.selection] == 31) {
          changeState(4, 21, 0, true);
        }
        else if (this.menuItems[this.state][this.selection] == 224) {
          NiceCanvas.text.openPanel(-1, 202, 128, 0, 126, 130, 64, 84);
          changeState(54, 224, 0, true);
        }
      }
      break;
    case 13:
      if ((!NiceCanvas.firePressed) && (!NiceCanvas.leftSoftPressed())) {
        if (NiceCanvas.rightSoftPressed())
          changeState(0, 231, 0, false);
      }
      else {
        NiceCanvas.firePressed = false;
        // specialMode is cleared on every confirm here. Items 32 and 34 lead on only when
        // Progress.unlocked[1] or [2] is set; when locked the press is consumed and nothing
        // changes, while paintMenu draws a lock icon on those rows.
        Options.specialMode = false;
        switch (this.menuItems[this.state][this.selection]) {
        case 32:
          if (Progress.unlocked[1])
            changeState(15, 227, 0, false);
          break;
        case 33:
          changeState(14, 227, 0, false);
          break;
        case 34:
          if (Progress.unlocked[2])
            changeState(16, 227, 0, false);
          break;
        default:
          break;
        }
      }
      break;
    case 14:
      if ((!NiceCanvas.firePressed) && (!NiceCanvas.leftSoftPressed())) {
        if (NiceCanvas.rightSoftPressed())
          changeState(13, 227, 0, true);
      }
      else {
        NiceCanvas.firePressed = false;
        switch (this.menuItems[this.state][this.selection]) {
        case 43:
          // The three match lists map their items to startMatch arguments. The second argument
          // depends only on the item (43, 44, 45, 47 give 4, 6, 8, 5) and the first on the list.
          // The back key returns to state 13.
          NiceCanvas.engine.startMatch(4, 4);
          break;
        case 44:
          NiceCanvas.engine.startMatch(4, 6);
          break;
        case 45:
          NiceCanvas.engine.startMatch(5, 8);
          break;
        case 47:
          NiceCanvas.engine.startMatch(4, 5);
          break;
        default:
          break;
        }
      }
      break;
    case 15:
      if ((!NiceCanvas.firePressed) && (!NiceCanvas.leftSoftPressed())) {
        if (NiceCanvas.rightSoftPressed())
          changeState(13, 227, 0, true);
      }
      else {
        NiceCanvas.firePressed = false;
        switch (this.menuItems[this.state][this.selection]) {
        case 43:
          NiceCanvas.engine.startMatch(8, 4);
          break;
        case 44:
          NiceCanvas.engine.startMatch(10, 6);
          break;
        case 45:
          NiceCanvas.engine.startMatch(10, 8);
          break;
        case 47:
          NiceCanvas.engine.startMatch(9, 5);
          break;
        default:
          break;
        }
      }
      break;
    case 16:
      if ((!NiceCanvas.firePressed) && (!NiceCanvas.leftSoftPressed())) {
        if (NiceCanvas.rightSoftPressed())
          changeState(13, 227, 0, true);
      }
      else {
        NiceCanvas.firePressed = false;
        switch (this.menuItems[this.state][this.selection]) {
        case 43:
          NiceCanvas.engine.startMatch(12, 4);
          break;
        case 44:
          NiceCanvas.engine.startMatch(12, 6);
          break;
        case 45:
          NiceCanvas.engine.startMatch(12, 8);
          break;
        case 47:
          NiceCanvas.engine.startMatch(12, 5);
          break;
        default:
          break;
        }
      }
      break;
    case 50:
      // Popup 50 is opened only from the main menu, so its back key always returns there.
      NiceCanvas.text.updatePanel();
      if (NiceCanvas.rightSoftPressed())
        changeState(0, 231, 0, false);
      break;
    case 51:
      NiceCanvas.text.updatePanel();
      if (NiceCanvas.rightSoftPressed()) {
        if (this.returnState == 0)
          changeState(0, 231, 0, true);
        else
          changeState(this.returnState, this.returnTitleId, 0, false);
      }
      break;
    case 52:
      NiceCanvas.text.updatePanel();
      if (NiceCanvas.leftSoftPressed()) {
        // returnState 0 means the popup was opened from the main menu, so confirming ends the
        // application. From the pause menu it returns to the main menu instead, and saves and
        // stops the match only when Progress.stage is above 2.
        if (this.returnState == 0)
          NiceCanvas.running = false;
        else {
          if (Progress.stage > 2) {
            NiceCanvas.saveGame();
            NiceCanvas.stopMatch();
          }
          changeState(0, 231, 0, false);
        }
      }
      else if (NiceCanvas.rightSoftPressed()) {
        if (this.returnState == 0)
          changeState(0, 231, 0, true);
        else
          changeState(this.returnState, this.returnTitleId, 0, false);
      }
      break;
    case 53:
      NiceCanvas.text.updatePanel();
      // Confirming wipes the save flag and progress, then opens code entry as a fresh start from
      // the main menu does.
      if (NiceCanvas.leftSoftPressed()) {
        Progress.hasSave = false;
        NiceCanvas.resetProgress();
        resetCode();
        changeState(2, 21, 0, true);
      }
      else if (NiceCanvas.rightSoftPressed()) {
        if (this.returnState == 0)
          changeState(0, 231, 0, true);
        else
          changeState(this.returnState, this.returnTitleId, 0, false);
      }
      break;
    case 54:
      NiceCanvas.text.updatePanel();
      // Confirming sets quitConfirmed and restores the saved game state without a changeState
      // call.
      if (NiceCanvas.leftSoftPressed()) {
        quitConfirmed = true;
        NiceCanvas.gameState = this.savedGameState;
      }
      else if (NiceCanvas.rightSoftPressed()) {
        if (this.returnState == 0)
          changeState(0, 231, 0, true);
        else
          changeState(this.returnState, this.returnTitleId, 0, false);
      }
      break;
    case 55:
      // Up and down wrap: with three languages, up from 0 gives 2. Confirm applies the language
      // and returns to the screen options were opened from; back returns to options.
      if (NiceCanvas.upPressed) {
        NiceCanvas.upPressed = false;
        languageIndex -= 1;
        if (languageIndex < 0)
          languageIndex = (Effects.languageCount - 1);
      }
      else if (NiceCanvas.downPressed) {
        NiceCanvas.downPressed = false;
        languageIndex += 1;
        if (languageIndex >= Effects.languageCount)
          languageIndex = 0;
      }
      else if ((NiceCanvas.leftSoftPressed()) || (NiceCanvas.firePressed))
      {
        NiceCanvas.firePressed = false;
        NiceCanvas.text.setLanguage((byte)languageIndex);
        if (this.returnState == 0)
          changeState(0, 231, 0, true);
        else
          changeState(this.returnState, this.returnTitleId, 0, false);
      } else if (NiceCanvas.rightSoftPressed()) {
        changeState(5, 23, 0, true);
      }
      break;
    default:
      break;
    }
  }

  public final void paint(Graphics paramGraphics, SpriteBank sprites) {
    // Draws the background first in every state, then the current screen. paintMenu is called even
    // for popup states because it also advances the slide; with state at or above menuItems.length
    // it draws no list.
    paintBackground(paramGraphics, false);
    switch (this.state) {
    case 0:
      paintMenu(paramGraphics, sprites);
      NiceCanvas.paintSoftKeys(paramGraphics, -1, 3);
      return;
    case 1:
      paintMenu(paramGraphics, sprites);
      NiceCanvas.paintSoftKeys(paramGraphics, 7, 3);
      return;
    case 2:
      paintMenu(paramGraphics, sprites);
      paintCodeEntry(paramGraphics);
      // The second soft key appears only once a character exists, matching update's check on
      // codeLength.
      if (this.codeLength > 0) {
        NiceCanvas.paintSoftKeys(paramGraphics, 7, 3);
        return;
      }
      NiceCanvas.paintSoftKeys(paramGraphics, 7, -1);
      return;
    case 3:
      paintMenu(paramGraphics, sprites);
      NiceCanvas.paintSoftKeys(paramGraphics, 7, 3);
      return;
    case 4:
      paintMenu(paramGraphics, sprites);
      NiceCanvas.paintSoftKeys(paramGraphics, 7, 3);
      return;
    case 5:
      paintMenu(paramGraphics, sprites);
      NiceCanvas.paintSoftKeys(paramGraphics, 7, 12);
      return;
    case 6:
      this.helpPanel.paint(paramGraphics);
      return;
    case 8:
      paintMenu(paramGraphics, sprites);
      NiceCanvas.paintSoftKeys(paramGraphics, 7, 3);
      return;
    case 9:
      paintMenu(paramGraphics, sprites);
      paintLogo(paramGraphics, this.slideOffset, 0);
      return;
    case 10:
      paintMenu(paramGraphics, sprites);
      paintLogo(paramGraphics, this.slideOffset, 0);
      return;
    case 11:
    case 12:
      paintMenu(paramGraphics, sprites);
      NiceCanvas.paintSoftKeys(paramGraphics, 7, 3);
      return;
    case 13:
    case 14:
    case 15:
    case 16:
      paintMenu(paramGraphics, sprites);
      NiceCanvas.paintSoftKeys(paramGraphics, 7, 3);
      break;
    case 50:
      // Popup 50 adds a filled strip through NiceCanvas.text.fillStrip, then falls into the
      // drawing it shares with popup 51.
      paramGraphics.setColor(16711680);
      NiceCanvas.text.fillStrip(paramGraphics, 1, 160);
      // falls through to draw the panel
    case 51:
      paintMenu(paramGraphics, sprites);
      // Popup titles sit at y 2 while paintMenu's titles sit at y 0; the panel takes slideOffset
      // so it moves with the title.
      NiceCanvas.drawText(paramGraphics, this.titleId, 64 + this.slideOffset, 2, Graphics.TOP | Graphics.HCENTER, 0);
      NiceCanvas.text.setPanelOffset(this.slideOffset);
      NiceCanvas.text.paintPanel(paramGraphics);
      NiceCanvas.paintSoftKeys(paramGraphics, 7, -1);
      return;
    case 52:
    case 53:
    case 54:
      paintMenu(paramGraphics, sprites);
      // Titles are optional here, and these popups show the soft key pair 5 and 4, as the startup
      // sound question does.
      if (this.titleId != -1)
        NiceCanvas.drawText(paramGraphics, this.titleId, 64 + this.slideOffset, 2, Graphics.TOP | Graphics.HCENTER, 0);
      NiceCanvas.text.setPanelOffset(this.slideOffset);
      NiceCanvas.text.paintPanel(paramGraphics);
      NiceCanvas.paintSoftKeys(paramGraphics, 5, 4);
      return;
    case 55:
      paintMenu(paramGraphics, sprites);
      if (this.titleId != -1) {
        NiceCanvas.drawText(paramGraphics, this.titleId, 64 + this.slideOffset, 2, Graphics.TOP | Graphics.HCENTER, 0);
      }
      NiceCanvas.text.paintLanguageList(paramGraphics, languageIndex, this.slideOffset);
      return;
    default:
      break;
    }
  }

  /**
   * Speed starts at 1 and doubles on each slide-out frame, so the old screen leaves slowly at
   * first.
   */
  private void startTransition(boolean forward) {
    if (forward)
      this.transitionPhase = 1;
    else
      this.transitionPhase = 4;
    this.slideOffset = 0;
    this.slideSpeed = 1;
  }

  public final void paintMenu(Graphics paramGraphics, SpriteBank sprites) {
    // slide the old screen out, switch to the next state, then slide the new one in
    switch (this.transitionPhase) {
    case 0:
      this.slideOffset = 0;
      break;
    case 1:
      // The strip scrolls faster as the offset grows: at offset -63, -63 >> 2 is -16, so it moves
      // by -(8 + 16) = -24.
      scrollStrip(-(8 + Math.abs(this.slideOffset >> 2)));

      // From offset 0 and speed 1 the offset runs -1, -3, -7, -15, -31, -63, -127, -255, so the
      // eighth frame passes -128 and moves to phase 2.
      this.slideOffset -= this.slideSpeed;
      this.slideSpeed <<= 1;

      if (this.slideOffset < -128)
        this.transitionPhase = 2;
      break;
    // Phase 2 swaps in the pending state off screen at +128 so it enters from the right, then
    // falls through so the same frame already moves it. Zeroing the segment counts makes the
    // highlight grow again on the new list.
    case 2:
      this.transitionPhase = 3;
      this.slideOffset = 128;
      this.slideSpeed = 32;
      this.state = this.nextState;
      if (this.state == 0) {
        this.titleId = -1;
      }
      this.selection = this.nextSelection;
      this.titleId = this.nextTitleId;
      this.highlightSegments = 0;
      this.labelSegments = 0;
    case 3:
      scrollStrip(-(8 + Math.abs(this.slideOffset >> 2)));
      this.slideOffset -= this.slideSpeed;
      // Phase 3 decelerates: speed 32 drops once to 16, so the offset goes 96, 80, 64, 48, 32, 16,
      // 0, then -16, which is clamped to 0 and ends the slide.
      if (this.slideSpeed > 24)
        this.slideSpeed -= 16;
      if (this.slideOffset < 0) {
        this.slideOffset = 0;
        this.transitionPhase = 0;
      }
      break;
    case 4:
      // Phases 4 to 6 mirror 1 to 3 with the sign reversed: the old screen leaves to the right,
      // the new one enters from -128, and the strip scrolls the other way.
      scrollStrip(8 + Math.abs(this.slideOffset >> 2));

      this.slideOffset += this.slideSpeed;
      this.slideSpeed <<= 1;

      if (this.slideOffset > 128)
        this.transitionPhase = 5;
      break;
    case 5:
      this.transitionPhase = 6;
      this.slideOffset = -128;
      this.slideSpeed = 32;
      this.state = this.nextState;
      if (this.state == 0) {
        this.titleId = -1;
      }
      this.selection = this.nextSelection;
      this.titleId = this.nextTitleId;
      this.highlightSegments = 0;
      this.labelSegments = 0;
    case 6:
      scrollStrip(8 + Math.abs(this.slideOffset >> 2));

      this.slideOffset += this.slideSpeed;
      if (this.slideSpeed > 24) {
        this.slideSpeed -= 16;
      }
      if (this.slideOffset > 0) {
        this.slideOffset = 0;
        this.transitionPhase = 0;
      }
      break;
    default:
      break;
    }

    // The list starts 4 pixels in, shifted by the slide; rows start at y 14 and are 14 pixels
    // apart.
    this.panelX = (4 + this.slideOffset);
    this.rowY = 14;
    this.rowHeight = 14;

    if (this.state < this.menuItems.length) {
      try {
        // Highlight width in button pieces is the label width divided by 8, plus 2, with a minimum
        // of 3; a 40-pixel label gives 5 + 2 = 7. In states with an empty list the index fails,
        // and the catch falls back to 3.
        this.labelSegments = (NiceCanvas.text.stringWidth(this.menuItems[this.state][this.selection]) >> 3) + 2;
        if (this.labelSegments < 3)
          this.labelSegments = 3;
      }
      catch (Exception ignored) {
        this.labelSegments = 3;
      }
      // widen the highlight a little each frame up to the label's width
      if (this.highlightSegments < this.labelSegments) {
        // For a target of 7 it shows 2, 4, 6, 7 on successive frames, and never more than 11
        // pieces.
        this.highlightSegments += 2;
        if (this.highlightSegments > this.labelSegments)
          this.highlightSegments = this.labelSegments;
        if (this.highlightSegments > 11)
          this.highlightSegments = 11;
      }
      // Clip back to the full 128 by 160 screen before drawing the title and rows.
      paramGraphics.setClip(0, 0, 128, 160);
      if (this.titleId != -1) {
        NiceCanvas.drawText(paramGraphics, this.titleId, 64 + this.slideOffset, 0, Graphics.TOP | Graphics.HCENTER, 0);
      }

      for (this.row = 0; this.row < this.menuItems[this.state].length; this.row += 1) {
        if (this.selection == this.row) {
          for (int segment = 0; segment < this.highlightSegments; segment++) {
            if (segment == 0)
              buttonSprite.setFrame(0);
            else if (segment == this.highlightSegments - 1)
              buttonSprite.setFrame(2);
            else {
              buttonSprite.setFrame(1);
            }
            // Pieces start 12 pixels left of the text and are spaced by the sprite's frame width;
            // the row text is then drawn over them at panelX.
            buttonSprite.setPosition(this.panelX - 12 + segment * buttonSprite.getWidth(), this.rowY + 2);
            buttonSprite.paint(paramGraphics);
          }
        }

        NiceCanvas.drawText(paramGraphics, this.menuItems[this.state][this.row], this.panelX, this.rowY, Graphics.TOP | Graphics.LEFT, 0);
        // Rows 32 and 34 get a lock icon at x 116 while the matching Progress.unlocked entry is
        // false, the same condition that blocks them in update.
        if ((this.menuItems[this.state][this.row] == 32) && (!Progress.unlocked[1])) {
          sprites.sprites[NiceCanvas.lockIcon].setFrame(0);
          sprites.sprites[NiceCanvas.lockIcon].setPosition(116 + this.slideOffset, this.rowY + 2);
          sprites.sprites[NiceCanvas.lockIcon].paint(paramGraphics);
        } else if ((this.menuItems[this.state][this.row] == 34) && (!Progress.unlocked[2])) {
          sprites.sprites[NiceCanvas.lockIcon].setFrame(0);
          sprites.sprites[NiceCanvas.lockIcon].setPosition(116 + this.slideOffset, this.rowY + 2);
          sprites.sprites[NiceCanvas.lockIcon].paint(paramGraphics);
        }

        // Rows 35 and 37 carry a black-outlined box at x 100 whose fill colour reflects
        // soundEnabled or vibrationEnabled.
        if (this.menuItems[this.state][this.row] == 35) {
          if (soundEnabled)
            paramGraphics.setColor(65280);
          else
            paramGraphics.setColor(16711680);
          paramGraphics.fillRect(100 + this.slideOffset, this.rowY + 3, 24, 12);
          paramGraphics.setColor(0);
          paramGraphics.drawRect(100 + this.slideOffset, this.rowY + 3, 24, 12);
        } else if (this.menuItems[this.state][this.row] == 37) {
          if (vibrationEnabled)
            paramGraphics.setColor(65280);
          else
            paramGraphics.setColor(16711680);
          paramGraphics.fillRect(100 + this.slideOffset, this.rowY + 3, 24, 12);
          paramGraphics.setColor(0);
          paramGraphics.drawRect(100 + this.slideOffset, this.rowY + 3, 24, 12);
        }

        this.rowY += this.rowHeight;
      }
    }
  }

  public final void addShake(int amount) {
    // Shake builds up across calls but is capped at 30; paintBackground uses up one unit per
    // frame.
    this.shakeAmount += amount;
    if (this.shakeAmount > 30)
      this.shakeAmount = 30;
  }

  public final void startFadeOut() {
    // Starts with no bars and zero speed; fadeOutStep then closes the bars in.
    this.fadeLevel = 0;
    this.fadeVelocity = 0;
    this.fadingOut = true;
    this.fadeInDone = false;
  }

  public final void startFadeIn() {
    // Starts fully covered at 64 with zero speed; fadeInStep then opens the bars out.
    this.fadeLevel = 64;
    this.fadeVelocity = 0;
    this.fadingOut = false;
    this.fadeInDone = false;
  }

  public final boolean fadeOutStep() {
    // Speed grows by 2 per call, so the levels run 0, 2, 6, 12, 20, 30, 42, 56, then 72 is clamped
    // to 64, and the ninth call returns true.
    this.fadeLevel += this.fadeVelocity;
    this.fadeVelocity += 2;

    if (this.fadeLevel >= 64) {
      this.fadingOut = false;
      this.fadeVelocity = 0;
      this.fadeLevel = 64;
      return true;
    }

    return false;
  }

  public final boolean fadeInStep() {
    // Mirrors fadeOutStep from 64: 64, 62, 58, 52, 44, 34, 22, 8, then -8, so the ninth call
    // returns true; the level is not clamped at zero.
    this.fadeLevel -= this.fadeVelocity;
    this.fadeVelocity += 2;

    if (this.fadeLevel <= 0) {
      this.fadeInDone = true;
      return true;
    }

    return false;
  }

  public final void paintFade(Graphics paramGraphics, boolean withBackground)
  {
    // This overload always draws the logo over the bars.
    paintFade(paramGraphics, withBackground, true);
  }

  public final void paintFade(Graphics paramGraphics, boolean withBackground, boolean withLogo) {
    paramGraphics.setClip(0, 0, 128, 160);
    if (withBackground)
      paintBackground(paramGraphics, false);
    paramGraphics.setClip(0, 0, 128, 160);

    paramGraphics.setColor(0);
    // Top and bottom bars, then left and right ones; at level 64 the side bars span 0 to 64 and 64
    // to 128, so together they cover the whole screen.
    paramGraphics.fillRect(0, 0, 128, this.fadeLevel);
    paramGraphics.fillRect(0, 160 - this.fadeLevel, 128, this.fadeLevel);

    paramGraphics.fillRect(0, 0, this.fadeLevel, 160);
    paramGraphics.fillRect(128 - this.fadeLevel, 0, this.fadeLevel, 160);

    if (withLogo)
      paintLogo(paramGraphics, 0, 0);
  }

  public final void paintBackground(Graphics paramGraphics, boolean withLogo) {
    paramGraphics.setClip(0, 0, 128, 160);
    // Clears the full screen with a flat colour before the strip and logo are drawn.
    paramGraphics.setColor(13287835);
    paramGraphics.fillRect(0, 0, 128, 160);

    if (this.shakeAmount > 0) {
      // Each frame with shake left takes NiceCanvas.random(shakeAmount) minus half of shakeAmount
      // for each axis and uses up one unit.
      this.shakeX = (NiceCanvas.random(this.shakeAmount) - (this.shakeAmount >> 1));
      this.shakeY = (NiceCanvas.random(this.shakeAmount) - (this.shakeAmount >> 1));
      this.shakeAmount -= 1;
    }

    if (stripImage != null) {
      // Tiles the strip along the bottom edge starting one image width left of stripScroll, so a
      // scroll anywhere within one width either way still covers 0 to 128; with a 64-pixel image
      // and scroll -10, copies land at -74, -10, 54 and 118.
      for (int x = this.stripScroll - stripImage.getWidth(); x < 128; x += stripImage.getWidth()) {
        paramGraphics.drawImage(stripImage, x + this.shakeX, 160 - stripImage.getHeight() + this.shakeY, Graphics.TOP | Graphics.LEFT);
      }
    }

    if (withLogo)
      paintLogo(paramGraphics, 0, 0);
  }

  public final void paintLogo(Graphics paramGraphics, int offsetX, int offsetY)
  {
    // Centres the logo on (64, 80), then adds the shake and the caller's offset.
    if (this.logoImage != null)
      paramGraphics.drawImage(this.logoImage, 64 - (this.logoImage.getWidth() >> 1) + this.shakeX + offsetX, 80 - (this.logoImage.getHeight() >> 1) + this.shakeY + offsetY, Graphics.TOP | Graphics.LEFT);
  }

  private void scrollStrip(int amount)
  {
    if (stripImage != null) {
      // The remainder keeps both scroll values within one image width of zero; Java's % keeps the
      // sign of the left operand, so a leftward scroll stays negative.
      this.stripScrollSlow += (amount >> 2);
      this.stripScrollSlow %= stripImage.getWidth();
      this.stripScroll += amount;
      this.stripScroll %= stripImage.getWidth();
    }
  }

  /**
   * Draws a 10 by 4 character grid in which cell n sits at column n % 10 and row n / 10, each cell
   * 10 pixels wide and 13 tall, with cell 39 as the delete key, then the five entered characters
   * in a box below it.
   */
  private void paintCodeGrid(Graphics paramGraphics, int centerX, int centerY, int cursorPos)
  {
    int left = centerX - 50;
    int top = centerY - 26;

    SpriteFont.prepare(paramGraphics);

    // Loads the code font again on every paint and refreshes charCount and blankChar, so the grid
    // and updateCodeEntry agree with the font even before resetCode has run.
    SlotLayout font = SpriteFont.load(192, null);
    this.charCount = font.count;
    blankChar = this.charCount - 1;

    // Frame around the grid: 10 columns of 10 pixels and 4 rows of 13, plus a 2-pixel margin on
    // each side.
    NiceCanvas.drawBox(paramGraphics, left - 2, top - 2, 107, 59);

    paramGraphics.setColor(10027008);
    paramGraphics.setClip(left - 2, top - 2, 107, 59);

    paramGraphics.setClip(0, 0, 128, 160);

    // delete key in the bottom right cell
    paramGraphics.drawRect(left + 90, top + 39, 10, 13);
    paramGraphics.setColor(204);
    paramGraphics.fillRect(left + 90 + 1, top + 39 + 1, 9, 12);
    paramGraphics.setColor(10569028);

    // Cursor cell; for cursor 23 the rectangle starts at column 3, row 2, that is left + 30, top +
    // 26.
    paramGraphics.fillRect(left + 10 * (cursorPos % 10), top + 13 * (cursorPos / 10), 11, 14);
    paramGraphics.setColor(9839140);

    paramGraphics.drawRect(left + 10 * (cursorPos % 10), top + 13 * (cursorPos / 10), 11, 14);

    paramGraphics.setColor(16777215);

    // Three white lines draw a left-pointing arrow inside the delete cell.
    paramGraphics.drawLine(left + 90 + 2, top + 39 + 6, left + 90 + 7 + 2, top + 39 + 6);

    paramGraphics.drawLine(left + 90 + 2, top + 39 + 6, left + 90 + 2 + 2, top + 39 + 6 - 3);

    paramGraphics.drawLine(left + 90 + 2, top + 39 + 6, left + 90 + 2 + 2, top + 39 + 6 + 3);

    for (int gridRow = 0; gridRow < 4; gridRow++) {
      for (int gridCol = 0; gridCol < 10; gridCol++) {
        if (gridRow * 10 + gridCol < this.charCount) {
          // The blank glyph appears as a small box instead of a font glyph, and cells at or past
          // charCount stay empty.
          if (gridRow * 10 + gridCol == blankChar) {
            paramGraphics.setColor(16777215);
            paramGraphics.fillRect(left + gridCol * 10 + 2, top + gridRow * 13 + 13 - 5, 7, 3);
            paramGraphics.setColor(0);
            paramGraphics.drawRect(left + gridCol * 10 + 2, top + gridRow * 13 + 13 - 5, 7, 3);
          }
          else
          {
            SpriteFont.drawChar(font, gridRow * 10 + gridCol, 1, left + gridCol * 10 + 5, top + gridRow * 13 - 1, Graphics.TOP | Graphics.HCENTER);
          }
        }
      }
    }

    // Moves below the grid's 52 pixels of rows, plus a gap, to place the box of entered
    // characters.
    top += 65;

    paramGraphics.setClip(0, 0, 128, 160);

    NiceCanvas.drawBox(paramGraphics, centerX - 25, top, 51, 14);

    paramGraphics.setColor(16777215);
    for (int slot = 0; slot < 5; slot++)
    {
      // Slot k is centred at centerX - 20 + 10k, so the five slots sit evenly inside the 51-pixel
      // box that starts at centerX - 25.
      SpriteFont.drawChar(font, codeChars[slot], 1, 5 + centerX - 25 + slot * 10, top, Graphics.TOP | Graphics.HCENTER);
    }
  }

  public final void paintCodeEntry(Graphics paramGraphics)
  {
    // Repaints the background over whatever paintMenu drew for state 2, then draws the prompt text
    // and a grid centred at x 64 plus the slide offset.
    paintBackground(paramGraphics, false);
    NiceCanvas.text.drawString(paramGraphics, 54, 64 + this.slideOffset, 0, Graphics.TOP | Graphics.HCENTER);

    paintCodeGrid(paramGraphics, 64 + this.slideOffset, 64, this.cursor);
  }

  public final void resetCode()
  {
    // Sizes the code alphabet from the font: with 27 glyphs, charCount is 27 and blankChar is 26,
    // and all five slots are blanked. The entry paths into state 2 call it before the change.
    codeFont = SpriteFont.load(192, null);
    this.charCount = codeFont.count;
    blankChar = this.charCount - 1;
    this.codeLength = 0;
    this.cursor = 0;
    for (int i = 0; i < 5; i++)
      codeChars[i] = blankChar;
  }

  public final void updateCodeEntry()
  {
    // The arrow flags add up, so right and down on the same frame move by +11 before wrapping.
    if (NiceCanvas.rightPressed)
      this.cursor++;
    if (NiceCanvas.leftPressed)
      this.cursor--;
    if (NiceCanvas.upPressed)
      this.cursor -= 10;
    if (NiceCanvas.downPressed) {
      this.cursor += 10;
    }

    // Wrapping comes before the gap check, so moving right from 39 gives 0, moving left from 0 gives
    // 39, and moving up from the top row skips the empty cells to 39.
    if (this.cursor >= 40)
      this.cursor -= 40;
    if (this.cursor < 0)
      this.cursor += 40;

    // skip the empty cells between the last character and the delete key
    if ((this.cursor >= this.charCount) && (this.cursor < 39)) {
      // With 27 glyphs, moving right from 26 reaches the delete key at 39, while moving left from
      // 39 to 38, or down from 25 to 35, is pulled back to the last glyph, 26.
      if ((NiceCanvas.rightPressed | NiceCanvas.upPressed))
        this.cursor = 39;
      else {
        this.cursor = (byte)(this.charCount - 1);
      }
    }

    if (NiceCanvas.firePressed) {
      // Fire on cell 39 deletes the last character; fire on any other cell appends that cell's
      // glyph index, and is ignored once five are entered.
      if (this.cursor == 39) {
        if (this.codeLength > 0) {
          this.codeLength -= 1;
          codeChars[this.codeLength] = blankChar;
        }
      }
      else if (this.codeLength < 5) {
        codeChars[this.codeLength] = this.cursor;
        this.codeLength += 1;
      }
      // Each fire recomputes NiceCanvas.cheatCode: every glyph fills 6 bits with slot 0 highest,
      // the sum is added to 2^30 and negated, so five zero glyphs give -1073741824. Glyph indices
      // below 40 keep the sum under 2^31, so the result is negative and never 0.
      NiceCanvas.firePressed = false;

      // pack the five characters into the code value
      NiceCanvas.cheatCode = (-(1073741824 + (codeChars[0] << 24) + (codeChars[1] << 18) + (codeChars[2] << 12) + (codeChars[3] << 6) + codeChars[4]));
    }
    else if (NiceCanvas.clearPressed) {
      // The clear key removes the last character, as the delete cell does.
      NiceCanvas.clearPressed = false;
      if (this.codeLength > 0) {
        this.codeLength -= 1;
        codeChars[this.codeLength] = blankChar;
      }
    }

    // All four arrow flags are cleared on every call, so one press moves the cursor one step.
    NiceCanvas.rightPressed = false;
    NiceCanvas.leftPressed = false;
    NiceCanvas.upPressed = false;
    NiceCanvas.downPressed = false;
  }

  /**
   * Runs one startup step per call and returns true only once the sound question is answered; the
   * language is set before that question is shown.
   */
  public final boolean updateStartup()
  {
    switch (this.startupStep) {
    case 0:
      loadImages();
      NiceCanvas.text.loadLanguages();
      // A non-negative result is applied at once and the picker is skipped; a negative one holds a
      // preselected index as -1 - result, so -3 opens the picker on entry 2.
      languageIndex = NiceCanvas.text.findLanguage(NiceCanvas.getPlatformLocale());
      if (languageIndex < 0) {
        languageIndex = (-1 - languageIndex);
        this.startupStep = 1;
      }
      else {
        NiceCanvas.text.setLanguage((byte)languageIndex);
        this.startupStep = 3;
      }

      // With help disabled, the main list drops id 24, the only entry that leads to state 6.
      if (HelpPanel.disabled)
        this.menuItems[0] = new int[] { 21, 227, 23, 25, 194, 26 };
      break;
    case 1:
      // Same wrapping picker as state 55 in update, but confirming only moves on to step 2, where
      // the language is applied.
      if (NiceCanvas.upPressed) {
        NiceCanvas.upPressed = false;
        languageIndex -= 1;
        if (languageIndex < 0)
          languageIndex = (Effects.languageCount - 1);
      }
      else if (NiceCanvas.downPressed) {
        NiceCanvas.downPressed = false;
        languageIndex += 1;
        if (languageIndex >= Effects.languageCount)
          languageIndex = 0;
      } else if ((NiceCanvas.leftSoftPressed()) || (NiceCanvas.firePressed)) {
        NiceCanvas.firePressed = false;
        this.startupStep = 2;
      }
      break;
    case 2:
      NiceCanvas.text.setLanguage((byte)languageIndex);
      this.startupStep = 3;
      break;
    case 3:
      // The left soft key answers yes and turns sound on; the right soft key answers no unless the
      // back key flag is set, in which case the step keeps waiting.
      if (NiceCanvas.leftSoftPressed()) {
        soundEnabled = true;
        return true;
      }
      if ((!NiceCanvas.backKeyPressed) && (NiceCanvas.rightSoftPressed())) {
        soundEnabled = false;
        return true;
      }
      break;
    default:
      break;
    }

    return false;
  }

  public final void paintStartup(Graphics paramGraphics) {
    // Draws nothing until loadImages has run; steps 0 and 2 show only the background.
    if (this.loaded) {
      paintBackground(paramGraphics, false);
      switch (this.startupStep) {
      case 0:
        return;
      case 1:
        NiceCanvas.text.paintLanguageList(paramGraphics, languageIndex, 0);
        return;
      case 3:
        if (this.speakerImage != null) {
          paramGraphics.drawImage(this.speakerImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
        }
        NiceCanvas.paintSoftKeys(paramGraphics, 5, 4);
        break;
      default:
        break;
      }
    }
  }
}
