/*
 * Build-type constants; APP_TYPE is fixed to the publish value.
 */
package org.cocos2dx.lua;

public class AppConifg {

    public static final int APP_TYPE_PUBLISH	= 1;
    public static final int APP_TYPE_DEVELOP	= 2;
    public static final int APP_TYPE_DEBUG	    = 3;

    public static final int APP_TYPE = APP_TYPE_PUBLISH;
}
