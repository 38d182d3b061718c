/*
 * Runs one bout between the player's fighter and an opponent fighter until one side wins. start
 * places both fighters on the stage, gives the opponent an Arena as strong as the current
 * screen's, links the fighters through startBout and derives the stun bounds; it has to run before
 * tick or paint, since they use the fighters it assigns. tick advances the screen, stage and
 * fighters, rerolls expired stun timers scaled by the two arenas' relative strength, and detects a
 * defeat. A decided round sets roundTimer, and when that runs out endRoundWin or endRoundLose
 * sends the match back to the menu. paint draws the scene, health bars, strength icons and the
 * result banner.
 */
import javax.microedition.lcdui.Graphics;

public class Duel {

  public static final int ROUND_DURATION = 3000;
  private static final int MAX_RATIO_PERCENT = 120;
  private GameState match;
  private Fighter playerOne;
  private Fighter playerTwo;
  private GameObject ground;
  private int roundTimer;
  private boolean roundWon;
  private boolean scoringEnabled;
  /**
   * Starting bounds only; start overwrites both from the stronger arena's strength.
   */
  private int minStunTime = 2500;
  private int maxStunTime = 3500;

  public Duel(GameState match) {
    this.match = match;
  }

  public void start() {
    roundTimer = 0;
    Stage stage = match.getStage();
    ground = stage.getGround();
    playerOne = match.getPlayer().getPlayerFighter();
    playerOne.setArena(match.getCurrentScreen());
    playerOne.setSprite(null);
    playerOne.setPosition(128, 124);
    playerOne.resetAnimation();
    stage.addFighter(playerOne);
    playerTwo = match.getPlayer().getOpponentFighter();
    // the opponent brings an army of its own, as strong as the player's
    Arena enemyArmy = new Arena();
    enemyArmy.strength = match.getCurrentScreen().getStrength();
    playerTwo.setArena(enemyArmy);
    playerTwo.setSprite(null);
    playerTwo.setPosition(190, 124);
    playerTwo.resetAnimation();
    if (match.getState() == GameState.STATE_PRACTICE) {
      scoringEnabled = false;
      playerTwo.setFrozen(true);
    } else
      scoringEnabled = true;
    // Both fighters are assigned before either startBout call, because each call reads the other
    // fighter through getPlayerOne or getPlayerTwo to find its opponent.
    playerTwo.startBout(this);
    playerOne.startBout(this);
    int strongest = Math.max(playerOne.getArena().getStrength(),
            playerTwo.getArena().getStrength());
    // The stronger arena shortens both bounds, e.g. a strength of 20 gives 2500 to 5000.
    minStunTime = 50000 / strongest;
    maxStunTime = 100000 / strongest;
  }

  public void tick(long delta) {
    match.getCurrentScreen().update(delta);
    match.getStage().update(delta);
    playerOne.tick(delta);
    playerTwo.tick(delta);
    // A positive roundTimer means the result is already decided, so only the countdown to the end
    // handler runs; no stun rolls or defeat checks happen in the meantime.
    if (roundTimer > 0) {
      // delta is a long, so the compound assignment narrows the result back to int.
      roundTimer -= delta;
      if (roundTimer <= 0) {
        if (roundWon)
          endRoundWin();
        else
          endRoundLose();
      }
    } else {
      int leftStrength = playerOne.getArena().getStrength();
      int rightStrength = playerTwo.getArena().getStrength();
      if (scoringEnabled) {
        // A new stun is rolled only after the previous one has expired, and only while both
        // strengths are positive, because each branch divides by one of them.
        if (playerOne.getStunTimer() <= 0 && leftStrength > 0
                && rightStrength > 0) {
          // The stronger side's range is stretched by the strength ratio and the weaker side's is
          // shrunk by it. For example, left 30 and right 20 give a ratio of 150, which is capped
          // to 120, so player one rolls between minStunTime*1.2 and maxStunTime*1.2. Equal
          // strengths fall to the else branch with a ratio of 100, which leaves the range
          // unchanged.
          if (leftStrength > rightStrength) {
            int ratio = (leftStrength * 100) / rightStrength;
            if (ratio > MAX_RATIO_PERCENT)
              ratio = MAX_RATIO_PERCENT;
            playerOne.setStunTimer(GameEngine.randomRange(
                    minStunTime * ratio / 100, maxStunTime * ratio / 100));
          } else {
            int ratio = (rightStrength * 100) / leftStrength;
            if (ratio > MAX_RATIO_PERCENT)
              ratio = MAX_RATIO_PERCENT;
            playerOne.setStunTimer(GameEngine.randomRange(minStunTime * 100
                    / ratio, maxStunTime * 100 / ratio));
          }
        }
        // Mirror of player one's roll, with the roles of left and right strength swapped.
        if (playerTwo.getStunTimer() <= 0 && leftStrength > 0
                && rightStrength > 0) {
          if (rightStrength > leftStrength) {
            int ratio = (rightStrength * 100) / leftStrength;
            if (ratio > MAX_RATIO_PERCENT)
              ratio = MAX_RATIO_PERCENT;
            playerTwo.setStunTimer(GameEngine.randomRange(
                    minStunTime * ratio / 100, maxStunTime * ratio / 100));
          } else {
            int ratio = (leftStrength * 100) / rightStrength;
            if (ratio > MAX_RATIO_PERCENT)
              ratio = MAX_RATIO_PERCENT;
            playerTwo.setStunTimer(GameEngine.randomRange(minStunTime * 100
                    / ratio, maxStunTime * 100 / ratio));
          }
        }
      }
      // Player one is checked first, so if both fighters fall in the same tick the round counts as
      // lost. An emptied arena only ends the round when scoring is on, so practice ends only by
      // death.
      if (playerOne.isDead()
              || (playerOne.getArena().getStrength() == 0 && this.scoringEnabled)) {
        this.roundWon = false;
        // Starts the banner countdown, so that these checks are skipped until the end handler
        // runs.
        this.roundTimer = ROUND_DURATION;
        playerOne.loseRound();
        playerTwo.winRound();
        // Clears both stuns so that no roll is left running while the banner shows.
        playerOne.setStunTimer(0);
        playerTwo.setStunTimer(0);
      } else if (playerTwo.isDead()
              || (playerTwo.getArena().getStrength() == 0 && this.scoringEnabled)) {
        this.roundWon = true;
        this.roundTimer = ROUND_DURATION;
        playerOne.winRound();
        playerTwo.loseRound();
        playerOne.setStunTimer(0);
        playerTwo.setStunTimer(0);
      }
    }
  }

  public void sendInput(int key) {
    playerOne.handleInput(key);
  }

  /**
   * The draw order layers the screen first, then the fighters, then the HUD on top.
   */
  public void paint(Graphics graphics) {
    match.getCurrentScreen().render(graphics);
    paintFighters(graphics);
    Painter painter = match.getPainter();
    painter.drawPanel(graphics, 27, 0, 154, 45, 0);
    painter.drawIcon(graphics, 0, 0, 55, 4);
    painter.drawIcon(graphics, 177, 0, 55, 5);
    // Red background for both health bars, which stays visible where health is missing.
    graphics.setColor(16711680);
    graphics.fillRect(36, 8, 65, 8);
    graphics.fillRect(107, 8, 65, 8);
    graphics.setColor(26808);
    // The fill width is proportional to health, e.g. 500 of 1000 gives 500*65/1000 = 32 px.
    graphics.fillRect(36, 8, playerOne.getHealth() * 65
            / playerOne.getMaxHealth(), 8);
    // The right bar is anchored at its right edge (172) and shrinks toward it; at half health it
    // starts at 107+65-32 = 140.
    graphics.fillRect(107 + 65 - playerTwo.getHealth() * 65
            / playerTwo.getMaxHealth(), 8,
            playerTwo.getHealth() * 65 / playerTwo.getMaxHealth(), 8);
    graphics.setColor(10537);
    graphics.drawRoundRect(35, 7, 65, 9, 2, 2);
    graphics.drawRoundRect(106, 7, 65, 9, 2, 2);
    painter.drawPanel(graphics, 0, 184, 208, 45, 0);
    if (scoringEnabled) {
      int leftStrength = playerOne.getArena().getStrength();
      String leftText = " * " + leftStrength;
      // Above 5, a single icon is drawn followed by the count; otherwise one icon is drawn per
      // unit, spaced 13 px apart.
      if (leftStrength > 5) {
        painter.drawIcon(graphics, 6, 187, 28, 0);
        painter.drawText(graphics, 17, 191, leftText);
      } else {
        for (int index = 0; index < leftStrength; index++)
          painter.drawIcon(graphics, 6 + 13 * index, 187, 28, 0);
      }
      int rightStrength = playerTwo.getArena().getStrength();
      String rightText = rightStrength + " * ";
      // The width is measured so that the right-hand count text ends exactly at the icon at x 191.
      int rightWidth = painter.textWidth(rightText);
      if (rightStrength > 5) {
        painter.drawIcon(graphics, 191, 187, 28, 0);
        painter.drawText(graphics, 191 - rightWidth, 191, rightText);
      } else {
        // The right-hand icons grow leftward from x 191.
        for (int index = 0; index < rightStrength; index++)
          painter.drawIcon(graphics, 191 - 13 * index, 187, 28, 0);
      }
    } else {
      // Without scoring, dashes replace the strength counts.
      String leftText = " ---";
      painter.drawIcon(graphics, 6, 187, 28, 0);
      painter.drawText(graphics, 17, 191, leftText);
      String rightText = "--- ";
      int rightWidth = painter.textWidth(rightText);
      painter.drawIcon(graphics, 191, 187, 28, 0);
      painter.drawText(graphics, 191 - rightWidth, 191, rightText);
    }
    // The banner shows only while the end-of-round countdown runs.
    if (roundTimer > 0) {
      painter.drawPanel(graphics, 50, 51, 108, 45, 0);
      String message;
      if (roundWon)
        message = match.getPlatform().getStrings().getString(155);
      else
        message = match.getPlatform().getStrings().getString(156);
      // Centred horizontally on the 208 px width.
      painter
              .drawText(graphics, (208 - painter.textWidth(message)) / 2, 58,
                      message);
    }
  }

  public void paintFighters(Graphics graphics) {
    playerOne.paint(graphics);
    playerTwo.paint(graphics);
  }

  /**
   * Removes the ground object captured in start; both end handlers call it first.
   */
  public void removeGround() {
    match.getStage().removeObject(ground);
  }

  public Fighter getPlayerOne() {
    return playerOne;
  }

  public Fighter getPlayerTwo() {
    return playerTwo;
  }

  /**
   * The state is read before it is switched to the menu, so the branches use the mode the bout was
   * fought in.
   */
  public void endRoundWin() {
    removeGround();
    int state = match.getState();
    match.setState(GameState.STATE_MENU);
    if (state == GameState.STATE_SIEGE) {
      match.getMenuScreen().showMessage(39);
      match.getPlayer().rewardVictory();
    } else if (state == GameState.STATE_CHALLENGE) {
      match.getInventoryScreen().setMode(11);
      match.getMenuScreen().showMessage(40);
      match.getPlayer().rewardSpecialVictory();
    } else
      match.getMenuScreen().showMessage(51);
  }

  public void endRoundLose() {
    removeGround();
    int state = match.getState();
    match.setState(GameState.STATE_MENU);
    // A full defeat applies only outside practice and against a fighter that is not frozen;
    // otherwise the quiet variant runs. Either way a mode-specific message follows.
    if (state != GameState.STATE_PRACTICE && !playerTwo.isFrozen()) {
      match.getMenuScreen().showMessage(6);
      match.getPlayer().applyDefeat();
    } else {
      match.getMenuScreen().showMessage(3);
      match.getPlayer().applyDefeatQuiet();
    }
    if (state == GameState.STATE_SIEGE)
      match.getMenuScreen().showMessage(49);
    else if (state == GameState.STATE_CHALLENGE)
      match.getMenuScreen().showMessage(50);
    else if (state == GameState.STATE_PRACTICE)
      match.getMenuScreen().showMessage(73);
  }

}
