/*
 * A full-screen game canvas base that turns key events into a per-key table, folds that table into
 * a bitmask of moves and actions, paces frames to at least 50 ms and draws outlined or shadowed
 * text. keyPressed and keyReleased feed setKey, which fills keys. getKeyMask combines the table
 * into bits, and getPressedKeys reports a mask only on the frame keys go from none to some. show
 * must run first, since it sets width, height and random, which drawText, updateFonts and
 * nextRandom read. prompt blocks its caller until commandAction, running on another thread, sets
 * textDone.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;

abstract class GameCanvasBase extends GameCanvas implements CommandListener {
    TheMidlet midlet;
    Display display;
    Font font;
    int fontHeight;
    Font smallFont;
    int smallFontHeight;
    int width;
    int height;
    Random random;
    long now;
    long lastFrame;
    boolean[] keys;
    int previousKeys;
    TextBox textBox;
    Command okCommand;
    boolean textDone;

    public GameCanvasBase(TheMidlet midlet) {
        // Passing false keeps key events flowing, so keyPressed and keyReleased are called.
        super(false);
        setFullScreenMode(true);
        this.midlet = midlet;
        // setKey fills slots 0-9 for digits, 10 for star, 11 for pound, 12 and 13 for the soft
        // keys, 14-17 for the game directions and 18 for fire.
        keys = new boolean[20];
    }
    /**
     * Screen size is read here rather than in the constructor, so it reflects full-screen mode.
     */
    void show() {
        width = getWidth();
        height = getHeight();
        random = new Random();
        display = Display.getDisplay(midlet);
        display.setCurrent(this);
    }
    void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
    /**
     * Picks the font size from the screen height: 100 gives small plain, 200 gives medium bold,
     * and 240 gives large bold.
     */
    void updateFonts() {
        int size = Font.SIZE_LARGE;
        int style = Font.STYLE_BOLD;
        if (height < 120) {
            size = Font.SIZE_SMALL;
            style = Font.STYLE_PLAIN;
        } else if (height < 220) {
            size = Font.SIZE_MEDIUM;
        }
        font = Font.getFont(Font.FACE_SYSTEM, style, size);
        fontHeight = font.getHeight();
        smallFont = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_SMALL);
        smallFontHeight = font.getHeight();
    }
    /**
     * Polls in 1 ms sleeps until 50 ms have passed since the last frame, which caps the loop at 20
     * frames per second. Because lastFrame starts at 0, the first call returns at once. The loop
     * also refreshes now for callers.
     */
    void waitFrame() {
        do {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
            }
            now = System.currentTimeMillis();
        } while (now < lastFrame + 50);
        lastFrame = now;
    }
    /**
     * Each bit merges a digit group with a game action. Bit 2 is digits 1-3 or UP, 4 is 1, 4, 7 or
     * LEFT, 0x20 is 3, 6, 9 or RIGHT, 0x40 is 7-9 or DOWN, and 0x100 is 5, star, left soft or
     * FIRE. A corner digit such as 1 sets two bits at once.
     */
    int getKeyMask() {
        int pressed = 0;
        if (keys[1] || keys[2] || keys[3] || keys[16]) pressed |= 2;
        if (keys[1] || keys[4] || keys[7] || keys[14]) pressed |= 4;
        if (keys[3] || keys[6] || keys[9] || keys[15]) pressed |= 0x20;
        if (keys[7] || keys[8] || keys[9] || keys[17]) pressed |= 0x40;
        if (keys[5] || keys[10] || keys[12] || keys[18]) pressed |= 0x100;
        if (keys[0]) pressed |= 0x400;
        if (keys[11] || keys[13]) pressed |= 0x200;

        // soft keys are one-shot: they are cleared once read.
        keys[12] = false;
        keys[13] = false;
        return pressed;
    }
    /**
     * The right soft key returns straight away. Left soft, star and 5 set handled and skip
     * getGameAction. Pound and the other digits also go through getGameAction, so on a device that
     * maps 2 to UP, pressing 2 sets both keys[2] and keys[16].
     */
    void setKey(int key, boolean state) {
        // keys handled here are not also mapped through their game action
        boolean handled = false;
        switch (key) {
            case -7:
            case 7:
                keys[13] = state;
                return;
            case -6:
            case 6:
                keys[12] = state;
                handled = true;
                break;
            case Canvas.KEY_POUND:
                keys[11] = state;
                break;
            case Canvas.KEY_STAR:
                keys[10] = state;
                handled = true;
                break;
            // Falls through into the digit store, so 5 also sets keys[5].
            case Canvas.KEY_NUM5:
                handled = true;
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9:
                // KEY_NUM0 to KEY_NUM9 are consecutive character codes, so this gives an index
                // from 0 to 9.
                keys[key - Canvas.KEY_NUM0] = state;
                break;
        }
        if (!handled) {
            switch (getGameAction(key)) {
                case Canvas.UP:
                    keys[16] = state;
                    break;
                case Canvas.LEFT:
                    keys[14] = state;
                    break;
                case Canvas.RIGHT:
                    keys[15] = state;
                    break;
                case Canvas.DOWN:
                    keys[17] = state;
                    break;
                case Canvas.FIRE:
                    keys[18] = state;
                    handled = true;
                    break;
            }
        }
    }
    void clearKeys() {
        for (int i = 0; i < keys.length; i++) keys[i] = false;
    }
    public void keyPressed(int key) {
        setKey(key, true);
    }
    public void keyReleased(int key) {
        setKey(key, false);
    }
    /**
     * Call this before polling getPressedKeys, so a key still held from an earlier screen is not
     * reported as new.
     */
    void saveKeys() {
        previousKeys = getKeyMask();
    }
    /**
     * Edge detection: with no keys held before and mask 2 now, it returns 2. The next frame, with
     * 2 still held, it returns 0. Adding a second key while one is held also returns 0, because
     * the previous mask was not empty.
     */
    int getPressedKeys() {
        int i = 0;
        int p = getKeyMask();
        if (previousKeys == 0 && p != 0) i = p;
        previousKeys = p;
        return i;
    }
    /**
     * Folds negative values to their magnitude so callers can take % for a range.
     */
    int nextRandom() {
        int i = random.nextInt();
        if (i >= 0) return i;
        else return -i;
    }
    /**
     * On a read failure it returns a 1x1 blank image instead, so callers never get null from a
     * missing resource.
     */
    static Image loadImage(String name) {
        Image image;
        try {
            image = Image.createImage(name);
        } catch (IOException e) {
            image = Image.createImage(1, 1);
        }
        return image;
    }
    // drawText flags: a 1 pixel outline, centred horizontally (x is an offset), x from the right
    // edge, a shadow.
    static final int OUTLINE = 2;
    static final int CENTERED = 4;
    static final int FROM_RIGHT = 8;
    static final int SHADOW = 16;
    /**
     * Uses the Graphics object's current font, so set the font first. CENTERED: width 176, text
     * 40, x 0 gives x 68. FROM_RIGHT: the same values give 176-40-0-1 = 135. Black shadow and
     * outline copies are drawn before the coloured text so they sit underneath it.
     */
    int drawText(Graphics g, int x, int y, String s, int color, int flags) {
        if ((flags & CENTERED) != 0) x = x + ((width - g.getFont().stringWidth(s)) / 2);
        if ((flags & FROM_RIGHT) != 0) x = width - g.getFont().stringWidth(s) - x - 1;
        g.setColor(0);
        int a = Graphics.TOP | Graphics.LEFT;
        if ((flags & SHADOW) != 0) g.drawString(s, x + 1, y + 1, a);
        if ((flags & OUTLINE) != 0) {
            g.drawString(s, x - 1, y - 1, a);
            g.drawString(s, x, y - 1, a);
            g.drawString(s, x + 1, y - 1, a);
            g.drawString(s, x - 1, y, a);
            g.drawString(s, x + 1, y, a);
            g.drawString(s, x - 1, y + 1, a);
            g.drawString(s, x, y + 1, a);
            g.drawString(s, x + 1, y + 1, a);
        }
        g.setColor(color);
        g.drawString(s, x, y, a);
        return 1;
    }
    /**
     * Swaps the display to a TextBox and polls every 100 ms until OK is chosen, then switches
     * back. It clears keys so that a key held when the box opened does not stay stuck, and it
     * waits until the canvas is shown again before returning.
     */
    String prompt(String title, String text, int max) {
        textDone = false;
        textBox = new TextBox(title, text, max, TextField.ANY);
        okCommand = new Command("Ok", Command.OK, 1);
        textBox.addCommand(okCommand);
        textBox.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(textBox);
        while (!textDone) sleep(100);
        String s = textBox.getString();
        Display.getDisplay(midlet).setCurrent(this);
        textBox = null;
        okCommand = null;
        System.gc();
        clearKeys();
        while (!isShown()) sleep(100);
        return s;
    }
    /**
     * Only okCommand ends the prompt; any other command is ignored.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == okCommand) textDone = true;
    }
}
