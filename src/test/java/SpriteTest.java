/*
 * Checks how the sprite turns its frame into a single drawRegion call, using a Graphics stub that
 * records the call and a fake 32 by 32 image. Each test frame is 20 by 10 at offset (-5, -3) from
 * an anchor at (100, 50), with only the source corner varied. The cases cover the four transforms,
 * clipping at each image edge, and the canvas drawing at its centre and mirroring on the pound
 * key.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteTest {
    /** Records the last drawRegion call: sx, sy, sw, sh, transform, dx, dy, anchor. */
    static final class Recorder extends Graphics {
        /**
         * Stays null when no drawRegion call is made, which is how a fully clipped frame shows.
         */
        int[] region;

        public void setColor(int color) {
        }

        public void fillRect(int x, int y, int width, int height) {
        }

        public void drawRegion(Image image, int sx, int sy, int sw, int sh, int transform,
            int dx, int dy, int anchor) {
            region = new int[] {sx, sy, sw, sh, transform, dx, dy, anchor};
        }
    }

    private static Sprite sprite(int sourceX, int sourceY) {
        Sprite sprite = new Sprite(new Image() {
            public int getWidth() {
                return 32;
            }

            public int getHeight() {
                return 32;
            }
        });
        sprite.setFrame(new short[] {-5, -3, (short) sourceX, (short) sourceY, 20, 10});
        return sprite;
    }

    private static int[] draw(Sprite sprite, int transform) {
        Recorder graphics = new Recorder();
        sprite.draw(graphics, 100, 50, transform);
        return graphics.region;
    }

    private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;

    @Test
    public void theOffsetIsMirroredAboutTheAnchorAsTheTransformSays() {
        Sprite sprite = sprite(0, 0);
        // Transform 1 maps the y offset -3 to 3 - 10 = -7, giving 43; transform 2 maps the x
        // offset -5 to 5 - 20 = -15, giving 85; transform 3 does both.
        int[][] expected = {{95, 47}, {95, 43}, {85, 47}, {85, 43}};
        for (int transform = 0; transform < 4; transform++) {
            int[] region = draw(sprite, transform);
            assertArrayEquals(new int[] {0, 0, 20, 10, transform,
                expected[transform][0], expected[transform][1], TOP_LEFT}, region);
            assertEquals(region[5], 100 + sprite.getTransformedX(transform));
            assertEquals(region[6], 50 + sprite.getTransformedY(transform));
        }
    }

    @Test
    public void theRegionIsClippedToTheImage() {
        // Clipped at the left and top, the visible part moves right and down by the clipped size.
        assertArrayEquals(new int[] {0, 0, 16, 8, 0, 99, 49, TOP_LEFT}, draw(sprite(-4, -2), 0));
        // Clipped at the right and bottom, it stays where it is.
        assertArrayEquals(new int[] {20, 28, 12, 4, 0, 95, 47, TOP_LEFT}, draw(sprite(20, 28), 0));
        // Mirrored and flipped, the clipped side is the other one, so the moves swap.
        assertArrayEquals(new int[] {0, 0, 16, 8, 3, 85, 43, TOP_LEFT}, draw(sprite(-4, -2), 3));
        // Under transform 3 the 8 columns cut at the right and the 6 rows cut at the bottom land
        // on the drawn left and top, so (85, 43) moves to (93, 49).
        assertArrayEquals(new int[] {20, 28, 12, 4, 3, 93, 49, TOP_LEFT}, draw(sprite(20, 28), 3));
        // A source starting 20 left of a 20-wide frame, or at the image's bottom edge, leaves
        // nothing visible.
        assertNull(draw(sprite(-20, 0), 0));
        assertNull(draw(sprite(0, 32), 0));
    }

    @Test
    public void theCanvasDrawsTheFrameAtTheCentreAndMirrorsItOnPound() throws Exception {
        KimPossibleCanvas canvas = Phone.canvas();
        // The canvas lives for the whole test JVM, so its transform is reset first.
        canvas.transform = 0;
        Recorder graphics = new Recorder();
        canvas.paint(graphics);
        int x = canvas.getWidth() / 2;
        int y = canvas.getHeight() / 2;
        assertArrayEquals(new int[] {0, 0, 16, 16, 0, x - 4, y - 16, TOP_LEFT}, graphics.region);
        // Pound steps transform from 0 to 1, which maps the y offset -16 to 16 - 16 = 0, so the
        // frame's top sits on the centre line.
        Phone.press(Canvas.KEY_POUND);
        canvas.paint(graphics);
        assertArrayEquals(new int[] {0, 0, 16, 16, 1, x - 4, y, TOP_LEFT}, graphics.region);
    }
}
