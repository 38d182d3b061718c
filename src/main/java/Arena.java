/**
 * Holds an arena's strength, limits and level range; notifyStunEnd shifts strength by a change but
 * never below zero (5 with -8 gives 0), and setMode passes a mode to the title screen.
 */
public class Arena extends GameObject {

	// set from the level file's header
	int strength;
	int baseLimit;
	int statLimit;
	int minLevel;
	int maxLevel;

	public int getStrength() {
		return strength;
	}

	public void notifyStunEnd(int change) {
		strength = Math.max(0, strength + change);
	}

	public int getBaseLimit() {
		return baseLimit;
	}

	public int getStatLimit() {
		return statLimit;
	}

	public int getMinLevel() {
		return minLevel;
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	public WorldMap getWorldMap() {
		return game;
	}

	public void setMode(int mode) {
		game.getGameState().getTitleScreen().setMode(mode);
	}

}
