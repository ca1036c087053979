// Stand-in for the Nokia UI API's DirectUtils (not on MicroEmulator), written from this game's callers.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {
    /** Sprite transforms by [mirrored][clockwise quarter turns]; Sprite mirrors before it rotates. */
    private static final int[][] TRANS = {
        {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270},
        {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270}};

    private DirectUtils() {
    }

    /** Wraps g; drawImage draws through MIDP 2's Graphics.drawRegion. */
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                if (manipulation == 0) {
                    g.drawImage(img, x, y, anchor);
                    return;
                }
                boolean h = (manipulation & FLIP_HORIZONTAL) != 0;
                boolean v = (manipulation & FLIP_VERTICAL) != 0;
                // A vertical flip is a mirror plus a half turn; counter-clockwise turns become
                // clockwise ones.
                int ccw = (manipulation & 0x1FFF) / 90;
                int cw = ((v ? 2 : 0) - ccw) & 3;
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TRANS[h != v ? 1 : 0][cw], x, y, anchor);
            }
        };
    }
}
