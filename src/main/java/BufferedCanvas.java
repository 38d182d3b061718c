/*
 * Draws each frame off-screen into an image sized to the canvas, which callers fill through
 * getGraphics and refresh copies to the screen. It also tracks the key being held, reporting
 * navigation keys as number keys and clearing the reading when any key is released.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BufferedCanvas extends FullCanvas implements Display2 {

	private Image buffer;
	private Graphics bufferGraphics;
	private int lastKey;

	public BufferedCanvas() {
		buffer = Image.createImage(getWidth(), getHeight());
		bufferGraphics = buffer.getGraphics();
	}

	public Graphics getGraphics() {
		return bufferGraphics;
	}

	public Canvas getCanvas() {
		return this;
	}

	public int getPressedKey() {
		return lastKey;
	}

	public void keyPressed(int keyCode) {
		// Map the navigation keys onto the matching number keys
		int code = GameEngine.KEY_NONE;
		switch(keyCode) {
			
		case GameEngine.KEY_UP:
			code = Canvas.KEY_NUM2;
			break;
		case GameEngine.KEY_DOWN:
			code = Canvas.KEY_NUM8;
			break;
		case GameEngine.KEY_LEFT:
			code = Canvas.KEY_NUM4;
			break;
		case GameEngine.KEY_RIGHT:
			code = Canvas.KEY_NUM6;
			break;
		case GameEngine.KEY_FIRE:
			code = Canvas.KEY_NUM5;
			break;
		default:
			code = keyCode;
			break;
		}
		lastKey = code;
	}

	public void keyReleased(int keyCode) {
		lastKey = GameEngine.KEY_NONE;
	}

	public void refresh() {
		// serviceRepaints blocks until paint has copied the buffer, so the caller can draw the
		// next frame into it afterwards.
		repaint();
		serviceRepaints();
	}

	public void paint(Graphics g) {
		g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
	}

}
