/*
 * Plays levels in two ways. The end-to-end tests put a Bot, a GameScreen that presses keys itself,
 * into the Phone before it starts and watch the game thread reach its messages. The frame tests
 * load a level with Phone.loadLevel and run Phone.step on the test thread with raw key masks: 4
 * left, 0x20 right, 2 up, 0x40 down, 0x100 throw. Positions are set directly and checked in map
 * pixels (shift by 14) or in cells (shift by 17).
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Levels played on the game's own thread, and the rules of play frame by frame.
 */
public class PlayTest {

    /**
     * Both phone.game and midlet.game are replaced before the start, so the midlet runs the Bot's
     * loop. A reckless bot walks into the first pit.
     */
    static Phone withBot(boolean keepStore, boolean reckless) {
        Phone phone = new Phone(keepStore);
        Bot bot = new Bot(phone.midlet);
        bot.reckless = reckless;
        phone.game = bot;
        phone.midlet.game = bot;
        return phone;
    }

    @Test
    public void aLevelIsPlayedToItsEnd() {
        Phone phone = withBot(false, false);
        GameScreen game = phone.game;
        phone.toMainMenu();
        phone.newGame(1);
        phone.press(Canvas.KEY_NUM5);
        phone.awaitMessage(Localization.levelCompleteMsg);
        // No try is lost (retries stays 2), and at least one enemy was killed on the way.
        assertEquals(2, game.retries);
        assertTrue("score " + game.score, game.score >= Collisions.ENEMY_SCORE);
        assertEquals(1, game.player.reachedExit);
    }

    @Test
    public void aLostTryRestartsTheLevelAndTheThirdEndsTheGame() {
        Phone phone = withBot(false, true);
        GameScreen game = phone.game;
        phone.toMainMenu();
        phone.newGame(1);
        // The reckless bot loses every try: retries counts down 2, 1, 0, each try starts again
        // with START_CANS cans, and the third loss shows game over.
        for (int tries = 2; tries >= 0; tries--) {
            phone.awaitMenu(Localization.levelLabel + " 1", "");
            assertEquals(tries, game.retries);
            assertEquals(Player2.START_CANS, game.player.cans);
            phone.press(Canvas.KEY_NUM5);
            phone.awaitMessage(tries > 0 ? Localization.lifeLostMsg : Localization.gameOverMsg);
            // the message waits for the fire key to be let go before the next try starts
            game.keyPressed(Canvas.KEY_NUM5);
            Phone.sleep(300);
            assertEquals(6, game.screenState);
            phone.release(Canvas.KEY_NUM5);
        }
        // A game over with score 0 still opens the name box. Calling commandAction with okCommand
        // submits "Zed", which the store then holds in row 0.
        for (int i = 0; i < 100 && game.textBox == null; i++) Phone.sleep(50);
        assertNotNull("a score of 0 ties the empty table", game.textBox);
        game.textBox.setString("Zed");
        game.commandAction(game.okCommand, game.textBox);
        phone.awaitMenu(Localization.highScoresText, "");
        assertEquals("Zed", new SaveData().names[0]);
    }

    @Test
    public void completingLevelsUnlocksTheNextAndTheTenthShowsTheWinner() {
        // With nine levels unlocked, newGame preselects level 9; finishing it saves level 10 as
        // unlocked.
        SaveData saved = Phone.savedStore();
        saved.setUnlocked(9);
        Phone phone = withBot(true, false);
        GameScreen game = phone.game;
        phone.startSaved();
        phone.newGame(9);
        phone.press(Canvas.KEY_NUM5);
        phone.awaitMessage(Localization.levelCompleteMsg);
        assertEquals(10, new SaveData().unlocked);
        phone.press(Canvas.KEY_NUM5);
        phone.awaitMenu(Localization.levelLabel + " 10", "");
        phone.press(Canvas.KEY_NUM5);
        // State 5 follows the tenth level; a fire press then leads to the name box for the
        // high-score table.
        for (int i = 0; i < 1200 && game.screenState != 5; i++) Phone.sleep(50);
        assertEquals(5, game.screenState);
        Phone.sleep(1200);
        phone.press(Canvas.KEY_NUM5);
        for (int i = 0; i < 100 && game.textBox == null; i++) Phone.sleep(50);
        game.textBox.setString("Ann");
        game.commandAction(game.okCommand, game.textBox);
        phone.awaitMenu(Localization.highScoresText, "");
        assertEquals("Ann", game.saveData.names[0]);
        assertTrue(game.saveData.scores[0] > 0);
    }

    @Test
    public void everyLevelLoadsWithItsPlayerAndEnemies() {
        Phone phone = new Phone(false);
        // Indexed by enemy kind, up to 10. Each level must have two or three enemies and the
        // player's feet on a solid cell. Across all levels, kinds 1, 2, 3 and 10 must appear.
        boolean[] kinds = new boolean[11];
        for (int n = 0; n < 10; n++) {
            phone.loadLevel(n);
            GameScreen game = phone.game;
            assertEquals(game.tileMap.width, game.levelData.width);
            assertEquals(game.tileMap.height, game.levelData.height);
            assertTrue(game.player.x > 0);
            assertEquals(Player2.SOLID, game.levelData.getTile(game.player.x >> 17, game.player.y >> 17));
            int count = 0;
            for (int i = 0; i < 10; i++) {
                if (game.enemies[i].active != 0) {
                    count++;
                    kinds[game.enemies[i].kind] = true;
                }
            }
            assertTrue("level " + n + " has " + count + " enemies", count >= 2 && count <= 3);
            // Only levels 4 and 7 start facing left (facing 0).
            assertEquals(n == 4 || n == 7 ? 0 : 1, game.player.facing);
        }
        assertTrue(kinds[1] && kinds[2] && kinds[3] && kinds[10]);
    }

    @Test
    public void wallsStopWalkingAndJumpsLand() {
        Phone phone = new Phone(false);
        phone.loadLevel(0);
        Player2 player = phone.game.player;
        // At 2 px a frame (32768 >> 14), 40 frames left reach the wall cell at column 0;
        // moveSideways puts the body's left side at 8, so x = 8 + 5 = 13.
        phone.step(4, 40);
        assertEquals(8 + Player2.HALF_WIDTH, player.x >> 14);
        // the two cells high wall at column 22
        player.x = 160 << 14;
        phone.step(0x20, 20);
        assertEquals(176 - Player2.HALF_WIDTH, player.x >> 14);
        // A jump starts at 5.5 px a frame up with 0.5 px of gravity each frame; 30 frames are
        // enough to land back on the floor at 96.
        phone.step(2);
        assertFalse(player.onGround);
        assertTrue(player.y < 96 << 14);
        phone.step(0, 30);
        assertTrue(player.onGround);
        assertEquals(96, player.y >> 14);
        // a jump to the side keeps going and lands on the wall's top
        player.x = 144 << 14;
        phone.step(0x22);
        phone.step(0, 25);
        assertEquals(80, player.y >> 14);
    }

    @Test
    public void laddersAreClimbedAndPlatformsStoodOnOrDroppedThrough() {
        Phone phone = new Phone(false);
        phone.loadLevel(0);
        Player2 player = phone.game.player;
        // Column 11's centre is on the ladder; climbing past its top sets the feet on the top
        // cell, at 64.
        player.x = (11 * 8 + 4) << 14;
        phone.step(2, 30);
        assertEquals(64, player.y >> 14);
        phone.step(0x20, 20);
        assertEquals(64, player.y >> 14);
        assertTrue(player.onGround);
        // Down on a platform moves the feet 1 px past its top, so the fall goes through it to the
        // floor at 96.
        phone.step(0x40);
        phone.step(0, 20);
        assertEquals(96, player.y >> 14);
        // from below, a rise passes the platform and the fall lands on it
        player.y = 70 << 14;
        player.velocityY = -Player2.JUMP_SPEED;
        phone.step(0, 30);
        assertEquals(64, player.y >> 14);
        // down the ladder from its top
        player.x = (11 * 8 + 4) << 14;
        // Standing on the ladder's top, down starts a climb, and a climber passes everything but
        // solid cells down to 96.
        phone.step(0x40, 30);
        assertEquals(96, player.y >> 14);
    }

    @Test
    public void aThrownCanKillsAnEnemyForScore() {
        Phone phone = new Phone(false);
        phone.loadLevel(0);
        GameScreen game = phone.game;
        game.clearEnemies();
        game.spawnEnemy(28 + 40, 96, 1);
        Sprite enemy = game.enemies[0];
        // The enemy stands still. The can leaves the hand at 4 px a frame and reaches it within 15
        // frames.
        enemy.velocityX = 0;
        phone.step(0x100);
        assertEquals(Player2.START_CANS - 1, game.player.cans);
        phone.step(0, 15);
        assertTrue(enemy.dying != 0);
        assertEquals(Collisions.ENEMY_SCORE, game.score);
        // The hit deactivates the can, so every slot is free again.
        for (int i = 0; i < 20; i++) assertEquals(0, game.projectiles[i].active);
        assertEquals(0, game.player.dying);
    }

    @Test
    public void cansArePickedUpOnceThroughTheEffectList() {
        Phone phone = new Phone(false);
        phone.loadLevel(0);
        GameScreen game = phone.game;
        Player2 player = game.player;
        // Cell (7, 11) holds a soda can. Walking into it adds one can and one effect, and the
        // tile's animation moves its cell to a higher value.
        int can = game.tileMap.getCell(7, 11);
        phone.step(0x20, 16);
        assertEquals(Player2.START_CANS + 1, player.cans);
        assertEquals(1, game.effects.count);
        assertTrue(game.tileMap.getCell(7, 11) > can);
        // After 14 more frames the effect has ended and both the tile and the collision cell are
        // cleared, so the can is never picked up twice.
        phone.step(0, 14);
        assertEquals(0, game.effects.count);
        assertEquals(0, game.tileMap.getCell(7, 11));
        assertEquals(0, game.levelData.getTile(7, 11));
        assertEquals(Player2.START_CANS + 1, player.cans);
        // the beer can on the platform gives score
        player.x = 16 * 8 << 14;
        player.y = 64 << 14;
        phone.step(0);
        assertEquals(Player2.BEER_SCORE, game.score);
        // The effect list already holds the beer cell, so staying on it adds no more score.
        phone.step(0, 5);
        assertEquals(Player2.BEER_SCORE, game.score);
        // the exit ends the level
        player.x = 61 * 8 << 14;
        player.y = 96 << 14;
        phone.step(0);
        assertEquals(1, player.reachedExit);
    }

    @Test
    public void anEnemyOrItsShotStartsTheDyingCountdown() {
        Phone phone = new Phone(false);
        phone.loadLevel(0);
        GameScreen game = phone.game;
        Player2 player = game.player;
        game.clearEnemies();
        // The shot is of type 1, hits the player, starts 30 px ahead and moves 4 px a frame left,
        // so it arrives within 10 frames.
        game.fireProjectile(player.x + (30 << 14), player.y - (8 << 14), -65536, 0, 1);
        for (int i = 0; i < 10 && player.dying == 0; i++) phone.step(0);
        assertEquals(1, player.dying);
        assertEquals(0, game.projectiles[0].active);
        assertEquals(Player2.DYING_FRAMES, player.dyingTimer);
        int x = player.deathX;
        // An enemy touching the dying player does not restart the death: deathX is kept and the
        // timer goes on down to 0.
        game.spawnEnemy(player.x >> 14, 96, 1);
        phone.step(0x20, 5);
        assertEquals(Player2.DYING_FRAMES - 5, player.dyingTimer);
        assertEquals(x, player.deathX);
        phone.step(0, Player2.DYING_FRAMES);
        assertEquals(0, player.dyingTimer);

        phone.loadLevel(0);
        player = game.player;
        game.clearEnemies();
        // The enemy is 8 px away, less than the half widths 6 + 5 = 11, so the boxes overlap on
        // the first frame.
        game.spawnEnemy((player.x >> 14) + 8, 96, 1);
        phone.step(0);
        assertEquals(1, player.dying);
    }

    @Test
    public void turretsShootAtThePlayerBesideThem() {
        Phone phone = new Phone(false);
        phone.loadLevel(0);
        GameScreen game = phone.game;
        Player2 player = game.player;
        game.clearEnemies();
        game.spawnEnemy((player.x >> 14) + 40, 96, 2);
        Sprite turret = game.enemies[0];
        // A timer of 0 makes the turret shoot on its next update, 4 px a frame toward the player
        // on the left.
        turret.timer = 0;
        turret.update(game.levelData, player, game);
        assertEquals(1, game.projectiles[0].active);
        assertEquals(-65536, game.projectiles[0].dx);
        // less than a map pixel to the left and level: no direction to shoot in
        turret.x = player.x + 8000;
        turret.y = player.y;
        turret.timer = 0;
        turret.update(game.levelData, player, game);
        assertEquals(0, game.projectiles[1].active);
    }

    @Test
    public void walkersTurnAtWallsAndPitEdges() {
        Phone phone = new Phone(false);
        phone.loadLevel(0);
        GameScreen game = phone.game;
        game.clearEnemies();
        game.player.x = 380 << 14;
        // The walker starts at column 36's centre; 500 updates let it go back and forth between
        // the pit and the wall.
        game.spawnEnemy(36 * 8 + 4, 96, 3);
        Sprite walker = game.enemies[0];
        int min = walker.x;
        int max = walker.x;
        for (int i = 0; i < 500; i++) {
            walker.update(game.levelData, game.player, game);
            min = Math.min(min, walker.x);
            max = Math.max(max, walker.x);
        }
        // between the pit (columns 28 to 30) and the wall at column 63
        assertTrue("min " + (min >> 14), min >> 14 >= 30 * 8 && min >> 14 < 33 * 8);
        assertTrue("max " + (max >> 14), max >> 14 <= 63 * 8 && max >> 14 > 61 * 8);
        // The walker is still moving at the end, so it turns rather than stops.
        assertTrue(walker.velocityX != 0);
    }
}
