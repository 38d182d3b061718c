/*
 * Drives the menu pages and the queue of messages shown over the map. handleKey either dismisses
 * the front message or moves the selection and calls choose, which acts on the selected item.
 * paint draws the current screen with either the front message or the page's title and lines on
 * top. A page id doubles as the id of its title text, and items are text ids too, so text() turns
 * either into a string. The page value -1 stands for being back on the map.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MenuScreen {

	private static final int MAP = -1;
	private static final int PAGE_START = 70;
	private static final int PAGE_MAP = 45;
	private static final int PAGE_UPGRADES = 36;
	private static final int PAGE_STATUS = 60;
	private static final int PAGE_OPTIONS = 7;

	// an item is the id of its text
	private static final int NEW_GAME = 200;
	private static final int CONTINUE = 201;
	private static final int PRACTICE = 202;
	private static final int OPTIONS = 203;
	private static final int EXIT = 204;
	private static final int RESUME = 205;
	private static final int SAVE = 206;
	private static final int MAIN_MENU = 207;
	private static final int SOUND = 208;
	private static final int VIBRATION = 209;
	private static final int DIFFICULTY = 210;
	private static final int FPS = 211;
	private static final int MEMORY = 212;
	private static final int ON = 213;
	private static final int OFF = 214;
	private static final int STRENGTH = 215;
	private static final int SCORE = 216;
	private static final int LEVEL = 217;

	public static final int NO_ARMY = 41;
	private static final int NO_GOLD = 42;
	private static final int SAVED = 43;

	private static final int[] START_ITEMS = { NEW_GAME, PRACTICE, OPTIONS, EXIT };
	private static final int[] START_SAVED_ITEMS = { NEW_GAME, CONTINUE, PRACTICE, OPTIONS, EXIT };
	private static final int[] MAP_ITEMS = { RESUME, SAVE, OPTIONS, MAIN_MENU };
	private static final int[] OPTION_ITEMS = { SOUND, VIBRATION, DIFFICULTY, FPS, MEMORY };

	// pages and messages whose text stands under another id: 60, 70 and 73 are labels too
	private static final int[] TEXT_IDS = { PAGE_STATUS, 230, PAGE_START, 231, 73, 232 };

	private final GameState gameState;
	private final Vector messages = new Vector();
	/**
	 * This stays -1 until open is called, and toMap sets it back. When the last message is
	 * dismissed while it is -1, handleKey returns to the map.
	 */
	private int page = MAP;
	/**
	 * This is the page that opened Options, so back() returns to the start or in-game menu instead
	 * of always going to the map.
	 */
	private int optionsBack;
	/**
	 * This is a row index into the current page's lines. It is reset to 0 whenever a page opens
	 * and kept in range by the modulo in handleKey.
	 */
	private int selected;

	public MenuScreen(GameState gameState) {
		this.gameState = gameState;
	}

	public void reset() {
		selected = 0;
	}

	// the map stands still behind a menu
	public void start() {
		gameState.getPlayer().getCursor().resetAnimation();
	}

	public void open(int id) {
		page = id;
		selected = 0;
	}

	/**
	 * Messages queue up. paint shows only the first one, and handleKey removes one per confirm
	 * key.
	 */
	public void showMessage(int id) {
		messages.addElement(new Integer(id));
	}

	// the world (re)loaded: every screen is set to it
	public void useWorld() {
		// This runs before the reads below, which all take the map from getInitialScreen.
		// Player.startWorld then puts the cursor on that map's first city owned by the player's
		// nation.
		gameState.initWorld();
		WorldMap map = gameState.getInitialScreen();
		gameState.setTownScreen(map);
		gameState.setDungeonScreen(map);
		gameState.setShopScreen(map);
		gameState.setInventoryScreen(map);
		gameState.getPlayer().startWorld();
		gameState.getProgress().startWorld();
	}

	private void toMap() {
		page = MAP;
		gameState.setState(GameState.STATE_MAP);
	}

	private int[] items() {
		if (page == PAGE_START) {
			// Continue appears only when a save exists, so rows on the start page shift by one.
			// With a save, row 1 is Continue; without one, it is Practice.
			return gameState.isSaveAvailable() ? START_SAVED_ITEMS : START_ITEMS;
		} else if (page == PAGE_MAP) {
			return MAP_ITEMS;
		} else if (page == PAGE_OPTIONS) {
			return OPTION_ITEMS;
		}
		// Upgrades and Status have no item list. The empty array makes itemCount 0 for Status,
		// which turns the confirm keys into back().
		return new int[0];
	}

	private int itemCount() {
		// Upgrades shows eight rows, one per Player upgrade slot, although items() is empty for
		// it. choose handles this page before it indexes items().
		return page == PAGE_UPGRADES ? 8 : items().length;
	}

	public void handleKey(int key) {
		if (!messages.isEmpty()) {
			// While a message is up, only the confirm keys act, each removing one message. The
			// return swallows every other key.
			if (key == Canvas.KEY_NUM5 || key == GameEngine.KEY_SOFT_LEFT) {
				messages.removeElementAt(0);
				if (messages.isEmpty() && page == MAP) {
					toMap();
				}
			}
			return;
		}
		int count = itemCount();
		if (key == Canvas.KEY_NUM2 && count > 0) {
			// Adding count - 1 instead of subtracting 1 keeps the index non-negative. With 4
			// items, row 0 wraps to 3.
			selected = (selected + count - 1) % count;
		} else if (key == Canvas.KEY_NUM8 && count > 0) {
			selected = (selected + 1) % count;
		} else if ((key == Canvas.KEY_NUM5 || key == GameEngine.KEY_SOFT_LEFT) && count > 0) {
			choose();
		} else if (key == GameEngine.KEY_SOFT_RIGHT || key == Canvas.KEY_NUM5 || key == GameEngine.KEY_SOFT_LEFT) {
			back();
		}
	}

	private void back() {
		if (page == PAGE_OPTIONS) {
			open(optionsBack);
		} else if (page != PAGE_START) {
			toMap();
		}
	}

	private void choose() {
		GameEngine engine = gameState.getPlatform();
		if (page == PAGE_UPGRADES) {
			// The selected row is the upgrade slot. With too little gold a NO_GOLD message queues
			// and the page stays open.
			if (!gameState.getPlayer().buyUpgrade(selected)) {
				showMessage(NO_GOLD);
			}
			return;
		}
		switch (items()[selected]) {
			case NEW_GAME:
				gameState.setInitialScreen(null);
				useWorld();
				toMap();
				break;
			case CONTINUE:
				// If the load fails, the menu stays open on the start page.
				if (gameState.load()) {
					toMap();
				}
				break;
			case PRACTICE:
				// Practice passes no city. If the army's strength is 0, startFight shows the
				// NO_ARMY message instead of starting.
				gameState.getPlayer().startFight(GameState.STATE_PRACTICE, null);
				break;
			case OPTIONS:
				optionsBack = page;
				open(PAGE_OPTIONS);
				break;
			case EXIT:
				gameState.quit();
				break;
			case RESUME:
				toMap();
				break;
			case SAVE:
				gameState.save();
				// Marking a save as present makes the start page show Continue from now on. The
				// SAVED message then covers the menu until it is dismissed.
				gameState.setSaveAvailable(true);
				showMessage(SAVED);
				break;
			case MAIN_MENU:
				open(PAGE_START);
				break;
			case SOUND:
				engine.setSoundEnabled(!engine.isSoundEnabled());
				break;
			case VIBRATION:
				engine.setVibrationEnabled(!engine.isVibrationEnabled());
				break;
			case DIFFICULTY:
				Difficulty difficulty = gameState.getProgress().getDifficulty();
				// Cycles through the three levels: 0, 1, 2, then back to 0.
				difficulty.setLevel((difficulty.getLevel() + 1) % 3);
				break;
			case FPS:
				engine.toggleShowFps();
				// The debug overlay stays on while either counter is shown, so turning FPS off
				// keeps it up if memory is still shown.
				engine.setShowDebugInfo(engine.isShowFps() || engine.isShowMemory());
				break;
			case MEMORY:
				engine.toggleShowMemory();
				engine.setShowDebugInfo(engine.isShowFps() || engine.isShowMemory());
				break;
		}
	}

	private String text(int id) {
		// TEXT_IDS holds pairs, each an id followed by the text id it is shown under, so the loop
		// steps by two. An id that is not listed is used as it is.
		for (int i = 0; i < TEXT_IDS.length; i += 2) {
			if (TEXT_IDS[i] == id) {
				id = TEXT_IDS[i + 1];
				break;
			}
		}
		return gameState.getPlatform().getStrings().get(id);
	}

	private String onOff(boolean on) {
		return text(on ? ON : OFF);
	}

	// the page's lines: its items, or what it shows
	private Vector lines() {
		Vector lines = new Vector();
		GameEngine engine = gameState.getPlatform();
		Progress progress = gameState.getProgress();
		if (page == PAGE_UPGRADES) {
			for (int i = 0; i < 8; i++) {
				Upgrade upgrade = gameState.getPlayer().getUpgrade(i);
				lines.addElement(upgrade.getName() + " " + text(LEVEL) + upgrade.getLevel() + " $" + upgrade.getCost());
			}
		} else if (page == PAGE_STATUS) {
			Meters meters = progress.getMeters();
			for (int slot = 0; slot < 6; slot++) {
				lines.addElement(meters.getLabel(slot) + ": " + meters.get(slot));
			}
			// The strength is read from the initial map, not the current screen, as it is
			// everywhere else in this code.
			lines.addElement(text(STRENGTH) + ": " + gameState.getInitialScreen().getStrength());
			lines.addElement(text(SCORE) + ": " + progress.getScore());
			lines.addElement(text(DIFFICULTY) + ": " + progress.getDifficulty().getName());
			lines.addElement(gameState.getPlayer().getPlayerFighter().getLabel());
		} else {
			int[] items = items();
			for (int i = 0; i < items.length; i++) {
				String line = text(items[i]);
				if (items[i] == SOUND) {
					line += ": " + onOff(engine.isSoundEnabled());
				} else if (items[i] == VIBRATION) {
					line += ": " + onOff(engine.isVibrationEnabled());
				} else if (items[i] == DIFFICULTY) {
					line += ": " + progress.getDifficulty().getName();
				} else if (items[i] == FPS) {
					line += ": " + onOff(engine.isShowFps());
				} else if (items[i] == MEMORY) {
					line += ": " + onOff(engine.isShowMemory());
				}
				lines.addElement(line);
			}
		}
		return lines;
	}

	public void update(long delta) {
		WorldMap map = gameState.getCurrentScreen();
		if (map != null) {
			map.update(delta);
		}
	}

	public void paint(Graphics g) {
		WorldMap map = gameState.getCurrentScreen();
		if (map != null) {
			map.render(g);
		}
		Painter painter = gameState.getPainter();
		if (!messages.isEmpty()) {
			// Only the first queued message is drawn, centred in a 200-wide panel on the 208-wide
			// screen. The page is not drawn under it.
			String message = text(((Integer) messages.elementAt(0)).intValue());
			painter.drawPanel(g, 4, 84, 200, 40, 0);
			painter.drawText(g, (208 - painter.textWidth(message)) / 2, 98, message);
			return;
		}
		Vector lines = lines();
		int lineHeight = painter.textHeight("") + 2;
		String title = text(page);
		painter.drawPanel(g, 4, 4, 200, 200, 0);
		painter.drawText(g, (208 - painter.textWidth(title)) / 2, 8, title);
		for (int i = 0; i < lines.size(); i++) {
			// Rows start one line below the title: row 0 sits at 12 + lineHeight, row 1 at 12 + 2
			// * lineHeight.
			int y = 12 + lineHeight * (i + 1);
			// Pages without items, such as Status, get no highlight, since their selection means
			// nothing.
			if (i == selected && itemCount() > 0) {
				painter.drawPanel(g, 8, y - 1, 192, lineHeight, 1);
			}
			painter.drawText(g, 12, y, (String) lines.elementAt(i));
		}
	}

}
