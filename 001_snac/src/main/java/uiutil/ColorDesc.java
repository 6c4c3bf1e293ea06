package uiutil;

/**
 * A named colour of ColorSelector's table.
 */
class ColorDesc {

	String name;
	int red;
	int green;
	int blue;

	/**
	 * The values are stored as given, with no range check.
	 */
	ColorDesc(String name, int red, int green, int blue) {
		this.name = name;
		this.red = red;
		this.green = green;
		this.blue = blue;
	}
}
