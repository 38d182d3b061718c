/*
 * Draws panels, image icons and small white text, and measures text with one small system font.
 * Icons come through the game state's image cache, so an icon whose image is missing is skipped.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Painter {

	private static final int[] PANEL_COLORS = { 0x29295A, 0x5A2929 };

	private final GameState gameState;
	private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public Painter(GameState gameState) {
		this.gameState = gameState;
	}

	public void drawPanel(Graphics g, int x, int y, int w, int h, int style) {
		// style must be 0 or 1, since it indexes the two panel colours.
		g.setColor(PANEL_COLORS[style]);
		g.fillRect(x, y, w, h);
		g.setColor(0xFFF7D6);
		// drawRect covers one pixel more than its size in each direction, so w - 1 and h - 1 keep
		// the outline on the fill's last column and row.
		g.drawRect(x, y, w - 1, h - 1);
	}

	// the icon is the image /<image>_<frame>.png
	public void drawIcon(Graphics g, int x, int y, int image, int frame) {
		Image icon = gameState.getPlatform().getLoader().getImage(image + "_" + frame);
		if (icon != null) {
			g.drawImage(icon, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	public void drawText(Graphics g, int x, int y, String text) {
		g.setFont(font);
		g.setColor(0xFFFFFF);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public int textWidth(String text) {
		return font.stringWidth(text);
	}

	public int textHeight(String text) {
		// Every text gets the font's height, whatever its content.
		return font.getHeight();
	}

	// the height of the whole text lines that h pixels take
	public int lineHeight(int h) {
		// Rounds h up to whole lines: with a 12-pixel font, 13 gives (13 + 11) / 12 * 12 = 24, 12
		// gives 12 and 0 gives 0.
		return (h + font.getHeight() - 1) / font.getHeight() * font.getHeight();
	}

}
