import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game screen. Creates the sprite and the sound player and hands them the keys.
 */
public final class KimPossibleCanvas extends Canvas {
    public SoundPlayer soundPlayer;
    public Sprite sprite;
    public int transform;

    public KimPossibleCanvas() {
        soundPlayer = new SoundPlayer(this, 1);
        soundPlayer.load(0, 0, 0, 0);
        soundPlayer.setEnabled(true);
        try {
            sprite = new Sprite(Image.createImage("/sprite.png"));
        } catch (IOException ex) {
            throw new RuntimeException(ex.getMessage());
        }
        // The offset is not symmetric about the anchor, so a mirror or flip moves the frame.
        sprite.setFrame(new short[] {-4, -16, 0, 0, 16, 16});
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        sprite.draw(graphics, getWidth() / 2, getHeight() / 2, transform);
    }

    public final void keyPressed(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM8) {
            soundPlayer.playSound(0, keyCode - KEY_NUM0);
        } else if (keyCode == KEY_NUM9) {
            soundPlayer.setEnabled(!soundPlayer.getEnabled());
        } else if (keyCode == KEY_STAR) {
            soundPlayer.stop(0);
        } else if (keyCode == KEY_POUND) {
            transform = (transform + 1) & 0x03;
            repaint();
        }
    }
}
