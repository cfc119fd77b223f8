import javax.microedition.lcdui.Canvas;

/**
 * The game screen with a player at its keys: while a level runs, each frame it holds the one
 * phone key that walks on to the exit, jumps pits, walls and shots, or throws at an enemy ahead.
 * A reckless one walks right into the first pit.
 */
class Bot extends GameScreen {
    int held;
    // walks on, jumping walls only
    boolean reckless;

    Bot(TheMidlet midlet) {
        super(midlet);
    }

    int getKeyMask() {
        // State 2 is a level in play; in every other state all keys are let go.
        hold(screenState == 2 && player != null ? decide() : 0);
        return super.getKeyMask();
    }

    void hold(int key) {
        // A new key is pressed only after the old one is released.
        if (key == held) return;
        if (held != 0) keyReleased(held);
        if (key != 0) keyPressed(key);
        held = key;
    }

    int decide() {
        Player2 p = player;
        int px = p.x >> 14;
        int py = p.y >> 14;
        // With no exit cell, exitColumn gives 0 and the bot walks left.
        int dir = exitColumn() * 8 > px ? 1 : -1;
        // Ten pixels ahead reaches past the body's half width of 5.
        int ahead = (px + dir * 10) >> 3;
        boolean wall = levelData.getTile(ahead, (py - 1) >> 3) == Player2.SOLID;
        if (reckless) return wall ? Canvas.KEY_NUM3 : Canvas.KEY_NUM6;
        boolean blocked = p.onGround && (wall || levelData.getTile(ahead, py >> 3) == 0);
        boolean canFlying = false;
        for (int i = 0; i < 20; i++) {
            Bullet b = projectiles[i];
            if (b.active == 0) continue;
            if (b.type == 0) canFlying = true;
            else if (p.onGround && b.dx != 0) {
                // This is the number of frames until the shot reaches the player, and it is
                // negative when the shot moves away. A shot 30 pixels to the right at -65536
                // arrives in 7 frames, so the bot jumps.
                int frames = ((b.x >> 14) - px) * 16384 / -b.dx;
                if (frames >= 0 && frames < 12) return Canvas.KEY_NUM2;
                // no jump over a pit or a wall with a shot on its way
                if (frames >= 0 && blocked) return 0;
            }
        }
        for (int i = 0; i < 10; i++) {
            Sprite e = enemies[i];
            int distance = ((e.x >> 14) - px) * dir;
            if (!p.onGround || e.active == 0 || e.dying != 0 || distance <= -8 || distance >= 150
                    || Math.abs((e.y >> 14) - py) >= 24) continue;
            if (distance < 60) {
                if (p.cans == 0) break;
                // Only one can is in the air at a time.
                return canFlying ? 0 : Canvas.KEY_NUM5;
            }
            // Before a jump over a pit or a wall, waits for a walker to come in reach, or for a
            // shooter to have just shot.
            if (blocked && (e.kind == 2 ? e.timer < 25 : distance < 120)) return 0;
        }
        if (blocked) return dir > 0 ? Canvas.KEY_NUM3 : Canvas.KEY_NUM1;
        return dir > 0 ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4;
    }

    int exitColumn() {
        for (int i = 0; i < levelData.cells.length; i++) {
            if (levelData.cells[i] == Player2.EXIT) return i % levelData.width;
        }
        return 0;
    }
}
