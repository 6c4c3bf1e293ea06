/*
 * Shares one invitation length limit of 256 with implementers such as InviteAPI, which inherit it
 * unqualified.
 */
package main;

public interface InviteConstants {
  static final int MAX_INVITE_LEN=256;

};
