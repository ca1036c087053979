// Stand-in for the Nokia UI API's DirectGraphics (not on MicroEmulator), written from this game's callers.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/** Draws images flipped and/or rotated; get one from DirectUtils.getDirectGraphics. */
public interface DirectGraphics {
    int FLIP_HORIZONTAL = 8192;
    int FLIP_VERTICAL = 16384;
    /** Rotations are counter-clockwise, applied after any flip. */
    int ROTATE_90 = 90;
    int ROTATE_180 = 180;
    int ROTATE_270 = 270;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
