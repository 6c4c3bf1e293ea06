package main;

import java.util.Vector;

/**
 * Also implements InviteConstants, so MAX_INVITE_LEN is visible to implementers without
 * qualification.
 */
public interface InviteAPI extends UIAPI,InviteConstants {


/* This callback API returns the server's response to invitation requests.
*
*  invitationSent      server acknowledges invitation of given email
*
*  isMemberButDeclinesToRevealNickname    This email is a member of your group,
*                         but does not want to reveal its nickname.
*
*  notAMember         The email address provided did not match an
*                    existing member in this group.
*
*  setNicknamesForEmail  nicknames known for this email address
*/

// status messages:
void   invitationSent(String email,Object token);
/**
 * Each outcome below carries the same email and token given with the request, letting the caller
 * match replies to pending invitations.
 */
void   isMemberButDeclinesToRevealNickname(String email,Object token); 
void   notAMember(String email,Object token);
/**
 * One email may map to several nicknames, hence a Vector rather than a single name.
 */
void   setNicknamesForEmail(String email,Vector nickname,Object token); 


}
