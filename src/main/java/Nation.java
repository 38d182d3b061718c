/**
 * Wraps an integer id fixed at construction.
 */
public class Nation {

	private final int id;

	public Nation(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

}
