/*
 * Owns the canvas the game draws on. The constructor switches it to full screen, stores its size
 * in static fields for other code, and keeps its Graphics. render clears to black, lets the
 * current state paint, optionally overlays fps and memory figures, and then refreshes the display.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Screen {

  private final GameEngine game;
  private final Display2 display;
  private final Graphics graphics;
  public static int screenWidth;
  public static int screenHeight;

  public Screen(GameEngine game) {
    this.game = game;
    this.display = game.getLoader().getCanvas();
    display.setFullScreenMode(true);
    screenWidth = display.getWidth();
    screenHeight = display.getHeight();
    graphics = display.getGraphics();
  }

  public void render() {
    graphics.setColor(0);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    game.getState().paint(graphics);
    // Each debug line is drawn on its own black strip, and textY advances one font height per
    // line.
    if (game.isShowDebugInfo()) {
      int textX = 5;
      int textY = 5;
      int height = graphics.getFont().getHeight();
      if (game.isShowFps()) {
        graphics.setColor(0);
        graphics.fillRect(0, textY, screenWidth, height);
        graphics.setColor(0xFF00);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        graphics.drawString(new StringBuffer().append("fps = ").append(game.getFrameRate()).toString(), textX, textY, 20);
        textY += height;
      }
      if (game.isShowMemory()) {
        graphics.setColor(0);
        graphics.fillRect(0, textY, screenWidth, height * 2);
        graphics.setColor(0xFF00);
        graphics.drawString(new StringBuffer().append("free = ").append(game.getFreeMemory()).toString(), textX, textY, 20);
        textY += height;
        graphics.drawString(new StringBuffer().append("total = ").append(game.getTotalMemory()).toString(), textX, textY, 20);
        textY += height;
      }
    }
    // Refreshes only after all drawing, so a partly drawn frame is never presented.
    display.refresh();
  }

  public Canvas getCanvas() {
    return display.getCanvas();
  }

  public int getPressedKey() {
    return display.getPressedKey();
  }

}
