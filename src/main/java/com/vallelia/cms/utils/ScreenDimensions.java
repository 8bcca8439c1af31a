package com.vallelia.cms.utils;

/**
 * Screen size in pixels, shared by the dialogs that size themselves from it.
 */
public class ScreenDimensions {

    /**
     * The screen height in pixels; 0 until it is set.
     */
    public static double SCREEN_HEIGHT;

    /**
     * The screen width in pixels; 0 until it is set.
     */
    public static double SCREEN_WIDTH;
}
