/*
 * Declares the callbacks through which the MainTool reports the result of an invitation or a
 * member lookup. Each callback carries the requestId the caller supplied, so a window can match
 * replies to its own request.
 */
package component;

import java.util.Vector;

import main.InviteConstants;

public interface InviteUIListener extends InviteConstants
{
    public void invitationSent(String email, Object requestId);
    public void isMemberButDeclinesToRevealNickname(String email,
						    Object requestId);
    public void notAMember(String email, Object requestId);
    public void requestExpired(Object requestId);
    public void setNicknamesForEmail(String email,
				     Vector nicknames,
				     Object requestId);
}
