/*
 * Payment method constants; Google Play, value 0, is the only one.
 */
package com.zenranex.joy;

public class JoyPayType {

    public static final int GOOGLE_PLAY    = 0;  /* GooglePlay支付方式 */

}
