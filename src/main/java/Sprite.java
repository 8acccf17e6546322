/*
 * Draws one frame of a sprite sheet. setFrame copies a six-value frame record, and draw places
 * that frame's source rectangle relative to an anchor point, mirrored or flipped by the low two
 * transform bits, clipping it to the image bounds before calling drawRegion. getTransformedX and
 * getTransformedY return the same anchor-relative offsets that draw applies.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    public Image image;
    public short offsetX;
    public short offsetY;
    public short width;
    public short height;
    public short sourceX;
    public short sourceY;

    public Sprite(Image image) {
        this.image = image;
    }

    /**
     * The record order is offsetX, offsetY, sourceX, sourceY, width, height, so the array needs at
     * least six entries.
     */
    public final void setFrame(short[] frame) {
        offsetX = (short)frame[0];
        offsetY = (short)frame[1];
        sourceX = (short)frame[2];
        sourceY = (short)frame[3];
        width = (short)frame[4];
        height = (short)frame[5];
    }

    public final void draw(Graphics graphics, int x, int y, int transform) {
        // The bits follow the MIDP Sprite transform values: 2 mirrors horizontally, 1 flips
        // vertically and 3 does both; higher bits are dropped.
        int flipX = transform & 0x03;

        if ((flipX & 0x02) != 0) {
            // Mirrored, the frame's right edge lands where its left edge would: offsetX -5 and
            // width 20 at x 100 give x 85 instead of 95.
            x += -(offsetX + width);
        } else {
            x += offsetX;
        }
        if ((flipX & 0x01) != 0) {
            y += -(offsetY + height);
        } else {
            y += offsetY;
        }

        int dx, dy;
        dx = x;
        dy = y;

        int sx, sy, sw, sh;
        sx = sourceX;
        sw = width;
        sy = sourceY;
        sh = height;

        // Example: sourceX -3 with width 20 becomes sx 0 and sw 17, and an unmirrored frame moves
        // right by 3 so the visible pixels stay in place.
        if (sx < 0) {
            sw += sx;
            if ((flipX & 0x02) == 0) {
                dx -= sx; // Unmirrored, the clipped left edge also moves the destination.
            }
            sx = 0;
        }
        if (sy < 0) {
            sh += sy;
            if ((flipX & 0x01) == 0) {
                dy -= sy; // Unflipped, the clipped top edge also moves the destination.
            }
            sy = 0;
        }
        int invalidRightExtent = sx + sw - image.getWidth();
        if (invalidRightExtent > 0) {
            sw -= invalidRightExtent;
            if ((flipX & 0x02) != 0) {
                dx += invalidRightExtent; // Mirrored, the clipped right edge is drawn on the left.
            }
        }
        int invalidBottomExtent = sy + sh - image.getHeight();
        if (invalidBottomExtent > 0) {
            sh -= invalidBottomExtent;
            if ((flipX & 0x01) != 0) {
                dy += invalidBottomExtent; // Flipped, the clipped bottom edge is drawn on top.
            }
        }

        // A frame that lies wholly outside the image is skipped.
        if (sw > 0 && sh > 0) {
            graphics.drawRegion(image, sx, sy, sw, sh, flipX, dx, dy,
                Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The same horizontal offset that draw applies before clipping.
     */
    public final int getTransformedX(int transform) {
        if ((transform & 0x02) == 0) {
            return offsetX;
        } else {
            return -(offsetX + width);
        }
    }

    public final int getTransformedY(int transform) {
        if ((transform & 0x01) == 0) {
            return offsetY;
        } else {
            return -(offsetY + height);
        }
    }
}
