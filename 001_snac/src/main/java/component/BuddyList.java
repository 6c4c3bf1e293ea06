/*
 * Keeps one named group of buddies as an array of User entries and records what has changed since
 * the last call to clearChanges. Deleting an entry only gives it status 3; it stays in the array
 * until clearChanges compacts it, so most lookups skip status 3. Presence updates from Nickname
 * arrays move entries between status 0 (offline), 1 (online) and 2 (logging) and stamp logTime.
 * clearChanges then turns expired logging entries offline, clears every per-user changed flag and
 * resets the list-level change code to UNCHANGED. The list can be built from a KeyBindings and
 * written back to one with toKeyBindings.
 */
package component;

import java.util.Date;
import java.util.Vector;

import main.Nickname;
import main.Oscar;

import util.JUtil;
import util.KeyBindings;

class BuddyList {
	/**
	 * List-level change codes stored in change; they are public static fields, not constants.
	 */
	public static int UNCHANGED = 0;
	public static int CREATED = 1;
	public static int RENAMED = 2;
	public static int DELETED = 3;
	public static int UPDATED = 4;
	
	/**
	 * A new list counts as CREATED until clearChanges first runs.
	 */
	public int change = CREATED;
	
	private String name;
	private String oldName;
	private User[] buddies;
	/**
	 * Counts entries that are not deleted, while buddies.length still includes deleted entries
	 * waiting for clearChanges.
	 */
	private int validBuddies;
	private boolean renamed = false;
	
	public BuddyList(String name) {
		this.name = name;
	}
	
	/**
	 * Builds one User per key, with that key's values as its attributes, so every entry starts out
	 * valid.
	 */
	public BuddyList(String name, KeyBindings kb) {
		int l = kb.size();
		this.name = name;
		
		buddies = new User[l];
		for(int i = 0; i < l; i++) {
			validBuddies++;
			buddies[i] = new User(kb.getKeyAt(i));
			buddies[i].attributes = kb.getValuesAt(i);
		}
	}

	/**
	 * Users whose normalized name already matches a live entry get changed cleared, so the second
	 * pass, which copies only users with changed set, leaves them out.
	 */
	public void addBuddies(User[] u) {
		if(u == null) return;
		
		int al = 0;
		for(int i = 0; i < u.length; i++) {
			if(buddyInList(u[i].name)) {
				u[i].changed = false;
			}
			else {
				u[i].markAdded();
				al++;
			}
		}
		
		if(al > 0) {
			int bl = buddies == null ? 0 : buddies.length;
			// With 3 existing entries and 2 new users (al = 2), the new array has 5 slots, and the
			// new users fill indices 3 and 4.
			User[] tmp = new User[bl+al];
			
			int j = 0;
			for(j = 0; j < bl; j++)
				tmp[j] = buddies[j];
			
			for(int i = 0; i < u.length; i++) {
				if(u[i].changed) {
					tmp[j++] = u[i];
				}
			}
			
			buddies = tmp;
			validBuddies += al;
			change = UPDATED;
		}
	}
	
	/**
	 * For each live entry named in ni, this copies the presence data and marks it online.
	 */
	public void buddiesArrived(Nickname[] ni, long idleThreshold) {
		long t = (new Date()).getTime();
		if(buddies == null) return;
		for(int i = 0; i < buddies.length; i++) {
			User b = buddies[i];
			for(int j = 0; j < ni.length; j++) {
				Nickname n = ni[j];
				if(b.name().equals(Nickname.normalize(n.nickname))
				&& b.status != 3) { // 3 indicates a deleted entry.
					// A logging entry seen again within idleThreshold of its logTime gets logTime
					// 0; otherwise the arrival time is recorded. For example, with a threshold of
					// 60000 ms and a logTime 30000 ms ago, logTime becomes 0.
					if(b.status == 2) { // 2 indicates logging the buddy's status.
						if(t - b.logTime < idleThreshold)
							b.logTime = 0L;
						else
							b.logTime = t;
					}
					else if(b.status == 0) {
						b.logTime = t;
					}
					b.signon = n.signonTOD;
					b.name = n.nickname;
					b.changed = true;
					b.status = 1;
					b.evil = n.evil;
					b.idle = n.idleTime;
					b.userClass = n.getClassCode();
					b.memberSince = n.memberSince;
					change = UPDATED;
				}
			}
		}
	}
	
	/**
	 * A departure notice for a user still online only refreshes the class code. A real departure
	 * sets the entry offline and records the time. change becomes UPDATED even when nothing
	 * matched.
	 */
	public void buddiesDeparted(Nickname[] ni, long idleThreshold) {
		long t = (new Date()).getTime();
		if(buddies == null) return;

		for(int i = 0; i < ni.length; i++) {
			for(int j = 0; j < buddies.length; j++) {
				if(buddies[j].name().equals(Nickname.normalize(ni[i].nickname))
				&& buddies[j].status != 3) { // 3 indicates a deleted entry.
					if(ni[i].isOnline()) {
						buddies[j].userClass = ni[i].getClassCode();
						buddies[j].changed = true;
					}
					else {
						buddies[j].logTime = t;
						buddies[j].setStatus(0);
						buddies[j].changed = true;
					}
				}
			}
		}
		
		change = UPDATED;
	}
	
	private boolean buddyInList(String n) {
		boolean f = false;
		if(buddies == null) return f;
		for(int i = 0; i < buddies.length; i++) {
			if(buddies[i].status != 3 // 3 indicates a deleted entry.
			&& Nickname.normalize(n).equals(buddies[i].name())) {
				f = true;
				break;
			}
		}
		return f;
	}
	
	/**
	 * Logging entries whose logTime is at least idleThreshold old go offline. Deleted entries are
	 * dropped: with 5 entries of which 2 are deleted, the array is rebuilt with 3. validBuddies is
	 * not touched here because deleteBuddies already lowered it.
	 */
	public void clearChanges(long idleThreshold) {
		long t = (new Date()).getTime();
		int rc = 0;

		if(buddies != null) {
			for(int i = 0; i < buddies.length; i++) {
				if(buddies[i].status == 2 // 2 indicates a logging entry.
				&& t - buddies[i].logTime >= idleThreshold) {
					buddies[i].setStatus(0);
					buddies[i].logTime = 0L;
				}
				else if(buddies[i].status == 3) { // 3 indicates a deleted entry.
					rc++;
				}
				buddies[i].changed = false;
			}

			if(rc > 0) {
				int len = buddies.length - rc;
				User[] tl = new User[len];
				int tlc = 0;

				for(int j = 0; j < buddies.length && tlc < len; j++) {
					if(buddies[j].status != 3) { // 3 indicates a deleted entry.
						tl[tlc] = buddies[j];
						tlc++;
					}
				}

				buddies = tl;
			}
		}
		
		change = UNCHANGED;
		// Resetting oldName makes oldName() equal name until the next rename.
		oldName = name;
		renamed = false;
	}
	
	/**
	 * Only marks matches as deleted. Removal from the array waits for clearChanges.
	 */
	public void deleteBuddies(User[] ud) {
		if(ud == null) return;
		for(int i = 0; i < ud.length; i++) {
			User b = getBuddy(ud[i].name());
			if(b != null) {
				b.markDeleted();
				validBuddies--;
				change = UPDATED;
			}
		}
	}
	
	/**
	 * Returns the internal array itself, and it may include deleted entries.
	 */
	public User[] getBuddies() {
		return buddies;
	}
	
	public int getBuddiesOnline() {
		int rc = 0;
		if(buddies == null) return rc;
		for(int i = 0; i < buddies.length; i++) {
			if(buddies[i].status == 1) rc++;
		}
		return rc;
	}
	
	public int getBuddiesTotal() {
		return validBuddies;
	}
	
	/**
	 * Returns the first entry whose name matches the normalized form of s. Deleted entries are not
	 * skipped here.
	 */
	public User getBuddy(String s) {
		User rc = null;
		if(buddies == null) return rc;
		for(int i = 0; i < buddies.length; i++) {
			if(buddies[i].name().equals(Nickname.normalize(s))) {
				rc = buddies[i];
				break;
			}
		}
		return rc;
	}
	
	public String[] getBuddyNames() {
		String[] rc = null;
		if(buddies != null) {
			// The array is sized by validBuddies, and only names of non-deleted entries are copied
			// into it.
			rc = new String[validBuddies];
			int i = 0;
			for(int j = 0; j < buddies.length && i < validBuddies; j++) {
				if(buddies[j].status != 3) { // 3 indicates a deleted entry.
					rc[i++] = new String(buddies[j].name);
				}
			}
		}
		return rc;
	}
	
	/**
	 * Puts every entry into logging with the given time, and it leaves the change code as it is.
	 */
	public void initialize(long logTime) {
		if(buddies != null) {
			for(int i = 0; i < buddies.length; i++) {
				buddies[i].logTime = logTime;
				buddies[i].status = 2; // 2 indicates a logging entry.
			}
		}
	}
	
	/**
	 * users holds Integer class codes. Only offline entries whose class is listed start logging.
	 */
	public void initializeByClass(long logTime, Vector users) {
		if(buddies != null && users != null) {
			int ul = users.size();
			for(int i = 0; i < buddies.length; i++) {
				for(int j = 0; j < ul; j++) {
					int uc = ((Integer) users.elementAt(j)).intValue();
					if(buddies[i].userClass == uc
					&& buddies[i].status == 0) { // 0 indicates an offline entry.
						buddies[i].status = 2; // 2 indicates a logging entry.
						buddies[i].logTime = logTime;
						buddies[i].changed = true;
					}
				}
			}
			change = UPDATED;
		}
	}
	
	/**
	 * For each buddy named in b, this checks the class. If the class is in classes, an offline
	 * entry starts logging; if not, the entry is forced offline and its logTime is cleared.
	 */
	public void makePermissionsUpdate(long logTime, Vector b, int[] classes) {
		if(buddies != null && b != null) {
			int bl = b.size();
			for(int i = 0; i < buddies.length; i++) {
				for(int j = 0; j < bl; j++) {
					String bu = (String) b.elementAt(j);
					if(buddies[i].name().equals(Nickname.normalize(bu))) {
						if(JUtil.inArray(buddies[i].userClass, classes)) {
							if(buddies[i].status == 0) { // 0 indicates an offline entry.
								buddies[i].status = 2; // 2 indicates a logging entry.
								buddies[i].logTime = logTime;
								buddies[i].changed = true;
							}
						}
						else {
							buddies[i].status = 0; // 0 indicates an offline entry.
							buddies[i].logTime = 0L;
							buddies[i].changed = true;
						}
					}
				}
			}
			change = UPDATED;
		}
	}
	
	public void markAllBuddiesChanged() {
		if(buddies != null) {
			for(int i = 0; i < buddies.length; i++) {
				buddies[i].changed = true;
			}
		}
	}
	
	public void markAllBuddiesOffline() {
		if(buddies != null) {
			for(int i = 0; i < buddies.length; i++) {
				buddies[i].status = 0; // 0 indicates an offline entry.
				buddies[i].logTime = 0L;
				buddies[i].changed = true;
			}
			change = UPDATED;
		}
	}
	
	public void markBuddiesOfflineByName(Vector buddyNames) {
		if(buddies != null && buddyNames != null) {
			int bl = buddyNames.size();
			for(int i = 0; i < buddies.length; i++) {
				for(int j = 0; j < bl; j++) {
					String bu = Nickname.normalize((String) buddyNames.elementAt(j));
					if(buddies[i].status != 3 // 3 indicates a deleted entry.
					&& buddies[i].name().equals(bu)
					&& !Nickname.normalize(Oscar.nickname).equals(bu)) {
						buddies[i].status = 0; // 0 indicates an offline entry.
						buddies[i].logTime = 0L;
						buddies[i].changed = true;
					}
				}
			}
			change = UPDATED;
		}
	}
	
	public String name() {
		return name;
	}
	
	public String oldName() {
		// Before any rename or clearChanges, oldName is null, so this falls back to the current
		// name.
		return oldName == null ? name : oldName;
	}
	
	public void rename(String nn) {
		change = RENAMED;
		oldName = new String(name);
		name = nn;
		renamed = true;
	}
	
	public boolean renamed() {
		return renamed;
	}
	
	public int size() {
		return buddies == null ? 0 : buddies.length;
	}
	
	/**
	 * Writes the name and attributes of each non-deleted entry under the list name, the reverse of
	 * the KeyBindings constructor.
	 */
	public KeyBindings toKeyBindings() {
		KeyBindings kb = new KeyBindings(name);
		if(buddies != null) {
			for(int i = 0; i < buddies.length; i++) {
				if(buddies[i].status != 3) { // 3 indicates a deleted entry.
					kb.setValues(buddies[i].name, buddies[i].attributes);
				}
			}
		}
		return kb;
	}
	
	public String toString() {
		String rc = new String(name);
		if(buddies != null) {
			for(int i = 0; i < buddies.length; i++) {
				rc += ("\n  "+buddies[i]);
			}
		}
		return rc;
	}
	
	/**
	 * Does nothing if no entry has that name.
	 */
	public void updateBuddyEvil(String name, int evil) {
		User b = getBuddy(name);
		if(b != null) {
			b.evil = evil;
			b.changed = true;
		}
	}
	
	public void updateBuddyInfo(Nickname ni) {
		User b = getBuddy(ni.nickname);
		// Updates only online entries, and only when the class code is not -1.
		if(b != null && b.status == 1
		&& ni.getClassCode() != -1) { // 1 indicates an online entry.
			b.signon = ni.signonTOD;
			b.idle = ni.idleTime;
			b.userClass = ni.getClassCode();
			b.changed = true;
		}
	}
}
