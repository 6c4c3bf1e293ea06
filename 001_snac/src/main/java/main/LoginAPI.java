package main;

/**
 * Package-private, so only classes in main can implement or call these login callbacks.
 */
interface LoginAPI {

/*
// called when the login process starts
*/
void   startLogin();

/* 
// supplies the user name and password for login
*/
void setNameAndPassword(String username, String pw);

/* handle regular login state notifications
 */
void   update(int percentComplete, String phaseDescription);

/* inform session controller that current session terminated
*/ 
void   shutdown(); 


}
