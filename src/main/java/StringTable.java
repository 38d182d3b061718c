/*
 * Loads numbered texts from /strings.txt into a table and returns them by id, giving an empty
 * string for unknown ids or when the file is absent or unreadable.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class StringTable {

	private final Hashtable strings = new Hashtable();

	// reads /strings.txt, one "id=text" a line
	public void load() {
		InputStream in = getClass().getResourceAsStream("/strings.txt");
		if (in == null) {
			return;
		}
		try {
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer line = new StringBuffer();
			for (int c = reader.read(); ; c = reader.read()) {
				// End of stream also closes the current line, so a last line without a trailing
				// newline is kept.
				if (c == -1 || c == '\n') {
					int eq = line.toString().indexOf('=');
					// Lines without an equals sign, or starting with one, are skipped; trimming
					// the text also drops a carriage return.
					if (eq > 0) {
						strings.put(new Integer(Integer.parseInt(line.toString().substring(0, eq).trim())),
								line.toString().substring(eq + 1).trim());
					}
					line.setLength(0);
					if (c == -1) {
						break;
					}
				} else {
					line.append((char) c);
				}
			}
			reader.close();
		} catch (IOException e) {
			// the texts stay empty
		}
	}

	public String get(int id) {
		String text = (String) strings.get(new Integer(id));
		return text == null ? "" : text;
	}

	public String getString(int id) {
		return get(id);
	}

}
