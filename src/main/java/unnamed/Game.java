package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The match: the player runs the ball into the goal at the top of the pitch before the clock runs
 * out. A level (4 to 12) needs a goal for every 4; a length gives 10 seconds for every 1.
 */
public final class Game {
  /**
   * These are world pixels. The goal's mouth is 216 to 264 on the top edge, and its back is at y
   * 72.
   */
  public static final int PITCH_LEFT = 96;
  public static final int PITCH_RIGHT = 384;
  public static final int PITCH_TOP = 96;
  public static final int PITCH_BOTTOM = 576;
  public static final int GOAL_LEFT = 216;
  public static final int GOAL_RIGHT = 264;
  public static final int GOAL_BACK = 72;
  // The walls that stop the player and the ball: the pitch's edges beside and below the goal, and
  // the goal's sides and back.
  private static final int[][] WALLS = { { PITCH_LEFT, PITCH_TOP, GOAL_LEFT, PITCH_TOP }, { GOAL_RIGHT, PITCH_TOP, PITCH_RIGHT, PITCH_TOP },
      { PITCH_LEFT, PITCH_TOP, PITCH_LEFT, PITCH_BOTTOM }, { PITCH_RIGHT, PITCH_TOP, PITCH_RIGHT, PITCH_BOTTOM },
      { PITCH_LEFT, PITCH_BOTTOM, PITCH_RIGHT, PITCH_BOTTOM }, { GOAL_LEFT, GOAL_BACK, GOAL_LEFT, PITCH_TOP },
      { GOAL_RIGHT, GOAL_BACK, GOAL_RIGHT, PITCH_TOP }, { GOAL_LEFT, GOAL_BACK, GOAL_RIGHT, GOAL_BACK } };
  public static Backdrop backdrop;
  public boolean career;
  public boolean playing;
  // the menu screen that the end of the match returns to
  public int returnState;
  public int returnTitleId;
  public int playerX;
  public int playerY;
  public int ballX;
  public int ballY;
  public int ballSpeedX;
  public int ballSpeedY;
  private int directionX;
  private int directionY;
  private int runFrames;
  public int goals;
  public int target;
  public int clock;
  // 1 won, -1 lost, 0 still playing; the result shows for endFrames frames
  public int result;
  private int endFrames;
  private TileSceneRenderer scene;

  /** Mode 0 continues the saved career, 1 starts a new one, 4, 8 and 12 play that level. */
  public final void start(TileSceneRenderer scene, int mode) {
    this.career = true;
    this.returnState = 0;
    this.returnTitleId = 231;
    // Modes 0 and 1 take the level from the stage: 0 gives 4, 1 gives 8, and 2 or more give 12.
    // Every start plays length 6.
    begin(scene, (mode >= 4) ? mode : 4 + 4 * Math.min(Progress.stage, 2), 6);
  }

  /** A quick match from the mode lists; it leaves the menu itself and ends back in that list. */
  public final void startMatch(int level, int length) {
    this.career = false;
    // The list the match came from, so the match ends back in it.
    this.returnState = NiceCanvas.menu.state;
    this.returnTitleId = 227;
    begin(NiceCanvas.context, level, length);
    NiceCanvas.menu.changeState(9, -1, 0, true);
  }

  private void begin(TileSceneRenderer scene, int level, int length) {
    this.scene = scene;
    backdrop = scene.backdrop;
    scene.loadSprite(0, "grass.png");
    scene.loadSprite(1, "goal.png");
    scene.loadObjectSprite(0, "player.png", 16, 24, 8, 23);
    scene.loadObjectSprite(1, "ball.png", 8, 8, 4, 7);
    // Backdrop reads the object sprites, so this line must follow the loadObjectSprite calls.
    backdrop.sprites = scene.objectSprites;
    // The goal's tiles (sprite 1, layer 2): what stands in front of their lower half is drawn over them.
    scene.setTileFlag(1, 0, 1);
    scene.loadMap("/pitch.map");
    scene.resetQueues();
    // The target is one goal per 4 levels: 4 gives 1, 8 gives 2, 12 gives 3.
    this.target = level >> 2;
    // 250 frames of 40 ms make 10 seconds. Length 6 gives 1500 frames, which the status bar shows
    // as 60.
    this.clock = length * 250;
    this.goals = 0;
    this.result = 0;
    // The result shows for 2 seconds (50 frames of 40 ms).
    this.endFrames = 50;
    this.playing = true;
    kickOff();
  }

  /**
   * Both stand on the pitch's centre line, x 240, with the ball 64 pixels above the player.
   */
  private void kickOff() {
    this.playerX = 240;
    this.playerY = 400;
    this.ballX = 240;
    this.ballY = 336;
    this.ballSpeedX = 0;
    this.ballSpeedY = 0;
    this.runFrames = 0;
  }

  /** Plays a frame; false once the match is over and its result has been shown. */
  public final boolean update() {
    // While a result shows, nothing moves and the clock stops. update() returns false once
    // endFrames reaches 0.
    if (this.result != 0) {
      this.endFrames -= 1;
      this.playing &= this.endFrames > 0;
    }
    // A match stopped by stopMatch() also ends here, whether or not it has a result.
    if ((!this.playing) || (this.result != 0))
      return this.playing;

    // An arrow sets the direction and a run of 8 frames.
    if ((NiceCanvas.upPressed) || (NiceCanvas.downPressed) || (NiceCanvas.leftPressed) || (NiceCanvas.rightPressed)) {
      // Opposite arrows cancel to 0; two arrows at right angles make a diagonal.
      this.directionX = (NiceCanvas.rightPressed ? 1 : 0) - (NiceCanvas.leftPressed ? 1 : 0);
      this.directionY = (NiceCanvas.downPressed ? 1 : 0) - (NiceCanvas.upPressed ? 1 : 0);
      this.runFrames = 8;
      // The flags are cleared so one press gives one run. A held key sets them again through
      // keyRepeated.
      NiceCanvas.upPressed = false;
      NiceCanvas.downPressed = false;
      NiceCanvas.leftPressed = false;
      NiceCanvas.rightPressed = false;
    }
    if (this.runFrames > 0) {
      this.runFrames -= 1;
      // 3 pixels a frame, so a full run covers 24 pixels.
      int x = this.playerX + 3 * this.directionX;
      int y = this.playerY + 3 * this.directionY;
      // A step that would cross a wall is refused whole and ends the run. From x 100 the player
      // stops at 97, not 94.
      if (wallCrossed(this.playerX, this.playerY, x, y) < 0) {
        this.playerX = x;
        this.playerY = y;
      } else {
        this.runFrames = 0;
      }
      // Running into the ball kicks it on in the run's direction; mode 1 kicks harder.
      if ((Math.abs(this.ballX - this.playerX) < 10) && (Math.abs(this.ballY - this.playerY) < 8)) {
        // The kick happens only during a run, so a standing player never moves the ball.
        int kick = (NiceCanvas.session.mode == 1) ? 10 : 6;
        this.ballSpeedX = this.directionX * kick;
        this.ballSpeedY = this.directionY * kick;
      }
    }

    int x = this.ballX + this.ballSpeedX;
    int y = this.ballY + this.ballSpeedY;
    int wall = wallCrossed(this.ballX, this.ballY, x, y);
    if (wall < 0) {
      this.ballX = x;
      this.ballY = y;
    } else if (WALLS[wall][1] == WALLS[wall][3]) {
      this.ballSpeedY = -this.ballSpeedY;
    } else {
      this.ballSpeedX = -this.ballSpeedX;
    }
    // The ball slows by 1 every 4 frames.
    if ((this.clock & 3) == 0) {
      this.ballSpeedX -= (this.ballSpeedX > 0) ? 1 : (this.ballSpeedX < 0) ? -1 : 0;
      this.ballSpeedY -= (this.ballSpeedY > 0) ? 1 : (this.ballSpeedY < 0) ? -1 : 0;
    }

    // The ball can pass 8 pixels above the top edge only through the goal's mouth; walls close the
    // rest of the edge.
    if (this.ballY < PITCH_TOP - 8) {
      this.goals += 1;
      kickOff();
      // kickOff comes first, so the winning frame already shows the kick-off positions.
      if (this.goals >= this.target) {
        this.result = 1;
        // A won career match moves the career on, unlocks the next mode and saves.
        if (this.career) {
          Progress.stage += 1;
          // The flags stop at index 2; a stage past them unlocks nothing.
          if (Progress.stage < Progress.unlocked.length)
            Progress.unlocked[Progress.stage] = true;
          NiceCanvas.saveGame();
        }
      }
    }
    this.clock -= 1;
    // A goal that wins on the clock's last frame stays a win, because the result is already 1.
    if ((this.clock == 0) && (this.result == 0))
      this.result = -1;
    return true;
  }

  // Returns the first wall that the move crosses, or -1.
  private int wallCrossed(int x1, int y1, int x2, int y2) {
    for (int i = 0; i < WALLS.length; i++) {
      if (this.scene.resolveMove(x1, y1, x2, y2, WALLS[i][0], WALLS[i][1], WALLS[i][2], WALLS[i][3]))
        return i;
    }
    return -1;
  }

  public final void paint(Graphics g) {
    // The focus is 12 pixels above the player's position, so he stands 12 pixels under the
    // screen's centre.
    this.scene.setFocus(this.playerX, this.playerY - 12);
    // the goal's net over its tiles, and the ball's shadow on the grass
    for (int x = GOAL_LEFT + 6; x < GOAL_RIGHT; x += 6)
      this.scene.addLine(2, x, GOAL_BACK, x, PITCH_TOP, 13421772);
    // A 6 x 2 shadow centred under the ball.
    this.scene.addFilledRect(0, this.ballX - 3, this.ballY - 1, 6, 2, 2263842);
    this.scene.addObject(0, 0, 0, this.playerX, this.playerY);
    this.scene.addObject(1, 0, 0, this.ballX, this.ballY);
    this.scene.render();

    // The status bar covers the whole 128 x 160 screen's top 12 rows.
    g.setClip(0, 0, 128, 160);
    g.setColor(0);
    g.fillRect(0, 0, 128, 12);
    g.setColor(16777215);
    g.setFont(NiceCanvas.text.font);
    // Goals over target, for example "1/2".
    g.drawString(new StringBuffer().append(this.goals).append('/').append(this.target).toString(), 2, 0, Graphics.TOP | Graphics.LEFT);
    // The frames left, shown in seconds: 1500 frames show as 60.
    g.drawString(String.valueOf(this.clock / 25), 126, 0, Graphics.TOP | Graphics.RIGHT);
    if (this.result != 0)
      NiceCanvas.drawText(g, (this.result > 0) ? 240 : 241, 64, 70, Graphics.TOP | Graphics.HCENTER, 0);
  }
}
