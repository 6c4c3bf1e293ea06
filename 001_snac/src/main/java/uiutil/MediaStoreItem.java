package uiutil;

import util.JarFile;

// Center class for media store items
class MediaStoreItem {
	/** Path to this item */
	String filename;

	/** Holds any object desired */
	Object object;

	/** Archive or jar the file might be contained in */
	JarFile jarFile;

	/** Constructor */
	MediaStoreItem(String filename) {
		// This constructor leaves jarFile null; object starts null in both constructors.
		this.filename = filename;
		object = null;
	}

	/** Constructor */
	MediaStoreItem(String filename, JarFile jarFile) {
		this.filename = filename;
		this.object = null;
		this.jarFile = jarFile;
	}
}
