/*
 * A fighter that charges energy, takes stances, defends and lands delayed blows on its opponent.
 * Moves come either from handleInput for the player or from chooseAction, which tick calls for
 * active fighters when stateTimer lapses. A strike only sets pendingDamage and resets energy; tick
 * delivers it once energy passes CHARGE_TIME, provided the opponent is in range. tick also counts
 * down the stun, guard, cooldown, float-text and recovery timers and stops forward movement at
 * CLOSE_RANGE. startBout must run first, since it sets the opponent that tick and the range checks
 * read. save and load pack the style and score into five bytes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Fighter extends GameObject {

  private static final int STATE_DASH = 1;
  private static final int STATE_ATTACK = 2;
  private static final int STATE_STANCE = 3;
  private static final int STATE_BLOCK = 4;
  private static final int STATE_BACKSTEP = 5;
  private static final int STATE_TAUNT = 6;
  private static final int FAR_RANGE = 64;
  private static final int MS_PER_SECOND = 1000;
  public static final int NEAR_RANGE = 36;
  public static final int CLOSE_RANGE = 28;
  public static final int ATTACK_WINDOW = 600;
  public static final int DEFEND_TIME = 600;
  public static final int HEAVY_THRESHOLD = 2000;
  public static final int TEXT_RISE = 25;
  public static final int CHARGE_TIME = 500;
  public static final int ATTACK_TIME = 490;
  public static final int QUICK_ATTACK_TIME = 640;
  public static final int MOVE_STAND = 0;
  public static final int MOVE_LOW = 1;
  public static final int MOVE_MID = 2;
  public static final int MOVE_HIGH = 3;
  private int stateTimer;
  private int state;
  private int pendingDamage;
  private int styleIndex;
  private int recoveryTimer;
  private int guardTimer;
  private int side;
  private int cooldown;
  private boolean defending;
  private int health;
  private int maxHealth;
  private String floatText;
  private int floatTimer;
  private int floatX, floatY;
  private int energy;
  private int stunTimer;
  private Fighter opponent;
  private Arena arena;
  private int score;
  private String name;
  private boolean frozen;
  private boolean active;
  private boolean finished;
  private static int[] MESSAGE_IDS = { 70, 71, 72, 73, 74 };

  public Fighter() {
    width = 8;
    setVelocity(0);
    height = 18;
    setMaxSpeed(30);
    recoveryTimer = 0;
    resetAnimation();
    setAnimation(4);
    defending = false;
    maxHealth = 1000;
    active = false;
    setName("Serg");
  }

  public void tick(long delta) {
    // Only active fighters run this decision loop. Besides a lapsed timer, it re-decides early
    // when a stance brings the fighter into range, or when a block is held while the opponent is
    // more than FAR_RANGE away.
    if (active && stateTimer > 0) {
      stateTimer -= delta;
      int distance = Math.abs(getX() - opponent.getX());
      if (stateTimer <= 0
              || state == STATE_STANCE && isInRange()
              || (state == STATE_BLOCK && distance > FAR_RANGE))
        chooseAction();
    }
    super.tick(delta);
    // After winRound or loseRound, the code above still runs, but every timer, charge and movement
    // below is frozen.
    if (finished)
      return;
    if (stunTimer > 0) {
      stunTimer -= delta;
      if (stunTimer <= 0)
        arena.notifyStunEnd(-1);
    }
    if (guardTimer > 0)
      guardTimer -= delta;
    if (cooldown > 0)
      cooldown -= delta;
    if (floatTimer > 0)
      floatTimer -= delta;
    // Energy stops growing once it reaches 4000, so heavyAttack's HEAVY_THRESHOLD test can be
    // passed.
    if (energy < HEAVY_THRESHOLD * 2) {
      energy += delta;
      // the pending blow lands once the swing has charged
      if (energy > CHARGE_TIME && pendingDamage > 0) {
        if (isInRange()) {
          if (opponent.isDefending())
            opponent.takeHit(pendingDamage / 2);
          else
            opponent.takeHit(pendingDamage);
        }
        pendingDamage = 0;
      }
    }
    if (recoveryTimer > 0) {
      recoveryTimer -= delta;
      if (recoveryTimer <= 0)
        resetState();
    }
    if (isMoving()) {
      int step = (int) (getVelocity() * delta);
      // The step is clipped only when moving toward the opponent, i.e. when the direction equals
      // the side set in startBout.
      if (getDirection() == side && !isTooClose()) {
        // The remaining gap beyond CLOSE_RANGE is scaled by MS_PER_SECOND before being compared
        // with step. A gap of 40 allows at most (40-28)*1000 = 12000.
        int maxStep = (Math.abs(getX() - opponent.getX()) - CLOSE_RANGE) * MS_PER_SECOND;
        if (step > maxStep)
          step = maxStep;
      }
      moveBy(step);
    }
  }

  /**
   * The options are tried in priority order, each with its own chance: heavy attack, low stance,
   * high stance, dropping the guard, raising the guard, and otherwise a reset. stateTimer decides
   * when the next choice is made.
   */
  public void chooseAction() {
    if (isDead())
      return;
    stateTimer = 100;
    int distance = Math.abs(getX() - opponent.getX());
    int penalty = 0;
    // A crouching opponent cuts the low-stance chance from 80 to 45 percent.
    if (opponent.isCrouching())
      penalty = -35;
    // A heavy attack never follows a dash directly, needs charged energy and range, and fires 35
    // percent of the time.
    if (state != STATE_DASH && energy > 980
            && isInRange()
            && GameEngine.randomUpTo(100) < 35) {
      heavyAttack();
      state = STATE_DASH;
      stateTimer = GameEngine.randomRange(500, 600);
    } else if (!isTooClose()
            && GameEngine.randomUpTo(100) < 80 + penalty) {
      lowStance();
      stateTimer = GameEngine.randomRange(400, 700);
      state = STATE_STANCE;
    } else if (energy > 980
            && distance < FAR_RANGE
            && GameEngine.randomUpTo(100) < 70) {
      highStance();
      stateTimer = GameEngine.randomRange(400, 700);
      state = STATE_BLOCK;
    } else if (isDefending()
            && GameEngine.randomUpTo(100) < 40) {
      setDefending(false);
      stateTimer = 20;
      state = STATE_TAUNT;
    } else if (!isDefending()
            && GameEngine.randomUpTo(100) < 60
            && distance < 32) {
      setDefending(true);
      stateTimer = 20;
      state = STATE_BACKSTEP;
    } else {
      state = STATE_ATTACK;
      stateTimer = 100;
      resetState();
    }
  }

  public void handleInput(int key) {
    if (key == GameEngine.KEY_SOFT_LEFT) {
      // The soft-left key is handled even during recovery; every other key is ignored until
      // recoveryTimer runs out.
      game.getGameState().titleScreen.setMode(3);
    } else {
      if (recoveryTimer > 0)
        return;
      switch (key) {
        case Canvas.KEY_NUM2:
          setDefending(true);
          break;
        case Canvas.KEY_NUM8:
          setDefending(false);
          break;
        case Canvas.KEY_NUM4:
          lowStance();
          break;
        case Canvas.KEY_NUM6:
          highStance();
          break;
        case Canvas.KEY_NUM5:
          // Without enough charge, the key is ignored.
          if (energy > 980)
            heavyAttack();
          break;
        default:
          resetAnimation();
          break;
      }
    }
  }

  public void lowStance() {
    if (isDead())
      return;
    setAnimation(4);
    playAnimation();
  }

  public void highStance() {
    if (isDead())
      return;
    setAnimation(0);
    playAnimation();
  }

  public boolean isHorizontal(int dir) {
    return dir == -1 || dir == 1;
  }

  /**
   * While guardTimer is running (the fighter was hit while defending), the strike becomes a quick
   * counter instead. Otherwise energy above HEAVY_THRESHOLD gives 60 damage and less gives 40.
   * Energy then restarts at 0, which delays the hit.
   */
  public void heavyAttack() {
    if (isDead())
      return;
    if (guardTimer > 0) {
      energy = 0;
      quickAttack();
      return;
    }
    if (energy > HEAVY_THRESHOLD)
      pendingDamage = 60;
    else
      pendingDamage = 40;
    energy = 0;
    if (defending)
      setDefending(false);
    recoveryTimer = ATTACK_TIME;
    setAnimation(2);
    resetAnimation();
  }

  /**
   * The counter does 100 damage if cooldown lies between 0 and 400, i.e. the guard was raised
   * between 200 and 600 ms ago; otherwise it does 20.
   */
  private void quickAttack() {
    recoveryTimer = QUICK_ATTACK_TIME;
    setAnimation(2);
    resetAnimation();
    if (cooldown > 0 && cooldown < ATTACK_WINDOW * 2 / 3)
      pendingDamage = 100;
    else
      pendingDamage = 20;
  }

  /**
   * Repeated calls with the same value do nothing, so cooldown is not restarted by them. Defending
   * widens the body to 9 and cuts max speed to 30's third, 10.
   */
  public void setDefending(boolean defending) {
    if (isDead() || this.defending == defending)
      return;
    if (defending) {
      width = 9;
      setMaxSpeed(10);
      cooldown = ATTACK_WINDOW;
    } else {
      width = 8;
      setMaxSpeed(30);
      cooldown = 0;
    }
    this.defending = defending;
  }

  public void resetState() {
    recoveryTimer = 0;
    setAnimation(0);
    super.resetAnimation();
  }

  /**
   * Player one gets side 0 and player two gets side 4; tick compares these with getDirection to
   * detect forward movement. The initial stateTimer of 800 delays the first AI choice.
   */
  public void startBout(Duel duel) {
    health = getMaxHealth();
    if (duel.getPlayerOne() == this) {
      opponent = duel.getPlayerTwo();
      side = 0;
    } else {
      opponent = duel.getPlayerOne();
      side = 4;
    }
    resetState();
    floatTimer = 0;
    stunTimer = 0;
    energy = 0;
    setDefending(false);
    stateTimer = ATTACK_WINDOW * 4 / 3;
    pendingDamage = 0;
    finished = false;
  }

  /**
   * An active fighter is made to re-decide on the next tick unless it is dashing; a non-active
   * fighter vibrates instead. Ten percent of hits are avoided entirely and show string 75.
   * Otherwise the base damage gets a random bonus: crouching, 60 gains between 40 and 90;
   * standing, it gains between 12 and 15. When the two bounds are equal, randomUpTo(minDamage)
   * supplies the bonus. Health is floored at 0.
   */
  public void takeHit(int damage) {
    if (active) {
      if (state != STATE_DASH)
        stateTimer = 1;
    } else
      getGame().getGameState().vibrate(100);
    if (GameEngine.randomUpTo(100) < 10) {
      showFloatingText(getX(), getY(), game.getGameState().getPlatform()
              .getStrings().getString(75));
      return;
    }
    int minDamage, maxDamage;
    if (isCrouching()) {
      minDamage = damage * 2 / 3;
      maxDamage = damage * 3 / 2;
    } else {
      minDamage = damage / 5;
      maxDamage = damage / 4;
    }
    if (minDamage != maxDamage)
      damage = GameEngine.randomRange(minDamage, maxDamage) + damage;
    else
      damage = GameEngine.randomUpTo(minDamage) + damage;
    // Being hit while defending opens the window in which heavyAttack turns into quickAttack.
    if (defending)
      guardTimer = DEFEND_TIME;
    health -= damage;
    if (health < 0)
      health = 0;
    showFloatingText(getX(), getY(), damage + "");
  }

  public boolean isInRange() {
    return Math.abs(getX() - opponent.getX()) < NEAR_RANGE;
  }

  public boolean isTooClose() {
    return Math.abs(getX() - opponent.getX()) < CLOSE_RANGE;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setStyleIndex(int styleIndex) {
    this.styleIndex = styleIndex;
  }

  public int getStyleIndex() {
    return styleIndex;
  }

  /**
   * Returns "null" when the fighter has no game, and the frozen label (message index 4) ahead of
   * the move name.
   */
  public String getLabel() {
    if (game == null)
      return "null";
    if (isFrozen())
      return game.getGameState().getPlatform().getStrings()
              .getString(MESSAGE_IDS[4]);
    return getMoveName(getStyleIndex());
  }

  /**
   * Any other value yields an empty string.
   */
  public String getMoveName(int move) {
    switch (move) {
      case MOVE_STAND:
        return game.getGameState().getPlatform().getStrings()
                .getString(MESSAGE_IDS[MOVE_STAND]);
      case MOVE_LOW:
        return game.getGameState().getPlatform().getStrings()
                .getString(MESSAGE_IDS[MOVE_LOW]);
      case MOVE_MID:
        return game.getGameState().getPlatform().getStrings()
                .getString(MESSAGE_IDS[MOVE_MID]);
      case MOVE_HIGH:
        return game.getGameState().getPlatform().getStrings()
                .getString(MESSAGE_IDS[MOVE_HIGH]);
      default:
        return "";
    }
  }

  public void setFrozen(boolean frozen) {
    this.frozen = frozen;
  }

  public boolean isFrozen() {
    return frozen;
  }

  public void addScore(int amount) {
    setScore(getScore() + amount);
  }

  public void setScore(int score) {
    this.score = score;
  }

  public int getScore() {
    return score;
  }

  public int getHealth() {
    return health;
  }

  public int getMaxHealth() {
    return maxHealth;
  }

  public boolean isDead() {
    return health <= 0;
  }

  public boolean isDefending() {
    return defending;
  }

  public void paint(Graphics g) {
    super.paint(g);
    if (floatTimer > 0) {
      Painter painter = game.getGameState().getPainter();
      int textX = GameObject.originX + floatX;
      // The text rises TEXT_RISE px over ATTACK_WINDOW ms: the offset is 0 when floatTimer is 600
      // and -25 when it reaches 0.
      int textY = GameObject.originY + floatY - TEXT_RISE + floatTimer * TEXT_RISE / ATTACK_WINDOW;
      int textW = painter.textWidth(floatText);
      int textH = painter.textHeight(floatText);
      painter.drawText(g, textX - textW / 2, textY - painter.lineHeight(height) / 2 - 6 - textH, floatText);
    }
  }

  /**
   * Leaves the fighter on a 3000 ms recovery, matching Duel.ROUND_DURATION, and sets finished,
   * which halts tick's timers.
   */
  public void winRound() {
    setDefending(false);
    resetAnimation();
    resetState();
    recoveryTimer = 3000;
    stateTimer = 3000;
    finished = true;
  }

  public void loseRound() {
    setDefending(false);
    resetAnimation();
    resetState();
    recoveryTimer = 3000;
    stateTimer = 3000;
    finished = true;
  }

  public void setStunTimer(int stunTimer) {
    this.stunTimer = stunTimer;
  }

  public int getStunTimer() {
    return stunTimer;
  }

  public void setArena(Arena arena) {
    this.arena = arena;
  }

  public Arena getArena() {
    return arena;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  private void showFloatingText(int x, int y, String text) {
    floatText = text;
    floatX = x;
    floatY = y;
    floatTimer = ATTACK_WINDOW;
  }

  public int getType() {
    return 5;
  }

  // style byte followed by the score as four little-endian bytes
  public void save(byte[] data, int offset) {
    data[offset + 0] = (byte) getStyleIndex();
    int value = getScore();
    for (int i = 0; i < 4; i++) {
      data[offset + 1 + i] = (byte) (value % 256);
      value /= 256;
    }
  }

  /**
   * Rebuilds the score from four unsigned bytes, least significant first, weighting each by a
   * factor of 256.
   */
  public void load(byte[] data, int offset) {
    setStyleIndex(GameEngine.toUnsigned(data[offset + 0]));
    int value = 0;
    int factor = 1;
    for (int i = 0; i < 4; i++) {
      value += factor * GameEngine.toUnsigned(data[offset + 1 + i]);
      factor *= 256;
    }
    setScore(value);
  }

}
