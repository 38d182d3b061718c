/**
 * Tracks the player's iron, gold and food in a Meters object, along with a score and the
 * difficulty, and writes them into a save byte array. startWorld must run before the other
 * methods, since it builds the meters, and it keeps any difficulty level chosen earlier. update
 * drains resources once per whole second of accumulated time, while spending, rewards and
 * penalties change the meters and the score.
 */
public class Progress {

	private static final int IRON = 0;
	private static final int GOLD = 1;
	private static final int FOOD = 2;
	/**
	 * Indexed by the slot constants: 50 iron, 200 gold and 100 food.
	 */
	private static final int[] START_AMOUNTS = { 50, 200, 100 };

	private Meters meters;
	private Difficulty difficulty;
	private int score;
	private long decayTimer;

	private final GameState gameState;

	public Progress(GameState gameState) {
		this.gameState = gameState;
	}

	// a freshly loaded world: the starting resources, the difficulty chosen so far
	public void startWorld() {
		WorldMap map = gameState.getInitialScreen();
		meters = new Meters(map);
		for (int slot = IRON; slot <= FOOD; slot++) {
			meters.set(slot, START_AMOUNTS[slot]);
		}
		// The first world starts at the normal level, and later worlds keep the level reached
		// before.
		difficulty = new Difficulty(map, difficulty == null ? Difficulty.LEVEL_NORMAL : difficulty.getLevel());
		score = 0;
		decayTimer = 0;
	}

	// the army's upkeep, once a second
	public void update(long delta) {
		decayTimer += delta;
		// Leftover time carries over, and a long frame decays several times: a delta of 2500 from
		// zero decays twice and leaves 500.
		while (decayTimer >= 1000) {
			decayTimer -= 1000;
			meters.decay();
		}
	}

	public Meters getMeters() {
		return meters;
	}

	public Difficulty getDifficulty() {
		return difficulty;
	}

	public int getIron() {
		return meters.get(IRON);
	}

	public int getGold() {
		return meters.get(GOLD);
	}

	public int getFood() {
		return meters.get(FOOD);
	}

	public int getScore() {
		return score;
	}

	public boolean spend(int gold) {
		// A purchase that costs more than the gold held changes nothing and returns false.
		if (getGold() < gold) {
			return false;
		}
		meters.add(GOLD, -gold);
		return true;
	}

	// a victory's spoils, sized by the difficulty's limits
	public void reward(int times) {
		// With base limit 10 and stat limit 3, reward(2) adds 20 gold, 6 iron, 6 food and 20 to
		// the score.
		meters.add(GOLD, difficulty.getBaseLimit() * times);
		meters.add(IRON, difficulty.getStatLimit() * times);
		meters.add(FOOD, difficulty.getStatLimit() * times);
		score += difficulty.getBaseLimit() * times;
	}

	// a defeat costs a quarter of each resource
	public void penalty() {
		for (int slot = IRON; slot <= FOOD; slot++) {
			// Integer division rounds each loss down: 7 iron loses 1, and 3 loses nothing.
			meters.add(slot, -meters.get(slot) / 4);
		}
		score = Math.max(0, score - difficulty.getStatLimit());
	}

	public void losePoint() {
		score = Math.max(0, score - 1);
	}

	// the meters, then the score in four bytes
	public int getSaveSize() {
		return meters.getSaveSize() + 4;
	}

	public void writeSave(byte[] data, int offset) {
		meters.save(data, offset);
		for (int i = 0; i < 4; i++) {
			// The score follows the meters' bytes, low byte first: 300 becomes 44, 1, 0, 0.
			data[offset + meters.getSaveSize() + i] = (byte) (score >> (8 * i));
		}
	}

	public void readSave(byte[] data, int offset) {
		meters.load(data, offset);
		score = 0;
		for (int i = 0; i < 4; i++) {
			// Rebuilds the four low-first bytes that writeSave put after the meters' block.
			score |= GameEngine.toUnsigned(data[offset + meters.getSaveSize() + i]) << (8 * i);
		}
	}

}
