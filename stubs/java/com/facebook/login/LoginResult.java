/* Stand-in for the Facebook SDK's LoginResult: the answer of a successful login (the code reads
 * the signed-in user from AccessToken, not from here). */
package com.facebook.login;

public class LoginResult {
}
