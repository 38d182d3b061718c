/*
 * Declares what a platform display provides: size, graphics, canvas, full-screen mode, refresh and
 * the pressed key.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public interface Display2 {

	int getWidth();

	int getHeight();

	Graphics getGraphics();

	Canvas getCanvas();

	void setFullScreenMode(boolean mode);

	void refresh();

	int getPressedKey();

}
