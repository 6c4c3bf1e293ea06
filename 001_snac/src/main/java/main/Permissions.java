/*
 * Holds one privacy setting: whether the list is a permit or deny list, the names on it, and one
 * allow flag per user class. addedNames and removedNames diff this instance's names against an
 * earlier Permissions to find what to add and what to remove. For example, with new names [a, b]
 * and old names [b, c], the added names are [a] and the removed names are [c].
 */
package main;

import java.util.Vector;

/**
 * Permissions maintains permit/deny lists in consolidated form.
 * Two instances can be compared using addedNames and removedNames.
 */
public class Permissions {
  public boolean isPermit;
  public Vector names;
  public boolean permitDT;
  public boolean permitAdmin;
  public boolean permitAOLUser;
  public boolean permitOscarPayUser;
  public boolean permitOscarFreeUser;
  
  public Permissions(boolean isPermit, Vector names, boolean permitDT, boolean permitAdmin, boolean permitAOLUser, boolean permitOscarPayUser, boolean permitOscarFreeUser) {
    this.isPermit = isPermit;
    this.names = names;
    this.permitDT = permitDT;
    this.permitAdmin = permitAdmin;
    this.permitAOLUser = permitAOLUser;
    this.permitOscarPayUser = permitOscarPayUser;
    this.permitOscarFreeUser = permitOscarFreeUser;
  }
  
  public String toString() {
    String ret = "Permissions: permit=" + isPermit + " DT=" + permitDT + " Admin=" + permitAdmin + " AOL=" + permitAOLUser + " Pay=" + permitOscarPayUser + " Free=" + permitOscarFreeUser + " list: ";
    for (int i = 0; names != null && i < names.size(); i++) {
      String name = (String) names.elementAt(i);
      ret += name + " ";
    }
    return ret;
  }
  
  public Vector addedNames(Permissions oldPerms) {
    if (oldPerms == null || oldPerms.names == null) {
      // With nothing to compare against, every current name counts as added. The result is this
      // object's own Vector, which may be null.
      return names;
    } else {
      if (names == null) {
        return null;
      }
      return extraElements(names, oldPerms.names);
    }
  }
  
  public Vector removedNames(Permissions oldPerms) {
    if (oldPerms == null || oldPerms.names == null) {
      return null;
    } else {
      if (names == null) {
        // With no current names, every old name counts as removed; the old object's own Vector is
        // returned.
        return oldPerms.names;
      }
      return extraElements(oldPerms.names, names);
    }
  }
  
  /**
   * Returns the elements of v1 that v2 does not contain, compared with equals and kept in v1's
   * order. A duplicate in v1 appears in the result as often as it occurs.
   */
  private Vector extraElements(Vector v1, Vector v2) {
    Vector deleted = new Vector(0);
    for (int i = 0; i < v1.size(); i++) {
      Object el = v1.elementAt(i);
      if (!v2.contains(el)) {
        deleted.addElement(el);
      }
    }
    return deleted;
  }
}
