/**
 * Once a frame, after everything moved: thrown cans against enemies, enemies and their shots
 * against the player. Boxes stand on the feet (bottom centre), in map pixels.
 */
class Collisions {
    static final int ENEMY_HALF_WIDTH = 6;
    static final int ENEMY_HEIGHT = 16;
    // A can or a shot is a small square around its position.
    static final int SHOT_HALF = 2;
    static final int ENEMY_SCORE = 100;

    static void resolve(Player2 player, Sprite[] enemies, int enemyCount, Bullet[] projectiles,
            int projectileCount, GameScreen scr) {
        int px = player.x >> 14;
        int py = player.y >> 14;
        for (int i = 0; i < projectileCount; i++) {
            Bullet b = projectiles[i];
            if (b.active == 0) continue;
            int bx = b.x >> 14;
            // The shot's box is a square around its position, so its feet sit SHOT_HALF below it:
            // a shot at y 50 covers 48 to 52.
            int by = (b.y >> 14) + SHOT_HALF;
            // Type 0 is the player's thrown can and hits only enemies; every other type hits only
            // the player.
            if (b.type == 0) {
                for (int j = 0; j < enemyCount; j++) {
                    Sprite e = enemies[j];
                    // Dying enemies are skipped, so a falling enemy takes no second can and gives
                    // no second score.
                    if (e.active != 0 && e.dying == 0 && touches(bx, by, SHOT_HALF, SHOT_HALF * 2,
                            e.x >> 14, e.y >> 14, ENEMY_HALF_WIDTH, ENEMY_HEIGHT)) {
                        b.active = 0;
                        e.dying = 1;
                        e.velocityY = -Player2.DYING_LIFT;
                        scr.score += ENEMY_SCORE;
                        scr.audio.play(5);
                        // The can is spent here, so one can takes one enemy at most.
                        break;
                    }
                }
            } else if (player.dying == 0 && touches(bx, by, SHOT_HALF, SHOT_HALF * 2, px, py,
                    Player2.HALF_WIDTH, Player2.HEIGHT)) {
                b.active = 0;
                player.die(scr);
            }
        }
        for (int j = 0; j < enemyCount; j++) {
            Sprite e = enemies[j];
            if (e.active != 0 && e.dying == 0 && player.dying == 0 && touches(e.x >> 14,
                    e.y >> 14, ENEMY_HALF_WIDTH, ENEMY_HEIGHT, px, py, Player2.HALF_WIDTH, Player2.HEIGHT)) {
                player.die(scr);
            }
        }
    }

    static boolean touches(int x1, int y1, int halfWidth1, int height1, int x2, int y2,
            int halfWidth2, int height2) {
        // Strict comparisons mean boxes that only share an edge do not touch. An enemy at x 100
        // spans 94 to 106; a player at 111 starts at 106, so there is no hit.
        return x1 - halfWidth1 < x2 + halfWidth2 && x2 - halfWidth2 < x1 + halfWidth1
                && y1 - height1 < y2 && y2 - height2 < y1;
    }
}
