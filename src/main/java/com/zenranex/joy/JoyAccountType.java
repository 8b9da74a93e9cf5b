/*
 * Integer constants for account kinds; the value 2 is not assigned.
 */
package com.zenranex.joy;

public class JoyAccountType {
    public static final int NONE    = 0;  /*无账号*/
    public static final int EXPRESS = 1;  /*快速账号*/
    public static final int FACEBOOK = 3; /*facebook账号*/
    public static final int GOOGLE = 4; /*Google账号*/
}
