/*
 * Declares methods that implementing classes supply, including painting with a MIDP Graphics
 * context and drawing an Image with given coordinates and size.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public interface Game {

	int getTileIndex(int i);

	void setPosition(int x, int y);

	void paint(Graphics g);

	void fillCell(int value, int tx, int ty);

	void moveBy(int x, int y);
	
	void drawImage(int x, int y, Image image, int w, int h);

}
