package main;

/** user to user location listener
 */

public interface LocateAPI  extends UIAPI

{

/* ******************************************************************* */
/* S->C  SET MAX SIGNATURE SIZE
 * @param max:  maximum size of signature (in bytes)
 */
void setMaxSignatureSize(int max);

/* **********SET USER SIGNATURE
*
* Set signature and its format.
*
* For example, to set a text signature:
*   mimetype = "text/plain" 
*/ 
void setUserSignature(Nickname nickString, String mimetype, byte[] signature);



 

/* ******************************************************************* */
/* S->C GET SIGNATURE MIME TYPE
 */
String getSignatureMimeType();



 

/* S->C GET SIGNATURE                               
 * retrieves user signature
 */
byte[] getSignature();



 



}
