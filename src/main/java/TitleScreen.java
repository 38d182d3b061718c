/*
 * Shows a small dialog over the screen it was opened from. The dialog is one of: a city's status
 * with the offer of a challenge, the key list, a give-up prompt, or any other text id as a single
 * line. open switches the game into the dialog state, and start keeps the state that is current
 * when it runs as the one to return to. Key 5 starts the challenge in city mode or loses the round
 * in give-up mode; any other key just returns. paint draws that earlier screen first, then a
 * centred panel sized to the lines.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TitleScreen {

	private static final int CITY = 0;
	private static final int CONTROLS = 1;
	private static final int GIVE_UP = 3;

	private static final int OWN_CITY = 233;
	private static final int ENEMY_CITY = 234;
	private static final int CHALLENGE = 235;
	private static final int GIVE_UP_TEXT = 236;
	private static final int GIVE_UP_KEYS = 237;
	// the texts 240-248 tell what each of these keys does
	private static final int CONTROL_TEXTS = 240;
	private static final int[] CONTROL_KEYS = { GameEngine.KEY_2, GameEngine.KEY_8, GameEngine.KEY_4, GameEngine.KEY_6,
			GameEngine.KEY_5, GameEngine.KEY_SOFT_LEFT, GameEngine.KEY_SOFT_RIGHT, GameEngine.KEY_STAR,
			GameEngine.KEY_POUND };

	private final GameState gameState;
	private int mode;
	private int backState;

	public TitleScreen(GameState gameState) {
		this.gameState = gameState;
	}

	public void open(int mode) {
		setMode(mode);
	}

	public void setMode(int mode) {
		gameState.setState(GameState.STATE_DIALOG);
		this.mode = mode;
	}

	// called on entering the dialog: the state it goes back to
	public void start() {
		backState = gameState.getState();
	}

	public void handleKey(int key) {
		// Releases arrive as KEY_NONE and are ignored, so a press followed by its release closes
		// the dialog only once.
		if (key == GameEngine.KEY_NONE) {
			return;
		}
		if (key == Canvas.KEY_NUM5 && mode == CITY) {
			// the challenge: a special duel
			gameState.getPlayer().startFight(GameState.STATE_CHALLENGE, gameState.getPlayer().getCity());
		} else if (key == Canvas.KEY_NUM5 && mode == GIVE_UP) {
			gameState.setState(backState);
			// duel() chooses the battle screen or the duel from backState, so backState must still
			// hold the fight's state here.
			duel().endRoundLose();
		} else {
			gameState.setState(backState);
		}
	}

	private Duel duel() {
		return backState == GameState.STATE_BATTLE || backState == GameState.STATE_FIELD_BATTLE ? gameState.getBattleScreen() : gameState.getDuel();
	}

	public void update(long delta) {
		gameState.getCurrentScreen().update(delta);
	}

	private Vector lines() {
		StringTable strings = gameState.getPlatform().getStrings();
		Vector lines = new Vector();
		if (mode == CITY) {
			City city = gameState.getPlayer().getCity();
			// City mode relies on the cursor standing on a city, because getCity supplies the city
			// shown here.
			boolean own = city.getOwner() == gameState.getPlayer().getNation().getId();
			lines.addElement(strings.get(own ? OWN_CITY : ENEMY_CITY));
			lines.addElement(strings.get(CHALLENGE));
		} else if (mode == CONTROLS) {
			for (int i = 0; i < CONTROL_KEYS.length; i++) {
				lines.addElement(gameState.getPlatform().getKeyName(CONTROL_KEYS[i]) + ": " + strings.get(CONTROL_TEXTS + i));
			}
		} else if (mode == GIVE_UP) {
			lines.addElement(strings.get(GIVE_UP_TEXT));
			lines.addElement(strings.get(GIVE_UP_KEYS));
		} else {
			lines.addElement(strings.get(mode));
		}
		return lines;
	}

	// the screen the dialog came from, with the dialog over it
	public void paint(Graphics g) {
		if (backState == GameState.STATE_MAP) {
			gameState.getCurrentScreen().render(g);
		} else if (backState == GameState.STATE_MENU) {
			gameState.getMenuScreen().paint(g);
		} else {
			duel().paint(g);
		}
		Painter painter = gameState.getPainter();
		Vector lines = lines();
		int lineHeight = painter.textHeight("") + 2;
		// The panel adds four pixels of padding above and below the lines and is centred
		// vertically on the 208-pixel screen. Two lines of 14 pixels give a height of 36 and a top
		// of 86.
		int height = lineHeight * lines.size() + 8;
		painter.drawPanel(g, 8, (208 - height) / 2, 192, height, 1);
		for (int i = 0; i < lines.size(); i++) {
			painter.drawText(g, 14, (208 - height) / 2 + 4 + lineHeight * i, (String) lines.elementAt(i));
		}
	}

}
