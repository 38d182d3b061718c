/*
 * Central game controller that owns the player, progress, stage, painter and every screen object,
 * and routes each frame by one integer state. keyPressed, update and paint all dispatch on that
 * state to the world map, one of two Duel instances, the menu or the title screen. setState is the
 * only method that assigns the state, and before doing so it swaps in the target state's WorldMap,
 * key mask and tune. Saving and loading serialize the player, the progress and the initial
 * screen's entities into record 1 of the "save" record store, in that order.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class GameState {

	/**
	 * Values held in state; a value with no constant here, such as 3 or 9, matches no branch, so
	 * keys, updates and painting are then ignored.
	 */
	public static final int STATE_MAP = 2;
    public static final int STATE_BATTLE = 4;

    public static final int STATE_FIELD_BATTLE = 5;
    public static final int STATE_SIEGE = 6;
    public static final int STATE_CHALLENGE = 7;
    public static final int STATE_MENU = 8;
    public static final int STATE_PRACTICE = 10;
    public static final int STATE_DIALOG = 11;
    

    private final GameEngine platform;
    private final Stage stage;
    private final Painter painter;

    private Player player;
    /**
     * Two separate Duel instances: battleScreen serves STATE_BATTLE and STATE_FIELD_BATTLE, while
     * duel serves STATE_SIEGE, STATE_CHALLENGE and STATE_PRACTICE.
     */
    private Duel battleScreen;
    private Duel duel;
    private MenuScreen menuScreen;
    /**
     * Field initializers run before the constructor body, so Progress receives this while
     * platform, stage and the screens are still unassigned.
     */
    private Progress progress = new Progress(this);

    /**
     * currentScreen is the map being updated and rendered in the map state; the other five are
     * slots that setState picks from.
     */
    private WorldMap currentScreen;
    private WorldMap initialScreen;
    private WorldMap townScreen;
    private WorldMap dungeonScreen;
    private WorldMap shopScreen;
    private WorldMap inventoryScreen;

    /**
     * Holds the last value passed to setTune.
     */
    private int tune;
    private int state;

    /**
     * True only when start() found at least one record in the save store, unless setSaveAvailable
     * overrides it.
     */
    private boolean saveAvailable;

    TitleScreen titleScreen;

    public GameState(GameEngine gameEngine) {
        this.platform = gameEngine;
        this.stage = new Stage(this);
        this.stage.setEnabled(true);
        this.painter = new Painter(this);

        this.player = new Player(this);
        this.battleScreen = new Duel(this);
        this.duel = new Duel(this);
        this.menuScreen = new MenuScreen(this);
        this.titleScreen = new TitleScreen(this);

        // setState needs menuScreen to exist already; initialScreen is still null here, so
        // setCurrentScreen does nothing and currentScreen stays null.
        setState(STATE_MENU);
        this.menuScreen.open(70);
    }

    /**
     * Frees memory and the loader cache, then loads level "0" only when no initial screen exists,
     * so repeated calls keep the current world.
     */
    public void initWorld() {
        Runtime.getRuntime().gc();
        this.platform.getLoader().clearCache();
        if (getInitialScreen() == null) {
            setInitialScreen(loadScreen("0"));
        }
    }

    public void resetCities() {
        // Deactivates every City entity on the initial screen, skipping null slots and other
        // types; initialScreen must be non-null.
        for (int index = 0; index < this.initialScreen.entities.length; ++index) {
            if (this.initialScreen.entities[index] == null || !this.initialScreen.entities[index].isType("City")) continue;
            ((City)this.initialScreen.entities[index]).setActive(false);
        }
    }

    public void quit() {
        this.platform.stop();
    }

    /**
     * Opening with create set to false throws when the store is missing, which the catch turns
     * into no save; an existing but empty store also counts as no save.
     */
    public void start() {
        this.saveAvailable = true;
        try {
            RecordStore rs = RecordStore.openRecordStore("save", false);
            if (rs.getNumRecords() <= 0) {
                this.saveAvailable = false;
            }
            rs.closeRecordStore();
        }
        catch (Exception e) {
            this.saveAvailable = false;
        }
        initWorld();
    }

    public void save() {
        try {
            RecordStore rs = RecordStore.openRecordStore("save", true);
            WorldMap screen = getInitialScreen();
            // record layout: player data, then progress, then the initial screen
            byte[] data = new byte[player.getSaveSize() + progress.getSaveSize() + screen.getEntityTotalSize()];
            // Example: sizes 10, 20 and 30 give a 60-byte buffer, with progress written at offset
            // 10 and the entities at offset 30.
            int offset = 0;
            player.writeSave(data, offset);
            offset += player.getSaveSize();
            progress.writeSave(data, offset);
            offset += progress.getSaveSize();
            screen.saveEntities(data, offset);
            offset += screen.getEntityTotalSize();
            // The save stays in record 1: a store that already has records has record 1
            // overwritten, and the first addRecord in an empty store is assigned ID 1.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        }
        catch (Exception ex) {
            // saving failures are ignored
        }
    }

    // reads record 1 in save()'s layout into a freshly loaded world
    public boolean load() {
        try {
            RecordStore rs = RecordStore.openRecordStore("save", false);
            // Reading and closing happen before the current world is cleared, so a missing store
            // or record returns false without touching the world.
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            // The world is dropped and rebuilt through the menu screen before reading; the read
            // below dereferences getInitialScreen(), so a null there ends in the catch and a false
            // result.
            setInitialScreen(null);
            this.menuScreen.useWorld();
            int offset = 0;
            player.readSave(data, offset);
            offset += player.getSaveSize();
            progress.readSave(data, offset);
            offset += progress.getSaveSize();
            getInitialScreen().loadEntities(data, offset);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    public boolean isSaveAvailable() {
        return this.saveAvailable;
    }

    public void setSaveAvailable(boolean saveAvailable) {
        this.saveAvailable = saveAvailable;
    }

    /**
     * Only the map state interprets keys itself: the soft keys, star and pound open the title or
     * menu screen with fixed codes, and any other key goes to the player. Other states pass the
     * code unchanged to their screen.
     */
    public void keyPressed(int keyCode) {
        if (this.state == STATE_MAP) {
            if (keyCode == GameEngine.KEY_SOFT_LEFT) {
                if (player.hasAction()) {
                    // The title screen opens with 0 when player.hasAction() is true and with 1
                    // otherwise.
                    this.titleScreen.open(0);
                } else {
                    this.titleScreen.open(1);
                }
            } else if (keyCode == GameEngine.KEY_SOFT_RIGHT) {
                // setState resets and starts the menu, so open is called after it.
                setState(STATE_MENU);
                this.menuScreen.open(45);
            } else if (keyCode == Canvas.KEY_STAR) {
                setState(STATE_MENU);
                this.menuScreen.open(36);
            } else if (keyCode == Canvas.KEY_POUND) {
                setState(STATE_MENU);
                this.menuScreen.open(60);
            } else {
                this.player.handleKey(keyCode);
            }
        } else if (this.state == STATE_BATTLE || this.state == STATE_FIELD_BATTLE) {
            this.battleScreen.sendInput(keyCode);
        } else if (this.state == STATE_SIEGE || this.state == STATE_CHALLENGE || this.state == STATE_PRACTICE) {
            this.duel.sendInput(keyCode);
        } else if (this.state == STATE_MENU) {
            this.menuScreen.handleKey(keyCode);
        } else if (this.state == STATE_DIALOG) {
            this.titleScreen.handleKey(keyCode);
        }
    }

    public void update(long delta) {
        if (this.state == STATE_MAP) {
            // scale the elapsed time by the engine's speed setting
            if (this.platform.isUseRawKeys()) {
                // Example: a delta of 40 at 150 percent becomes 60; at 33 percent, 1320 / 100
                // truncates to 13.
                delta = delta * this.platform.getSpeedPercent() / 100L;
            }
            // The map state advances progress, player, stage and then the current screen, all with
            // the same scaled delta.
            progress.update(delta);
            player.update(delta);
            stage.update(delta);
            currentScreen.update(delta);
        } else if (this.state == STATE_BATTLE || this.state == STATE_FIELD_BATTLE) {
            this.battleScreen.tick(delta);
        } else if (this.state == STATE_SIEGE || this.state == STATE_CHALLENGE || this.state == STATE_PRACTICE) {
            this.duel.tick(delta);
        } else if (this.state == STATE_MENU) {
            this.menuScreen.update(delta);
        } else if (this.state == STATE_DIALOG) {
            this.titleScreen.update(delta);
        }
    }

    /**
     * Painting mirrors the dispatch in update; the map state draws only the current WorldMap.
     */
    public void paint(Graphics g) {
        if (this.state == STATE_MAP) {
            currentScreen.render(g);
        } else if (this.state == STATE_BATTLE || this.state == STATE_FIELD_BATTLE) {
            this.battleScreen.paint(g);
        } else if (this.state == STATE_SIEGE || this.state == STATE_CHALLENGE || this.state == STATE_PRACTICE) {
            this.duel.paint(g);
        } else if (this.state == STATE_MENU) {
            this.menuScreen.paint(g);
        } else if (this.state == STATE_DIALOG) {
            this.titleScreen.paint(g);
        }
    }

    public final WorldMap loadScreen(String name) {
        return this.platform.loadLevel(name);
    }

    /**
     * Switching maps stops the old screen's layers and clears the loader cache before the new
     * screen's viewport is refreshed and its layers started; passing the screen that is already
     * current does nothing.
     */
    public void setCurrentScreen(WorldMap wm) {
        if (this.currentScreen != wm) {
            if (this.currentScreen != null) {
                this.currentScreen.stopLayers();
                this.platform.getLoader().clearCache();
            }
            if (wm != null) {
                wm.updateViewport();
                wm.startLayers();
                this.currentScreen = wm;
            }
        }
    }

    public WorldMap getCurrentScreen() {
        return this.currentScreen;
    }

    public void setInitialScreen(WorldMap wm) {
        this.initialScreen = wm;
    }

    public WorldMap getInitialScreen() {
        return this.initialScreen;
    }

    public void setTownScreen(WorldMap wm) {
        this.townScreen = wm;
    }

    public WorldMap getTownScreen() {
        return this.townScreen;
    }

    public void setDungeonScreen(WorldMap wm) {
        this.dungeonScreen = wm;
    }

    public WorldMap getDungeonScreen() {
        return this.dungeonScreen;
    }

    public void setShopScreen(WorldMap wm) {
        this.shopScreen = wm;
    }

    public WorldMap getShopScreen() {
        return this.shopScreen;
    }

    public void setInventoryScreen(WorldMap wm) {
        this.inventoryScreen = wm;
    }

    public WorldMap getInventoryScreen() {
        return this.inventoryScreen;
    }

    public GameEngine getPlatform() {
        return this.platform;
    }

    public Stage getStage() {
        return this.stage;
    }

    public Painter getPainter() {
        return this.painter;
    }

    /**
     * Each call also asks the platform to play the tune; setState passes -1 when entering the map
     * state.
     */
    public void setTune(int tune) {
        this.tune = tune;
        this.platform.playSound(tune);
    }

    public int getTune() {
        return this.tune;
    }

    public void vibrate(int duration) {
        this.platform.vibrate(duration);
    }

    /**
     * Setup for the target state runs before state is assigned, so getState() still returns the
     * old state during it. Map, siege, challenge and practice disable keys 2, 8, 4 and 6. The menu
     * branch leaves raw-key mode and the tune unchanged, and the dialog branch leaves the current
     * screen as it is.
     */
    public void setState(int state) {
        if (state == STATE_MAP) {
            setCurrentScreen(this.initialScreen);
            this.setKeysEnabled(false, false, false, false, true, true, true, true, true);
            this.platform.setUseRawKeys(false);
            setTune(-1);
        } else if (state == STATE_BATTLE) {
            setCurrentScreen(this.townScreen);
            this.setKeysEnabled(true, true, true, true, true, true, true, true, true);
            this.platform.setUseRawKeys(false);
            setTune(2);
        } else if (state == STATE_FIELD_BATTLE) {
            setCurrentScreen(this.dungeonScreen);
            this.setKeysEnabled(true, true, true, true, true, true, true, true, true);
            this.platform.setUseRawKeys(false);
            setTune(2);
        } else if (state == STATE_SIEGE) {
            setCurrentScreen(this.shopScreen);
            this.setKeysEnabled(false, false, false, false, true, true, true, true, true);
            this.platform.setUseRawKeys(false);
            setTune(2);
        } else if (state == STATE_CHALLENGE) {
            setCurrentScreen(this.inventoryScreen);
            this.setKeysEnabled(false, false, false, false, true, true, true, true, true);
            this.platform.setUseRawKeys(false);
            setTune(2);
        } else if (state == STATE_PRACTICE) {
            // Practice uses the shop screen slot, the same one as siege.
            setCurrentScreen(this.shopScreen);
            this.setKeysEnabled(false, false, false, false, true, true, true, true, true);
            this.platform.setUseRawKeys(false);
            setTune(2);
        } else if (state == STATE_MENU) {
            setCurrentScreen(this.initialScreen);
            this.setKeysEnabled(true, true, true, true, true, true, true, true, true);
            this.menuScreen.reset();
            this.menuScreen.start();
        } else if (state == STATE_DIALOG) {
            this.setKeysEnabled(true, true, true, true, true, true, true, true, true);
            this.platform.setUseRawKeys(false);
            this.titleScreen.start();
        }
        this.state = state;
    }

    public int getState() {
        return this.state;
    }

    public Player getPlayer() {
        return this.player;
    }

    public Duel getBattleScreen() {
        return this.battleScreen;
    }

    public MenuScreen getMenuScreen() {
        return this.menuScreen;
    }

    public TitleScreen getTitleScreen() {
        return this.titleScreen;
    }

    public Duel getDuel() {
        return this.duel;
    }

    public Progress getProgress() {
        return this.progress;
    }

    public int getScore() {
        return this.progress.getScore();
    }

    /**
     * Arguments map in order to keys 2, 8, 4, 6, 5, right soft, left soft, star and pound, and
     * each one is forwarded to the platform separately.
     */
    public void setKeysEnabled(boolean key2, boolean key8, boolean key4, boolean key6, boolean key5, boolean keySoftRight, boolean keySoftLeft, boolean keyStar, boolean keyPound) {
        this.platform.setKeyEnabled(Canvas.KEY_NUM2, key2);
        this.platform.setKeyEnabled(Canvas.KEY_NUM8, key8);
        this.platform.setKeyEnabled(Canvas.KEY_NUM4, key4);
        this.platform.setKeyEnabled(Canvas.KEY_NUM6, key6);
        this.platform.setKeyEnabled(Canvas.KEY_NUM5, key5);
        this.platform.setKeyEnabled(GameEngine.KEY_SOFT_RIGHT, keySoftRight);
        this.platform.setKeyEnabled(GameEngine.KEY_SOFT_LEFT, keySoftLeft);
        this.platform.setKeyEnabled(Canvas.KEY_STAR, keyStar);
        this.platform.setKeyEnabled(Canvas.KEY_POUND, keyPound);
    }
}
