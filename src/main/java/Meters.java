/**
 * Holds six stat slots in thousandths: set clamps negatives to 0 and multiplies by 1000, and get
 * divides back. decay drains the first three slots by amounts that grow with the owning Arena's
 * strength, and computeRate estimates how many decay calls the first two slots can survive.
 * getScaled maps a slot inversely into its threshold band, and save/load keep the slots in 12
 * bytes at hundredth precision. decay and computeRate cast the owner to Arena.
 */
public class Meters {

  public static final int SLOT_ATTACK = 0;
  public static final int SLOT_DEFENSE = 1;
  public static final int SLOT_SPEED = 2;
  public static final int SLOT_STAMINA = 3;
  public static final int SLOT_LUCK = 4;
  public static final int SLOT_CHARM = 5;
  public static final int DECAY_DIVISOR_A = 60;
  public static final int DECAY_DIVISOR_B = 50;
  public static final int DECAY_DIVISOR_C = 200;
  private GameObject owner;
  private int[] values;
  private static int[] minValues = { 10, 10, 10, 10, 10, 10 };
  private static int[] maxValues = { 140, 140, 140, 140, 140, 140 };
  private static int[] lowThresholds = { 30, 20, 80, 40, 80, 120 };
  private static int[] highThresholds = { 40, 30, 100, 50, 90, 150 };
  private static int[] labelIds = { 56, 57, 58, 59, 60, 61 };

  public Meters(GameObject owner) {
    this.owner = owner;
    values = new int[6];
  }

  public int getScaled(int slot) {
    int low = lowThresholds[slot];
    int high = highThresholds[slot];
    int min = minValues[slot];
    int max = maxValues[slot];
    int range = high - low;
    // Higher values give lower results within the band. For slot 0 (band 30..40, range 10..140), a
    // value of 10 gives 40, 75 gives 40 - 65*10/130 = 35, and 140 gives 30.
    return Math.max(low, Math.min(high, low + range - (get(slot) - min) * range / (max - min)));
  }

  public void add(int slot, int amount) {
    set(slot, get(slot) + amount);
  }

  public void set(int slot, int value) {
    values[slot] = Math.max(0, value) * 1000;
  }

  public int get(int slot) {
    return values[slot] / 1000;
  }

  public String getLabel(int slot) {
    return owner.getGame().getGameState().getPlatform().getStrings().getString(labelIds[slot]);
  }

  public void decay() {
    int strength = ((Arena) owner).getStrength();
    // Subtracts in thousandths, so a strength of 30 removes 0.5, 0.6 and 0.15 units per call; each
    // slot is floored at 0.
    values[0] -= 1000 * strength / DECAY_DIVISOR_A;
    if (values[0] < 0)
      values[0] = 0;
    values[1] -= 1000 * strength / DECAY_DIVISOR_B;
    if (values[1] < 0)
      values[1] = 0;
    values[2] -= 1000 * strength / DECAY_DIVISOR_C;
    if (values[2] < 0)
      values[2] = 0;
  }

  public int computeRate() {
    int strength = ((Arena) owner).getStrength();
    if (strength == 0)
      return 0;
    // Divides each slot by its per-call drain and takes the smaller result. With 10 units in slot
    // 0 at strength 30, 10000*60/30/1000 = 20 calls; strength 0 gives 0.
    return Math.min(values[0] * DECAY_DIVISOR_A / strength, values[1] * DECAY_DIVISOR_B / strength) / 1000;
  }

  public int total() {
    int total = 0;
    for (int slot = 0; slot <= 5; slot++) {
      total += get(slot);
    }
    return total;
  }

  public int getSaveSize() {
    return 12;
  }

  // each slot is stored as a big-endian pair of bytes in hundredths
  public void save(byte[] data, int offset) {
    int scale = 100;
    for (int slot = 0; slot < 6; slot++) {
      // Scaling to hundredths drops the last two digits of each thousandths value before the high
      // and low bytes are written.
      data[offset + 0 + slot * 2] = (byte) (values[slot] / scale / 256);
      data[offset + 1 + slot * 2] = (byte) (values[slot] / scale % 256);
    }
  }

  public void load(byte[] data, int offset) {
    int scale = 100;
    for (int slot = 0; slot < 6; slot++) {
      // Reverses save, so values come back as multiples of 100 thousandths.
      values[slot] = GameEngine.readUnsignedShort(data[offset + 0 + slot * 2], data[offset + 1 + slot * 2]) * scale;
    }
  }

}
