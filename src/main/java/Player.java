/*
 * Holds the player's side of the game: the nation, the map cursor, the fighter and eight upgrades.
 * Keys 2, 4, 6 and 8 walk the cursor, and update turns its speed into whole steps, undoing a step
 * the platform refuses. Key 5 starts a fight whose kind depends on the city under the cursor. A
 * win hands every active city to the player's nation before GameState resets the cities. writeSave
 * and readSave use the same layout: fighter, cursor tile, upgrades, then army strength.
 */
import javax.microedition.lcdui.Canvas;

public class Player {

	private static final int CURSOR_SPEED = 48;
	private static final int UPGRADE_COUNT = 8;
	private static final int FIGHTER_SIZE = 5;

	private final GameState gameState;
	private final Fighter playerFighter = new Fighter();
	/**
	 * Cities are compared with this nation's id to tell the player's own from enemy ones.
	 */
	private final Nation nation = new Nation(1);
	private final MapEntity cursor = new MapEntity();
	private final Upgrade[] upgrades = new Upgrade[UPGRADE_COUNT];
	/**
	 * This carries what is left over between frames so that update only passes multiples of 1000
	 * to moveBy. With a velocity of 48 and 20 ms frames, it holds 960, then 1920, which gives a
	 * step of 1000 and leaves 920.
	 */
	private int moveRest;

	public Player(GameState gameState) {
		this.gameState = gameState;
		cursor.setMaxSpeed(CURSOR_SPEED);
	}

	// a freshly loaded world: new upgrades, the fighter from scratch, the cursor on the player's first city
	public void startWorld() {
		WorldMap map = gameState.getInitialScreen();
		for (int i = 0; i < UPGRADE_COUNT; i++) {
			upgrades[i] = new Upgrade(map, i);
		}
		playerFighter.setScore(0);
		playerFighter.setStyleIndex(Fighter.MOVE_STAND);
		// The first entity in array order owned by the player wins. If there is none, the cursor
		// is not moved.
		for (int i = 0; i < map.entities.length; i++) {
			if (map.entities[i] != null && map.entities[i].getOwner() == nation.getId()) {
				placeCursor(map, map.entities[i].getX() / map.getTileWidth(), map.entities[i].getY() / map.getTileHeight());
				break;
			}
		}
	}

	private void placeCursor(WorldMap map, int col, int row) {
		// The cursor is removed first only when it is already on this map, so it does not stand on
		// the map twice. On a new map it is simply placed.
		if (cursor.getWorldMap() == map) {
			map.removeEntity(cursor);
		}
		// The cursor goes to the centre of the tile. For example, column 3 with 16-pixel tiles
		// gives x = 56.
		map.placeEntity(cursor, col * map.getTileWidth() + map.getTileWidth() / 2,
				row * map.getTileHeight() + map.getTileHeight() / 2);
	}

	public Fighter getPlayerFighter() {
		// Each fetch points the shared fighter at whichever screen is current at the time.
		playerFighter.game = gameState.getCurrentScreen();
		return playerFighter;
	}

	public Fighter getOpponentFighter() {
		// Each call builds a fresh opponent, so its state from an earlier fight is not reused.
		Fighter opponent = new Fighter();
		opponent.setActive(true);
		opponent.game = gameState.getCurrentScreen();
		return opponent;
	}

	public MapEntity getCursor() {
		return cursor;
	}

	public Nation getNation() {
		return nation;
	}

	public Upgrade getUpgrade(int index) {
		return upgrades[index];
	}

	// the city under the cursor, or null
	public City getCity() {
		MapEntity[] list = gameState.getInitialScreen().entities;
		for (int i = 0; i < list.length; i++) {
			// Cities are matched by tile, not by pixel, and the first match in array order is
			// returned.
			if (list[i] != null && list[i].isType("City")
					&& list[i].getX() / list[i].tileWidth == cursor.getX() / cursor.tileWidth
					&& list[i].getY() / list[i].tileHeight == cursor.getY() / cursor.tileHeight) {
				return (City) list[i];
			}
		}
		return null;
	}

	public boolean hasAction() {
		return getCity() != null;
	}

	public void handleKey(int key) {
		switch (key) {
			case Canvas.KEY_NUM2:
				walk(2);
				break;
			case Canvas.KEY_NUM8:
				walk(6);
				break;
			case Canvas.KEY_NUM4:
				walk(4);
				break;
			case Canvas.KEY_NUM6:
				walk(0);
				break;
			case Canvas.KEY_NUM5:
				// Outside a city the fight is a field battle, in one of the player's cities a
				// battle, and in another nation's city a siege.
				City city = getCity();
				if (city == null) {
					startFight(GameState.STATE_FIELD_BATTLE, null);
				} else if (city.getOwner() == nation.getId()) {
					startFight(GameState.STATE_BATTLE, city);
				} else {
					startFight(GameState.STATE_SIEGE, city);
				}
				break;
			default:
				cursor.resetAnimation();
				break;
		}
	}

	private void walk(int direction) {
		cursor.setAnimation(direction);
		cursor.playAnimation();
	}

	// a fight needs an army: the duel divides by its strength
	public void startFight(int state, City city) {
		// This check comes before any state change or setActive. With no army, the player lands in
		// the menu with the NO_ARMY message and the city stays inactive.
		if (gameState.getInitialScreen().getStrength() <= 0) {
			gameState.setState(GameState.STATE_MENU);
			gameState.getMenuScreen().showMessage(MenuScreen.NO_ARMY);
			return;
		}
		if (city != null) {
			city.setActive(true);
		}
		gameState.setState(state);
		// Battles go to the battle screen; every other state, such as siege, practice or
		// challenge, goes to the duel.
		if (state == GameState.STATE_BATTLE || state == GameState.STATE_FIELD_BATTLE) {
			gameState.getBattleScreen().start();
		} else {
			gameState.getDuel().start();
		}
	}

	// moves the cursor in whole pixels, re-placing it on the map where it may stand
	public void update(long delta) {
		if (!cursor.isMoving()) {
			return;
		}
		moveRest += cursor.getVelocity() * (int) delta;
		int step = moveRest / 1000 * 1000;
		moveRest -= step;
		WorldMap map = cursor.getWorldMap();
		int x = cursor.getX();
		int y = cursor.getY();
		// The cursor is lifted off the map before it moves and put back afterwards, even when the
		// move is undone.
		map.removeEntity(cursor);
		cursor.moveBy(step);
		// If the platform rejects the new spot, the cursor returns to its old pixel position.
		if (!gameState.getPlatform().canPlaceAt(cursor, cursor.getX(), cursor.getY())) {
			cursor.setPosition(x, y);
		}
		map.placeEntity(cursor, cursor.getX(), cursor.getY());
	}

	public boolean buyUpgrade(int index) {
		Upgrade upgrade = upgrades[index];
		// When spend fails, the level and army strength stay unchanged. On success the level rises
		// by one and the army gains the upgrade's base amount through notifyStunEnd.
		if (!gameState.getProgress().spend(upgrade.getCost())) {
			return false;
		}
		upgrade.addLevel(1);
		gameState.getInitialScreen().notifyStunEnd(upgrade.getBaseAmount());
		return true;
	}

	public void rewardVictory() {
		win(1);
	}

	public void rewardSpecialVictory() {
		win(2);
	}

	// the city fought for turns to the player's nation
	private void win(int times) {
		MapEntity[] list = gameState.getInitialScreen().entities;
		for (int i = 0; i < list.length; i++) {
			// Every active city changes hands, so the setActive call in startFight is what marks
			// the city that was fought for.
			if (list[i] != null && list[i].isType("City") && ((City) list[i]).isActive()) {
				list[i].setOwner(nation.getId());
			}
		}
		gameState.resetCities();
		gameState.getProgress().reward(times);
		playerFighter.addScore(times);
		// The style index rises by one for every five points of score, capped at MOVE_HIGH. A
		// score of 12 gives 2.
		playerFighter.setStyleIndex(Math.min(Fighter.MOVE_HIGH, playerFighter.getScore() / 5));
	}

	public void applyDefeat() {
		gameState.resetCities();
		gameState.getProgress().penalty();
	}

	public void applyDefeatQuiet() {
		gameState.getProgress().losePoint();
	}

	// fighter, cursor tile, each upgrade, then the army's strength
	public int getSaveSize() {
		// The layout is 5 fighter bytes, 2 for the cursor tile, 2 for each of the 8 upgrades and 2
		// for strength, which makes 25 in all.
		return FIGHTER_SIZE + 2 + UPGRADE_COUNT * 2 + 2;
	}

	public void writeSave(byte[] data, int offset) {
		playerFighter.save(data, offset);
		// The cursor is stored as its tile column and row, so it reloads at the centre of that
		// tile.
		data[offset + FIGHTER_SIZE] = (byte) (cursor.getX() / cursor.tileWidth);
		data[offset + FIGHTER_SIZE + 1] = (byte) (cursor.getY() / cursor.tileHeight);
		for (int i = 0; i < UPGRADE_COUNT; i++) {
			upgrades[i].save(data, offset + FIGHTER_SIZE + 2 + i * 2);
		}
		int strength = gameState.getInitialScreen().getStrength();
		// Strength is written high byte first, and readSave joins the two bytes with
		// readUnsignedShort. For example, 300 is stored as 1 and 44.
		data[offset + FIGHTER_SIZE + 2 + UPGRADE_COUNT * 2] = (byte) (strength >> 8);
		data[offset + FIGHTER_SIZE + 3 + UPGRADE_COUNT * 2] = (byte) strength;
	}

	public void readSave(byte[] data, int offset) {
		playerFighter.load(data, offset);
		// The cursor is placed on the map it is already on, so it must be on a map before a save
		// is read.
		placeCursor(cursor.getWorldMap(), data[offset + FIGHTER_SIZE], data[offset + FIGHTER_SIZE + 1]);
		for (int i = 0; i < UPGRADE_COUNT; i++) {
			upgrades[i].load(data, offset + FIGHTER_SIZE + 2 + i * 2);
		}
		gameState.getInitialScreen().strength = GameEngine.readUnsignedShort(
				data[offset + FIGHTER_SIZE + 2 + UPGRADE_COUNT * 2], data[offset + FIGHTER_SIZE + 3 + UPGRADE_COUNT * 2]);
	}

}
