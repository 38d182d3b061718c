/*
 * Runs the game loop on its own thread and owns the level, sound, screen and game-state objects,
 * plus the input, speed, option and debug settings. Each pass reads the held key from the screen
 * and filters it through the key table. It hands changes to the game state, advances the world by
 * the elapsed time, then renders and updates sound. Static helpers read unsigned bytes and draw
 * bounded random numbers, and canPlaceAt tests whether an entity can stand at a canvas position.
 * The loop ends when stop is called or an exception escapes, and then the MIDlet is asked to exit.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;

public class GameEngine implements Runnable {
	private final GameMIDlet midlet;
	private final LevelLoader levelLoader;
	private final SoundPlayer soundPlayer;
	private final Screen screenController;
	private final GameState gameState;
	
	/**
	 * Pause after every pass, paused or not, so the loop never spins without yielding.
	 */
	private static final long SLEEP_MS = 10;
	public static final int MAX_SPEED = 200;

	public static final int KEY_NONE = 0;
	public static final int KEY_0 = '0';
	public static final int KEY_1 = '1';
	public static final int KEY_2 = '2';
	public static final int KEY_3 = '3';
	public static final int KEY_4 = '4';
	public static final int KEY_5 = '5';
	public static final int KEY_6 = '6';
	public static final int KEY_7 = '7';
	public static final int KEY_8 = '8';
	public static final int KEY_9 = '9';
	public static final int KEY_STAR = '*';
	public static final int KEY_POUND = '#';

	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_FIRE = -5;
	public static final int KEY_SOFT_LEFT = -6;
	public static final int KEY_SOFT_RIGHT = -7;
	
	public static final int GAME_KEY_2 = KEY_2;
	public static final int GAME_KEY_8 = KEY_8;	
	public static final int GAME_KEY_4 = KEY_4;
	public static final int GAME_KEY_6 = KEY_6;
	public static final int GAME_KEY_5 = KEY_5;
	public static final int SOFT_KEY_LEFT_ALT = KEY_SOFT_LEFT;
	public static final int SOFT_KEY_RIGHT_ALT = KEY_SOFT_RIGHT;
	public static final int STAR_ALT = KEY_STAR;
	public static final int POUND_ALT = KEY_POUND;	

	public static final int DEFAULT_SPEED = 100;
	public static final int SPEED_STEP = 10;
	public static final int MIN_SPEED = 50;
	public static final int SPEED_CAP = 200;

	public static final int FLAG_SHOW_FPS = 1 << 0;
	public static final int FLAG_SHOW_MEMORY = 1 << 1;
	public static final int FLAG_4 = 1 << 2;
	public static final int FLAG_8 = 1 << 3;
	public static final int FLAG_16 = 1 << 4;
	public static final int FLAG_32 = 1 << 5;
	public static final int FLAG_64 = 1 << 6;
	public static final int FLAG_128 = 1 << 7;
	public static final int FLAG_256 = 1 << 8;
	
	/**
	 * Seeded from the clock, so sequences differ between runs.
	 */
	private static final Random RANDOM = new Random(System.currentTimeMillis());

	/**
	 * Each row pairs an incoming code in column 0 with a key code in column 1; keyEnabled runs
	 * parallel to these rows by index. Every row holds the same value in both columns.
	 */
	public int[][] keyMap;
	private boolean[] keyEnabled;

	private boolean useRawKeys;

	private boolean stopped;
	private boolean showDebugInfo;
	private long lastFrameRate;
	/**
	 * Starts with FLAG_16 through FLAG_256 set and the FPS and memory displays off; each toggle
	 * flips one bit with XOR.
	 */
	private int optionBits = FLAG_16 | FLAG_32 | FLAG_64 | FLAG_128 | FLAG_256;
	private int speedPercent = DEFAULT_SPEED;
	private int lastInputKey;

	private boolean soundEnabled;
	private boolean vibrationEnabled;

	private StringTable strings;

	private boolean paused;

	public GameEngine(GameMIDlet midlet) {
		this.midlet = midlet;
		this.levelLoader = new LevelLoader(this);
		this.strings = new StringTable();
		this.soundPlayer = new SoundPlayer(this);
		
		this.screenController = new Screen(this);
		
		initKeyMap();
		initKeyEnabled();
		
		this.gameState = new GameState(this);

		soundEnabled = true;
		vibrationEnabled = true;
		
		// Puts the screen's canvas on display as soon as the engine is built, before run starts.
		Display.getDisplay(midlet).setCurrent(screenController.getCanvas());
	}

	public void run() {
		long startTime = System.currentTimeMillis();
		long now = System.currentTimeMillis();

		// Loaded on the loop thread before the first pass.
		strings.load();
		
		try  {
			while (true) {
				if (stopped) {
					break;
				}
	
				startTime = System.currentTimeMillis();
				// now advances even while paused, so resuming does not produce one huge step.
				long deltaMs = startTime - now;
				now = startTime;
	
				if (deltaMs > 0 && !paused) {
					
					// A stall is played as at most 200 ms, e.g. a 350 ms gap moves the world only
					// 200 ms.
					if (deltaMs > 200) {
						deltaMs = 200;
					}
	
					handleInput();
					updateWorld(deltaMs);
	
					screenController.render();
					soundPlayer.update();
					// deltaMs is positive here, so the division cannot be by zero; e.g. a 20 ms
					// pass gives 50, and a capped pass gives 5.
					lastFrameRate = 1000 / deltaMs;
				}
	
				try {
					Thread.sleep(SLEEP_MS);
				} catch (InterruptedException ignore) {}
			}
		} catch (Exception e) {
			// Any exception leaves the loop and falls through to exit.
			e.printStackTrace();
		}
		
		midlet.exit();
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void handleInput() {
		int key = screenController.getPressedKey();

        if (!useRawKeys) {
            // Codes absent from keyMap become KEY_NONE; e.g. '7' is in no row, so it is reported
            // as KEY_NONE unless raw keys are on.
            key = unmapKeyCode(key);
        }

		// A key that stays the same between passes is delivered once while enabled; a disabled
		// held key is passed on every pass. KEY_NONE is in no row and so counts as enabled, which
		// means a release is also reported once.
		if (lastInputKey == key && isKeyEnabled(key)) {
			return;
		}

		lastInputKey = key;
		gameState.keyPressed(key);
	}

	public void updateWorld(long deltaMs) {
		gameState.update(deltaMs);
	}

	public void initKeyMap() {
		keyMap = new int[][] { { GameEngine.GAME_KEY_2, GameEngine.KEY_2 /*NUM2*/}, { GameEngine.GAME_KEY_8, GameEngine.KEY_8 /*NUM8*/},
				{ GameEngine.GAME_KEY_4, GameEngine.KEY_4 /*NUM4*/}, { GameEngine.GAME_KEY_6, GameEngine.KEY_6 /*NUM6*/},
				{ GameEngine.GAME_KEY_5, GameEngine.KEY_5 /*NUM5*/}, { GameEngine.SOFT_KEY_LEFT_ALT, GameEngine.KEY_SOFT_LEFT },
				{ GameEngine.SOFT_KEY_RIGHT_ALT, GameEngine.KEY_SOFT_RIGHT }, { GameEngine.STAR_ALT, GameEngine.STAR_ALT /*STAR*/},
				{ GameEngine.POUND_ALT, GameEngine.POUND_ALT /*POUND*/},
		};
	}

	public void initKeyEnabled() {
		// One entry per keyMap row, all enabled at start; the length must match keyMap.
		keyEnabled = new boolean[] { true, true, true, true, true, true, true, true,
				true,
		};
	}

	/**
	 * The loop condition returns KEY_NONE for KEY_NONE without scanning; a code found in no row
	 * also gives KEY_NONE.
	 */
	public int mapKeyCode(int keyCode) {
		int mappedKeyCode = KEY_NONE;

		for (int i = 0; i < keyMap.length && keyCode != KEY_NONE; i++) {
			if (keyCode == keyMap[i][0]) {
				mappedKeyCode = keyMap[i][1];
				break;
			}
		}

		return mappedKeyCode;
	}

	/**
	 * Reverse of mapKeyCode: matches column 1 and returns column 0.
	 */
	public int unmapKeyCode(int keyCode) {
		int mappedKeyCode = KEY_NONE;

		for (int i = 0; i < keyMap.length && keyCode != KEY_NONE; i++) {
			if (keyCode == keyMap[i][1]) {
				mappedKeyCode = keyMap[i][0];
				break;
			}
		}

		return mappedKeyCode;
	}

    public void setKeyEnabled(int key, boolean enabled) {
		// Changes every row whose column 0 equals key; a key in no row is ignored.
		for (int i = 0; i < keyMap.length; i++) {
			if (keyMap[i][0] == key) {
				keyEnabled[i] = enabled;
			}
		}
	}

    /**
     * Keys in no row, KEY_NONE included, count as enabled.
     */
    public boolean isKeyEnabled(int key) {
		for (int i = 0; i < keyMap.length; i++) {
			if (keyMap[i][0] == key) {
				return keyEnabled[i];
			}
		}

		return true;
	}

    /**
     * Each known code has its own string id, and any other code falls back to id 400.
     */
    public String getKeyName(int key) {
		String keyName = null;

        switch (key) {
			case KEY_NONE:
				keyName = strings.get(380);
				break;
			case GameEngine.KEY_0:
				keyName = strings.get(381);
				break;
			case GameEngine.KEY_1:
				keyName = strings.get(382);
				break;
			case GameEngine.KEY_2:
				keyName = strings.get(383);
				break;
			case GameEngine.KEY_3:
				keyName = strings.get(384);
				break;
			case GameEngine.KEY_4:
				keyName = strings.get(385);
				break;
			case GameEngine.KEY_5:
				keyName = strings.get(386);
				break;
			case GameEngine.KEY_6:
				keyName = strings.get(387);
				break;
			case GameEngine.KEY_7:
				keyName = strings.get(388);
				break;
			case GameEngine.KEY_8:
				keyName = strings.get(389);
				break;
			case GameEngine.KEY_9:
				keyName = strings.get(390);
				break;
			case GameEngine.KEY_STAR:
				keyName = strings.get(391);
				break;
			case GameEngine.KEY_POUND:
				keyName = strings.get(392);
				break;
			case GameEngine.KEY_UP:
				keyName = strings.get(393);
				break;
			case GameEngine.KEY_DOWN:
				keyName = strings.get(394);
				break;
			case GameEngine.KEY_LEFT:
				keyName = strings.get(395);
				break;
			case GameEngine.KEY_RIGHT:
				keyName = strings.get(396);
				break;
			case GameEngine.KEY_FIRE:
				keyName = strings.get(397);
				break;
			case GameEngine.KEY_SOFT_LEFT:
				keyName = strings.get(398);
				break;
			case GameEngine.KEY_SOFT_RIGHT:
				keyName = strings.get(399);
				break;
			default:
				keyName = strings.get(400);
				break;
		}

		return keyName;
	}
	
	/**
	 * Checks whether obj's centre can sit at a canvas position. Positions closer than half a tile
	 * to a map edge are refused, and the offending wanted coordinate is clamped to that limit;
	 * e.g. with 16-pixel tiles and 10 columns, x must lie in 8..152. Otherwise the tiles next to
	 * the position in obj's direction, read from the layer of type ENTITY_ID_BASE - 3, must all
	 * equal obj's terrain.
	 */
	public final boolean canPlaceAt(MapEntity obj, int canvasX, int canvasY) {
		WorldMap worldMap = obj.getWorldMap();
		int mapW = obj.mapCols;
		int mapH = obj.mapRows;
		int dir = obj.getDirection();
		int tileW = obj.tileWidth;
		int tileH = obj.tileHeight;
		
		if (canvasX < tileW / 2) {
			obj.wantedX = tileW / 2;
			return false;
		} else if (canvasX > mapW * tileW - tileW / 2) {
			obj.wantedX = mapW * tileW - tileW / 2;
			return false;
		} else if (canvasY < tileH / 2) {
			obj.wantedY = tileH / 2;
			return false;
		} else if (canvasY > mapH * tileH - tileH / 2) {
			obj.wantedY = mapH * tileH - tileH / 2;
			return false;
		}

		TileLayer layer = null;
		
		for(int i=0;i<worldMap.layers.length;i++){
			// This is the same layer type addLayer stores as the main layer; a map without one
			// refuses every position.
			if (worldMap.layers[i].getType() == WorldMap.ENTITY_ID_BASE - 3){
				layer = worldMap.layers[i];
				break;
			}
		}

		if (layer == null) {
			return false;
		}
		
		int terrain = obj.getTerrain();

		int tileAhead = terrain;
		int tileSide = terrain;
		int tileCorner = terrain;

		// Direction 2 probes half a tile toward smaller y and, on a match, also commits canvasX to
		// wantedX; directions 6, 4 and 0 probe half a tile toward larger y, smaller x and larger
		// x.
		if (dir == 2) {
			if (layer.getTile(canvasX / tileW, (canvasY - tileH / 2) / tileH) == terrain) {
				obj.wantedX = canvasX;
				return true;
			}
			return false;
		} else if (dir == 6) {
			tileAhead = layer.getTile(canvasX / tileW, (canvasY + tileH / 2) / tileH);
		} else if (dir == 4) {
			tileAhead = layer.getTile((canvasX - tileW / 2) / tileW, canvasY / tileH);
		} else if (dir == 0) {
			tileAhead = layer.getTile((canvasX + tileW / 2) / tileW, canvasY / tileH);
		} else if (dir == 1) {
			tileAhead = layer.getTile(canvasX / tileW, (canvasY - tileH / 2) / tileH);
			tileSide = layer.getTile((canvasX + tileW / 2) / tileW, canvasY / tileH);
			tileCorner = layer.getTile((canvasX + tileW / 2) / tileW, (canvasY - tileH / 2) / tileH);
		} else if (dir == 7) {
			tileAhead = layer.getTile(canvasX / tileW, (canvasY + tileH / 2) / tileH);
			tileSide = layer.getTile((canvasX + tileW / 2) / tileW, canvasY / tileH);
			tileCorner = layer.getTile((canvasX + tileW / 2) / tileW, (canvasY + tileH / 2) / tileH);
		} else if (dir == 3) {
			tileAhead = layer.getTile(canvasX / tileW, (canvasY - tileH / 2) / tileH);
			tileSide = layer.getTile((canvasX - tileW / 2) / tileW, canvasY / tileH);
			tileCorner = layer.getTile((canvasX - tileW / 2) / tileW, (canvasY - tileH / 2) / tileH);
		} else if (dir == 5) {
			tileAhead = layer.getTile(canvasX / tileW, (canvasY + tileH / 2) / tileH);
			tileSide = layer.getTile((canvasX - tileW / 2) / tileW, canvasY / tileH);
			tileCorner = layer.getTile((canvasX - tileW / 2) / tileW, (canvasY + tileH / 2) / tileH);
		}
		
		// Probes not set keep the terrain value, so a direction outside 0..7 matches and returns
		// true.
		if (tileAhead == terrain && tileSide == terrain && tileCorner == terrain) {
			return true;
		}
		
		return false;
	}

	public LevelLoader getLoader() {
		return levelLoader;
	}

	public GameState getState() {
		return gameState;
	}
	
	/**
	 * An IOException yields null, so callers must check the result; other exceptions propagate.
	 */
	public WorldMap loadLevel(String file) {
		try {
			return levelLoader.load(file);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * E.g. (byte) -1 gives 255.
	 */
	public static final int toUnsigned(byte b) {
		return b & 0xFF;
	}

	/**
	 * Big-endian: hi 0x01 and lo 0xFF give 0x01FF, which is 511.
	 */
	public static final int readUnsignedShort(byte hi, byte lo) {
		return toUnsigned(hi) << 8 | toUnsigned(lo);
	}

	public static final boolean randomBoolean() {
		// True on even values; an odd negative gives -1, so it counts as false like an odd
		// positive.
		return RANDOM.nextInt() % 2 == 0;
	}

	public static final int randomUpTo(int toExc) {
		return randomRange(0, toExc);
	}

	/**
	 * toExc must exceed fromInc, and equal bounds divide by zero; e.g. randomRange(3, 7) is 3 plus
	 * a remainder mod 4, giving a value in 3..6.
	 */
	public static final int randomRange(int fromInc, int toExc) {
		return fromInc + Math.abs(RANDOM.nextInt()) % (toExc - fromInc);
	}

	public void stop() {
		// Read at the top of the next pass, so the current pass and its sleep finish first.
		this.stopped = true;
	}

	public void playSound(int id) {
		if (soundEnabled) {
			soundPlayer.play(id);
		}
	}

	public void setSoundEnabled(boolean enabled) {
		if (enabled) {
			// Calls soundPlayer directly rather than playSound, so the current soundEnabled value
			// does not gate these calls.
			soundPlayer.play(gameState.getTune());
			soundPlayer.play(gameState.getTune());
		} else {
			soundPlayer.stopAll();
		}

		this.soundEnabled = enabled;
	}

	public void vibrate(int duration) {
		if (vibrationEnabled) {
			Display.getDisplay(midlet).vibrate(duration);
		}
	}

	public void setVibrationEnabled(boolean enabled) {
		vibrationEnabled = enabled;
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	public boolean isVibrationEnabled() {
		return vibrationEnabled;
	}

	public void setUseRawKeys(boolean flag) {
		this.useRawKeys = flag;
	}

	public boolean isUseRawKeys() {
		return useRawKeys;
	}

	public void setShowDebugInfo(boolean flag) {
		this.showDebugInfo = flag;
	}

	public boolean isShowDebugInfo() {
		return showDebugInfo;
	}

	public void decreaseSpeed() {
		// Speed moves in steps of 10 within 50..200; e.g. 100 falls to 90, and 50 stays at 50.
		speedPercent = Math.max(speedPercent - SPEED_STEP, MIN_SPEED);
	}

	public void increaseSpeed() {
		// E.g. 100 rises to 110, and 200 stays at 200.
		speedPercent = Math.min(speedPercent + SPEED_STEP, SPEED_CAP);
	}

	public int getSpeedPercent() {
		return speedPercent;
	}

	public void toggleShowFps() {
		this.optionBits ^= FLAG_SHOW_FPS;
	}

	public boolean isShowFps() {
		return (this.optionBits & FLAG_SHOW_FPS) != 0;
	}

	public void toggleShowMemory() {
		this.optionBits ^= FLAG_SHOW_MEMORY;
	}

	public boolean isShowMemory() {
		return (this.optionBits & FLAG_SHOW_MEMORY) != 0;
	}

	public void toggleOption16() {
		this.optionBits ^= FLAG_16;
	}

	public boolean isOption16() {
		return (this.optionBits & FLAG_16) != 0;
	}

	public void toggleOption32() {
		this.optionBits ^= FLAG_32;
	}

	public boolean isOption32() {
		return (this.optionBits & FLAG_32) != 0;
	}

	public void toggleOption64() {
		this.optionBits ^= FLAG_64;
	}

	public boolean isOption64() {
		return (this.optionBits & FLAG_64) != 0;
	}

	public void toggleOption128() {
		this.optionBits ^= FLAG_128;
	}

	public boolean isOption128() {
		return (this.optionBits & FLAG_128) != 0;
	}

	public void toggleOption256() {
		this.optionBits ^= FLAG_256;
	}

	public boolean isOption256() {
		return (this.optionBits & FLAG_256) != 0;
	}

	public long getFrameRate() {
        return lastFrameRate;
	}

	public long getFreeMemory() {
		// Requests a collection first so the reading comes after reclaimable garbage has had a
		// chance to be freed.
		Runtime.getRuntime().gc();
		return Runtime.getRuntime().freeMemory();
	}

	public long getTotalMemory() {
		return Runtime.getRuntime().totalMemory();
	}

	public StringTable getStrings() {
		return strings;
	}

}
