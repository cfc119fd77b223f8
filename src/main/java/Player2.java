import javax.microedition.lcdui.Graphics;

/**
 * The player. x and y are fixed point with 14 fraction bits in map pixels, at the feet's bottom
 * centre, as Sprite's; collision cells are 8 by 8 map pixels, so a position shifted right by 17
 * is its cell.
 */
class Player2 {
    // Collision codes of levelData: 4 solid (floor, wall, ceiling) and 15 platform, as the walkers
    // and Bullet read them. The levels also use 1 for a soda can (one more can to throw), 2 for a
    // beer can (bonus score), 3 for a ladder and 5 for the exit. The top cell of a ladder is stood
    // on like a platform.
    static final int SODA = 1;
    static final int BEER = 2;
    static final int LADDER = 3;
    static final int SOLID = 4;
    static final int EXIT = 5;
    static final int PLATFORM = 15;

    // Sizes in map pixels, speeds in map pixels a frame at 14 fraction bits, 20 frames a second.
    static final int HALF_WIDTH = 5;
    static final int HEIGHT = 18;
    static final int HAND_HEIGHT = 10;
    /**
     * 32768 is 2 map pixels a frame. The climb speed 24576 is 1.5, and gravity 8192 adds 0.5 each
     * frame.
     */
    static final int WALK_SPEED = 32768;
    static final int CLIMB_SPEED = 24576;
    /**
     * Gravity is added before the first move, so a jump rises 5, 4.5 ... 0.5 pixels, 27.5 in all,
     * which is more than three cells.
     */
    static final int JUMP_SPEED = 90112;
    static final int GRAVITY = 8192;
    // Less than a cell a frame, so a fall never passes a floor.
    static final int MAX_FALL = 114688;
    static final int THROW_SPEED = 65536;
    static final int THROW_LIFT = 16384;
    static final int THROW_WAIT = 8;
    static final int DYING_LIFT = 65536;
    static final int DYING_FRAMES = 30;
    static final int BEER_SCORE = 50;
    static final int START_CANS = 5;

    int x;
    int y;
    int facing;
    int cans;
    int velocityX;
    int velocityY;
    boolean onGround;
    boolean climbing;
    int throwWait;
    int reachedExit;
    int dying;
    int deathX;
    int deathY;
    int dyingTimer;
    SpriteSheet sheet;

    Player2(SpriteSheet sheet) {
        this.sheet = sheet;
        cans = START_CANS;
    }

    void update(MapData levelData, TileMap tileMap, GameScreen scr, int keys) {
        if (dying == 1) {
            // Dying: drops off like a dying enemy while the countdown runs; keys are ignored.
            if (dyingTimer > 0) dyingTimer--;
            y += velocityY;
            velocityY += GRAVITY;
            return;
        }
        if (throwWait > 0) throwWait--;
        if ((keys & 4) != 0) {
            facing = 0;
            velocityX = -WALK_SPEED;
        } else if ((keys & 0x20) != 0) {
            facing = 1;
            velocityX = WALK_SPEED;
        } else if (onGround || climbing) {
            // In the air the jump keeps the side it was made to.
            velocityX = 0;
        }
        moveSideways(levelData);

        // This is the centre's column, so ladders count only under the middle of the body.
        int column = x >> 17;
        boolean onLadder = levelData.getTile(column, (y - 1) >> 17) == LADDER
                || levelData.getTile(column, (y - (HEIGHT / 2 << 14)) >> 17) == LADDER;
        // Feet standing on a cell stand at that cell's top, so y >> 17 is the cell under them.
        boolean ladderBelow = levelData.getTile(column, y >> 17) == LADDER;
        if (!onLadder && !ladderBelow) climbing = false;
        // Up or down on a ladder, or standing on its top, climbs.
        if ((keys & 0x42) != 0 && (onLadder || ladderBelow)) climbing = true;

        if (climbing) {
            velocityY = 0;
            if ((keys & 2) != 0) {
                y -= CLIMB_SPEED;
                moveUp(levelData);
                // Above the ladder's top the feet are set on it.
                if (levelData.getTile(column, (y - 1) >> 17) != LADDER) {
                    // The shift binds after the addition. Feet in row 7 are set at 8 << 17, 64 map
                    // pixels, which is the top of the ladder cell they rose from.
                    y = ((y - 1) >> 17) + 1 << 17;
                    climbing = false;
                }
            } else if ((keys & 0x40) != 0) {
                moveDown(levelData, CLIMB_SPEED);
            }
        } else {
            if ((keys & 2) != 0 && onGround) velocityY = -JUMP_SPEED;
            // Only when no solid cell is under any covered column.
            if ((keys & 0x40) != 0 && onGround && standsOn(levelData, PLATFORM) && !standsOn(levelData, SOLID)) {
                // One pixel down passes the platform's top, so the fall below does not land on it.
                y += 1 << 14;
            }
            velocityY += GRAVITY;
            if (velocityY > MAX_FALL) velocityY = MAX_FALL;
            // Only solid cells stop a rise, so platforms and ladder tops are passed from below.
            if (velocityY < 0) {
                y += velocityY;
                moveUp(levelData);
                onGround = false;
            } else {
                moveDown(levelData, velocityY);
            }
        }

        // throwWait counts down before this check, so throws come THROW_WAIT frames apart: 0.4
        // seconds at 20 frames a second.
        if ((keys & 0x100) != 0 && cans > 0 && throwWait == 0) {
            int dir = facing == 1 ? 1 : -1;
            // Type 0 makes it a can, which Collisions sends against enemies.
            scr.fireProjectile(x + dir * (HALF_WIDTH << 14), y - (HAND_HEIGHT << 14), dir * THROW_SPEED, -THROW_LIFT, 0);
            cans--;
            throwWait = THROW_WAIT;
            scr.audio.play(3);
        }
        touchCells(levelData, scr);
    }

    /**
     * Moves by velocityX and stops at the side of a solid cell.
     */
    void moveSideways(MapData map) {
        x += velocityX;
        int edge;
        // The covered span is half open: the right edge is the last pixel inside, the left edge
        // the first.
        if (velocityX > 0) edge = x + (HALF_WIDTH << 14) - 1;
        else if (velocityX < 0) edge = x - (HALF_WIDTH << 14);
        else return;
        for (int r = topRow(); r <= (y - 1) >> 17; r++) {
            if (map.getTile(edge >> 17, r) == SOLID) {
                if (velocityX > 0) x = (edge >> 17 << 17) - (HALF_WIDTH << 14);
                else x = ((edge >> 17) + 1 << 17) + (HALF_WIDTH << 14);
                return;
            }
        }
    }

    /**
     * After a move up: a head in a solid cell is put back below it and the rise ends.
     */
    void moveUp(MapData map) {
        int r = topRow();
        for (int c = firstColumn(); c <= lastColumn(); c++) {
            if (map.getTile(c, r) == SOLID) {
                // The head is put at the bottom of the solid row r.
                y = (r + 1 << 17) + (HEIGHT << 14);
                velocityY = 0;
                return;
            }
        }
    }

    /**
     * Moves the feet down and stops them on the first cell top they meet that can be stood on; a
     * climber passes everything but solid cells.
     */
    void moveDown(MapData map, int distance) {
        int from = y;
        onGround = false;
        y += distance;
        // The first row scanned is the first whose top is at or below the old feet, so a player
        // standing on row r scans it again. MAX_FALL under a cell keeps the scan to two rows, and
        // the higher top is met first.
        for (int r = (from + (1 << 17) - 1) >> 17; r <= y >> 17; r++) {
            for (int c = firstColumn(); c <= lastColumn(); c++) {
                int t = map.getTile(c, r);
                if (t == SOLID || (!climbing && (t == PLATFORM
                        || (t == LADDER && map.getTile(c, r - 1) != LADDER)))) {
                    y = r << 17;
                    velocityY = 0;
                    onGround = true;
                    climbing = false;
                    return;
                }
            }
        }
    }

    // The cells the body covers.
    int firstColumn() {
        return (x - (HALF_WIDTH << 14)) >> 17;
    }

    int lastColumn() {
        // The minus one keeps a body ending on a cell border out of the next column. At x 20 with
        // half width 5 the body covers pixels 15 to 24, columns 1 to 3.
        return (x + (HALF_WIDTH << 14) - 1) >> 17;
    }

    int topRow() {
        return (y - (HEIGHT << 14)) >> 17;
    }

    boolean standsOn(MapData map, int code) {
        for (int c = firstColumn(); c <= lastColumn(); c++) {
            if (map.getTile(c, y >> 17) == code) return true;
        }
        return false;
    }

    /**
     * Cans in the cells the body covers are picked up once each; the exit ends the level.
     */
    void touchCells(MapData map, GameScreen scr) {
        for (int r = topRow(); r <= (y - 1) >> 17; r++) {
            for (int c = firstColumn(); c <= lastColumn(); c++) {
                int t = map.getTile(c, r);
                // A cell already in the effect list gives nothing more.
                if ((t == SODA || t == BEER) && scr.effects.contains(c, r) == 0) {
                    scr.effects.add(c, r);
                    if (t == SODA) cans++;
                    else scr.score += BEER_SCORE;
                    scr.audio.play(2);
                } else if (t == EXIT && reachedExit == 0) {
                    reachedExit = 1;
                    scr.audio.play(1);
                }
            }
        }
    }

    /**
     * Starts the dying countdown, once; the camera stays on the spot.
     */
    void die(GameScreen scr) {
        // Collisions can call this for a shot and for a contact in one frame; only the first call
        // counts.
        if (dying == 1) return;
        dying = 1;
        deathX = x;
        deathY = y;
        dyingTimer = DYING_FRAMES;
        velocityY = -DYING_LIFT;
        scr.audio.play(4);
    }

    /**
     * Frames: 0-2 walking right, 3-5 walking left, 6 climbing, 7 and 8 in the air right and left,
     * 9 dying.
     */
    void draw(Graphics g, int cameraX, int cameraY, int animFrame) {
        int f;
        if (dying == 1) f = 9;
        else if (climbing) f = 6;
        else if (!onGround) f = facing == 1 ? 7 : 8;
        else {
            f = facing == 1 ? 0 : 3;
            // animFrame must stay between 0 and 2, or the walk leaves its three frames.
            if (velocityX != 0) f += animFrame;
        }
        // Drawn at twice the map scale: one map pixel is two screen pixels.
        sheet.drawFrame(g, (x * 2 >> 14) - cameraX, (y * 2 >> 14) - cameraY, f);
    }
}
