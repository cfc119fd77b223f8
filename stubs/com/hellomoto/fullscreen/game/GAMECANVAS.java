/*
 * Stand-in for the handset maker's full-screen canvas class, which no package registry serves.
 * It is a plain GameCanvas that hands the canvas's key presses and releases on to KEYPRESSED and
 * KEYRELEASED, the two methods the game's canvas overrides.
 */
package com.hellomoto.fullscreen.game;

import javax.microedition.lcdui.game.GameCanvas;

public abstract class GAMECANVAS extends GameCanvas {
    protected GAMECANVAS(boolean suppressKeyEvents) {
        super(suppressKeyEvents);
    }

    protected void keyPressed(int keyCode) {
        KEYPRESSED(keyCode);
    }

    protected void keyReleased(int keyCode) {
        KEYRELEASED(keyCode);
    }

    public abstract void KEYPRESSED(int keyCode);

    public abstract void KEYRELEASED(int keyCode);
}
