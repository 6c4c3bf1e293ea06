/*
 * Represents one buddy-list entry: its screen name, a presence status, an account class, a warning
 * level, idle and sign-on times, a member-since time and attribute bindings. The mutators
 * markAdded, markDeleted and setStatus each set the public changed flag, which starts true and is
 * never cleared here. toString flattens all of this into one space-separated line, and toUsers
 * builds fresh entries from a Vector of names.
 */
package component;

import java.util.Date;
import java.util.Vector;

import main.Nickname;

import util.KeyBindings;

public class User {
	public static final int OFFLINE = 0; // aim offline status
	public static final int ONLINE = 1; // aim online status

	/**
	 * The status constants reuse the values 0 to 4 used by the class constants below; they are
	 * kept apart only by which field holds them.
	 */
	public static final int ADDED = 2; // added to list, not seen on aim
	public static final int DELETED = 3; // in list, but not added

	public static final int UNREGISTERED = 0;
	public static final int OSCAR_FREE = 1;
	public static final int OSCAR_PAY = 2;
	public static final int AOL = 3;
	public static final int ADMINISTRATOR = 4;

	/**
	 * Equals the count of account class constants, 0 through 4.
	 */
	public static final int TOTAL_CLASSES = 5;
	public static final int UNKNOWN_VALUE = -1;

	public boolean changed = true;
	public String name;
	public int status = ADDED;
	/**
	 * Milliseconds since the epoch, set on construction and again by markAdded.
	 */
	public long logTime;
	public int userClass = UNKNOWN_VALUE;
	public int evil = UNKNOWN_VALUE;
	public long idle;
	public long signon;
	public long memberSince = UNKNOWN_VALUE;
	public KeyBindings attributes;

	public User(String name) {
		this.name = name;
		logTime = new Date().getTime();
	}

	public String getMemberSinceAsString() {
		return Nickname.getMemberSinceAsString(memberSince);
	}

	public void markAdded() {
		changed = true;
		status = ADDED;
		logTime = new Date().getTime();
	}

	/**
	 * Unlike markAdded, this leaves logTime unchanged.
	 */
	public void markDeleted() {
		changed = true;
		status = DELETED;
	}

	/**
	 * Returns the normalized form, while the name field keeps the text as given.
	 */
	public String name() {
		return Nickname.normalize(name);
	}

	public void setStatus(int status) {
		changed = true;
		this.status = status;
	}

	/**
	 * For example, an online entry with unknown class and null attributes gives "bob online
	 * noclass warnings(-1) idle(0) changed <logTime> null".
	 */
	public String toString() {
		String text = new String(name + " ");

		switch (status) {
		case OFFLINE:
			text = new StringBuffer(text + "offline ").toString();
			break;
		case ONLINE:
			text = new StringBuffer(text + "online ").toString();
			break;
		case ADDED:
			text = new StringBuffer(text + "added ").toString();
			break;
		case DELETED:
			text = new StringBuffer(text + "deleted ").toString();
			break;
		default:
			text = new StringBuffer(text + "nostate ").toString();
		}

		switch (userClass) {
		case UNREGISTERED:
			text = new StringBuffer(text + "unregistered ").toString();
			break;
		case OSCAR_FREE:
			text = new StringBuffer(text + "oscar free ").toString();
			break;
		case OSCAR_PAY:
			text = new StringBuffer(text + "oscar pay ").toString();
			break;
		case AOL:
			text = new StringBuffer(text + "aol ").toString();
			break;
		case ADMINISTRATOR:
			text = new StringBuffer(text + "administrator ").toString();
			break;
		default:
			text = new StringBuffer(text + "noclass ").toString();
		}

		text = new StringBuffer(text + "warnings(" + evil + ") ").toString();
		text = new StringBuffer(text + "idle(" + idle + ") ").toString();
		// Prefixing "un" makes the next token read "unchanged".
		if (changed == false) {
			text = new StringBuffer(text + "un").toString();
		}

		text = new StringBuffer(text + "changed ").toString();
		text = new StringBuffer(text + logTime + " ").toString();
		return new StringBuffer(text + attributes).toString();
	}

	/**
	 * Gives null, not an empty array, for a null or empty Vector; every element must be a String
	 * or the cast throws.
	 */
	public static User[] toUsers(Vector vector) {
		if ((vector == null) || (vector.size() <= 0)) {
			return null;
		}

		int size = vector.size();
		User[] array = new User[size];

		for (int i = 0; i < size; i++) {
			array[i] = new User((String) vector.elementAt(i));
		}

		return array;
	}
}
