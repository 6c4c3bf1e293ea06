/*
 * Declares the admin requests a caller can make: reading and changing nickname, email and
 * registration preference, changing the password with the old one, confirming the account, and
 * shutting down.
 */
package main;

/**
 * Admin requests
 * Comes from Core, goes to the network.
 */
public interface AdminServerAPI
	extends AdminConstants
{
    public void getNickname();
    public void setNickname(String toNickname);
    public void setPassword(String newPassword, String oldPassword);

    public void getEmailAddress();
    public void setEmailAddress(String newAddress);

    public void getRegistrationStatus();
    public void setRegistrationStatus(int disclosure);

    public void requestAccountConfirmation();

    public void shutdown();
}
