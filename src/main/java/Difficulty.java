/**
 * Scales an Arena's base and stat limits by a stored difficulty level (0 to 2), keeps two int
 * slots and looks up the level's display name through the platform strings. Any other level gives
 * zero limits.
 */
public class Difficulty {

  public static final int LEVEL_EASY = 0;
  public static final int LEVEL_NORMAL = 1;
  public static final int LEVEL_HARD = 2;
  private final Arena owner;
  private int level;
  private int[] values;
  private static int[] levelNameIds = { 411, 412, 413 };

  public Difficulty(Arena owner, int level) {
    this.owner = owner;
    setLevel(level);
    // The two slots are fixed, so indices other than 0 and 1 throw.
    values = new int[2];
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public int getLevel() {
    return level;
  }

  public void setValue(int index, int value) {
    values[index] = value;
  }

  public int getValue(int index) {
    return values[index];
  }

  public int getBaseLimit() {
    switch (level) {
      case LEVEL_EASY:
        return owner.getBaseLimit() / 8;
      case LEVEL_NORMAL:
        return owner.getBaseLimit() / 4;
      case LEVEL_HARD:
        return owner.getBaseLimit() / 2;
      default:
        return 0;
    }
  }

  public int getStatLimit() {
    switch (level) {
      case LEVEL_EASY:
        return owner.getStatLimit() / 5;
      case LEVEL_NORMAL:
        // Multiplying before dividing keeps precision: a stat limit of 3 gives 6/5 = 1, not 0.
        return owner.getStatLimit() * 2 / 5;
      case LEVEL_HARD:
        return owner.getStatLimit() * 3 / 4;
      default:
        return 0;
    }
  }

  public String getName() {
    // Levels outside 0 to 2 throw here.
    return owner.getGame().getGameState().getPlatform().getStrings().getString(levelNameIds[level]);
  }

}
