/**
 * Represents one upgrade owned by an Arena, whose type indexes four parallel static tables for
 * name key, base amount, base price and per-level cost. Its level is clamped to the owner's min
 * and max on every change. save and load move two bytes, type then level, so a loaded level is
 * re-clamped.
 */
public class Upgrade  {
	public static final int LEVEL_0 = 0;
	public static final int LEVEL_1 = 1;	
	public static final int LEVEL_2 = 2;
	public static final int LEVEL_3 = 3;
	public static final int LEVEL_4 = 4;
	public static final int LEVEL_5 = 5;
	public static final int LEVEL_6 = 6;
	public static final int LEVEL_7 = 7;
	
	private final Arena owner;
	private int typeIndex;
	private int[] values;
	private int level;

	/**
	 * Each table has eight entries, so the type must be 0 to 7 or the getters throw.
	 */
	private static int[] nameKeys = { 97, 98, 99, 100, 101, 102, 103, 104 };
	private static int[] baseAmounts = { 3, 5, 10, 20, 34, 60, 94, 140 };
	private static int[] baseCosts = { 110, 127, 146, 233, 286, 390, 446, 603 };
	private static int[] basePrices = { 30, 100, 315, 650, 1250, 2800, 4700, 8500 };

	public Upgrade(Arena owner, int type) {
		this.owner = owner;
		this.values = new int[2];

		setType(type);
		setLevel(LEVEL_1);
	}

	public void setType(int type) {
		this.typeIndex = type;
		
	}

	public int getType() {
		return typeIndex;
	}
	
	public void setValue(int index, int value) {
		values[index] = value;
	}

	public int getValue(int index) {
		return values[index];
	}

	public void addLevel(int amount) {
		setLevel(getLevel() + amount);
	}

	public void setLevel(int level) {
		// With min 1 and max 5, setLevel(9) stores 5 and setLevel(0) stores 1.
		this.level = Math.max(owner.getMinLevel(), Math.min(
				level, owner.getMaxLevel()));
	}

	public int getLevel() {
		return level;
	}

	public int getCost() {
		// Cost grows linearly with level: type 2 at level 3 costs 146 * 3 = 438.
		return baseCosts[typeIndex] * level;
	}

	public int getBasePrice() { 
		return basePrices[typeIndex];
	}
	
	public int getBaseAmount() {
		return baseAmounts[typeIndex];
	}
	
	public String getName() {
		return owner.getWorldMap().getGameState().getPlatform().getStrings().get(nameKeys[typeIndex]);
	}

	public int getValueCount() { return 2; }

	public void save(byte[] buffer, int offset) {
		// The byte cast keeps the low 8 bits, and load reads them back unsigned, so 0 to 255
		// survive.
		buffer[offset + 0] = (byte) getType();
		buffer[offset + 1] = (byte) getLevel();
	}

	public void load(byte[] buffer, int offset) {
		setType(GameEngine.toUnsigned(buffer[offset + 0]));
		setLevel(GameEngine.toUnsigned(buffer[offset + 1]));
	}

}
