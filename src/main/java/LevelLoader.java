/*
 * Turns level text files into WorldMaps and caches images by name. load splits the resource into
 * whitespace-separated words, then reads a nine-number header, the layers' tile rows and
 * four-number entity records, turning any parse or index error into an IOException. getCanvas
 * builds one BufferedCanvas on first use and returns it afterwards. clearCache empties the image
 * cache, so images are loaded again on their next request.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class LevelLoader {

	private static final int HEADER_SIZE = 9;

	private final GameEngine engine;
	private final Hashtable images = new Hashtable();
	private BufferedCanvas canvas;

	public LevelLoader(GameEngine engine) {
		this.engine = engine;
	}

	public Display2 getCanvas() {
		if (canvas == null) {
			canvas = new BufferedCanvas();
		}
		return canvas;
	}

	public Image getImage(String name) {
		Image image = (Image) images.get(name);
		// A missing or unreadable image returns null and is not cached, so each later call tries
		// the file again.
		if (image == null) {
			try {
				image = Image.createImage("/" + name + ".png");
				images.put(name, image);
			} catch (IOException e) {
				return null;
			}
		}
		return image;
	}

	public void clearCache() {
		images.clear();
	}

	// header: cols rows tileW tileH strength baseLimit statLimit minLevel maxLevel,
	// then the layer count, each layer's type and rows of tile digits,
	// then the entities as classIndex col row owner
	public WorldMap load(String name) throws IOException {
		InputStream in = getClass().getResourceAsStream("/" + name + ".txt");
		if (in == null) {
			throw new IOException("no level " + name);
		}
		Vector words = readWords(in);
		try {
			int[] header = new int[HEADER_SIZE];
			for (int i = 0; i < HEADER_SIZE; i++) {
				header[i] = Integer.parseInt((String) words.elementAt(i));
			}
			int cols = header[0];
			int rows = header[1];
			int at = HEADER_SIZE;
			int layerCount = Integer.parseInt((String) words.elementAt(at++));
			// Each layer takes its type word plus one word per row, and the remainder must be
			// whole entity records: 26 words with 2 layers of 3 rows give 26 - 10 - 8 = 8, so two
			// entities.
			int entityWords = words.size() - at - layerCount * (rows + 1);
			if (entityWords < 0 || entityWords % 4 != 0) {
				throw new IOException("bad level " + name);
			}

			WorldMap map = new WorldMap(engine.getState());
			map.allocate(layerCount, entityWords / 4);
			map.setMapSize(cols, rows);
			map.setTileSize(header[2], header[3]);
			map.strength = header[4];
			map.baseLimit = header[5];
			map.statLimit = header[6];
			map.minLevel = header[7];
			map.maxLevel = header[8];

			for (int i = 0; i < layerCount; i++) {
				// The word after the previous layer is this layer's type.
				TileLayer layer = new TileLayer(this, Integer.parseInt((String) words.elementAt(at++)), cols, rows,
						header[2], header[3]);
				for (int row = 0; row < rows; row++) {
					String line = (String) words.elementAt(at++);
					// A row is one word holding one digit per column, so a row longer or shorter
					// than cols is rejected.
					if (line.length() != cols) {
						throw new IOException("bad row in level " + name);
					}
					for (int col = 0; col < cols; col++) {
						// Character.digit gives -1 for a character that is not a decimal digit,
						// and that value is stored as the tile.
						layer.setTile(col, row, Character.digit(line.charAt(col), 10));
					}
				}
				map.addLayer(layer);
			}

			while (at < words.size()) {
				int[] entity = new int[4];
				for (int k = 0; k < 4; k++) {
					entity[k] = Integer.parseInt((String) words.elementAt(at++));
				}
				// The record's words are classIndex, col and row, then the owner; the fourth
				// argument is always zero.
				map.createEntity(entity[0], entity[1], entity[2], 0, entity[3]);
			}
			return map;
		} catch (RuntimeException e) {
			throw new IOException("bad level " + name + ": " + e);
		}
	}

	private Vector readWords(InputStream in) throws IOException {
		Vector words = new Vector();
		StringBuffer word = new StringBuffer();
		try {
			for (int c = in.read(); ; c = in.read()) {
				// Any character at or below a space ends a word, including tabs and line breaks,
				// and end of stream also flushes the last word.
				if (c == -1 || c <= ' ') {
					if (word.length() > 0) {
						words.addElement(word.toString());
						word.setLength(0);
					}
					if (c == -1) {
						return words;
					}
				} else {
					word.append((char) c);
				}
			}
		} finally {
			// The stream is closed on both the normal return and an error.
			in.close();
		}
	}

}
