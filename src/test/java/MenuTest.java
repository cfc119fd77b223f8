/*
 * Tests the menus on the game's own thread through Phone. Each test builds a Phone, either wiping
 * the in-memory record store or keeping it, and starts the midlet. It then presses keys with timed
 * gaps and waits in awaitMenu until the screen state and the texts match before it asserts on
 * GameScreen fields. Choices the menus persist are checked by reading a fresh SaveData from the
 * store. Because the game polls keys on its own thread, every press is held for 150 ms and then
 * released.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The menu jobs, played on the game's own thread with the phone's keys.
 */
public class MenuTest {

    @Test
    public void startTypesSplashThenLanguagesSoundQuestionAndMainMenu() {
        Phone phone = new Phone(false);
        GameScreen game = phone.game;
        phone.start();
        int typed = 0;
        // Waits at most 200 times 10 ms for the menu state 1, recording the highest fadeStep seen
        // while the intro's phase 1 runs; at least 8 steps must have shown.
        for (int i = 0; i < 200 && game.screenState != 1; i++) {
            if (game.screenState == 3 && game.introPhase == 1) typed = Math.max(typed, game.fadeStep);
            Phone.sleep(10);
        }
        assertEquals("Presents...", game.presentsText);
        assertTrue("typed " + typed, typed >= 8);
        phone.awaitLanguageList();
        // The first-run language list has five rows; later tests pick the languages at indexes 2
        // and 4.
        assertEquals(5, game.menuCount);
        assertFalse("no way back from the first language list", game.showRightLabel);
        phone.press(Canvas.KEY_NUM5);
        phone.awaitSoundQuestion();
        assertEquals(Localization.yesText, game.leftLabel);
        assertEquals(Localization.noText, game.rightLabel);
        // BACK answers the sound question no, so the audio stays off.
        phone.press(Phone.BACK);
        phone.awaitMenu(null, Localization.newGameText);
        assertFalse(game.audio.enabled);
        assertEquals(4, game.menuCount);
        assertEquals(Localization.highScoresText, game.menuItems[1]);
        assertEquals(Localization.optionsText, game.menuItems[2]);
        assertEquals(Localization.helpText, game.menuItems[3]);
        assertEquals(Localization.quitText, game.rightLabel);
    }

    @Test
    public void languageIsPickedKeptAndUsedAtTheNextStart() throws Exception {
        Phone phone = new Phone(false);
        phone.start();
        phone.awaitLanguageList();
        // Two steps down and fire pick the language at index 2; a fresh SaveData reads it back
        // from the store at once, so the choice is saved immediately.
        phone.press(Canvas.KEY_NUM8, 2);
        phone.press(Canvas.KEY_NUM5);
        phone.awaitSoundQuestion();
        assertEquals("Audio an?", Localization.soundPrompt);
        assertEquals(2, new SaveData().language);
        phone.press(Phone.BACK);
        phone.awaitMenu(null, "Neues Spiel");
        // Options > Language: Svenska
        phone.press(Canvas.KEY_NUM8, 2);
        phone.press(Canvas.KEY_NUM5);
        phone.awaitMenu("Optionen", "Sprache");
        phone.press(Canvas.KEY_NUM5);
        phone.awaitMenu("Sprache", Localization.languageNames[0]);
        // Two steps down from row 0 reach index 4, which is saved as soon as fire is pressed.
        phone.press(Canvas.KEY_NUM8, 2);
        phone.press(Canvas.KEY_NUM5);
        phone.awaitMenu(Localization.optionsText, "Språk");
        assertEquals(4, new SaveData().language);

        // Keeping the store, the next start skips the language list and asks the sound question in
        // the saved language.
        Phone next = new Phone(true);
        next.start();
        next.awaitSoundQuestion();
        assertEquals("Vill du spela med ljud?", Localization.soundPrompt);
        next.press(Phone.BACK);
        next.awaitMenu(null, "Nytt spel");
        // only the Russian texts use Russian letters
        Field[] fields = Localization.class.getDeclaredFields();
        // Language 0 is skipped, since only it may use those letters. Every static String field of
        // Localization is read by reflection, and (?s) lets the dot match line breaks, so
        // multi-line texts are searched whole.
        for (int lang = 1; lang < 5; lang++) {
            Localization.loadLanguage(lang);
            String texts = "";
            for (int i = 0; i < fields.length; i++)
                if (fields[i].getType() == String.class) texts += fields[i].get(null) + "|";
            assertFalse(texts, texts.matches("(?s).*\\p{IsCyrillic}.*"));
        }
    }

    @Test
    public void soundQuestionAndOptionsSwitchTheSound() {
        Phone phone = new Phone(false);
        GameScreen game = phone.game;
        phone.start();
        phone.awaitLanguageList();
        phone.press(Canvas.KEY_NUM5);
        phone.awaitSoundQuestion();
        phone.press(Canvas.KEY_NUM5);
        phone.awaitMenu(null, Localization.newGameText);
        assertTrue(game.audio.enabled);
        // Options is two rows down; its second row (index 1) switches the sound and shows the new
        // state.
        phone.press(Canvas.KEY_NUM8, 2);
        phone.press(Canvas.KEY_NUM5);
        phone.awaitMenu(Localization.optionsText, Localization.languageLabel);
        assertEquals(Localization.soundOnText, game.menuItems[1]);
        phone.press(Canvas.KEY_NUM8);
        phone.press(Canvas.KEY_NUM5);
        phone.awaitMenu(Localization.optionsText, Localization.languageLabel);
        assertFalse(game.audio.enabled);
        assertEquals(Localization.soundOffText, game.menuItems[1]);
        // The cursor stays on the sound row, so a second fire switches the sound back on.
        phone.press(Canvas.KEY_NUM5);
        phone.awaitMenu(Localization.optionsText, Localization.languageLabel);
        assertTrue(game.audio.enabled);
        assertEquals(Localization.soundOnText, game.menuItems[1]);
    }

    @Test
    public void helpScrollsTheControlsAndGoesBack() {
        Phone phone = new Phone(false);
        GameScreen game = phone.game;
        phone.toMainMenu();
        // Up from the first row wraps around to the last row, Help.
        phone.press(Canvas.KEY_NUM2);
        phone.press(Canvas.KEY_NUM5);
        phone.awaitMenu(Localization.helpText, "");
        assertTrue(Localization.controlsText.startsWith(game.lineTexts[0]));
        assertTrue(game.lines > game.visibleLines);
        assertEquals(0, game.lineTop);
        // The key is held for 300 ms rather than pressed, so the scrolling runs over several
        // frames before the release.
        game.keyPressed(Canvas.KEY_NUM8);
        Phone.sleep(300);
        phone.release(Canvas.KEY_NUM8);
        assertTrue(game.lineTop > 0);
        phone.press(Phone.BACK);
        phone.awaitMenu(null, Localization.newGameText);
        // on a screen narrower than the first word, that word stands alone on the first line
        String text = Localization.controlsText;
        // The first word is kept whole on the first line rather than split.
        game.layoutText(2, 0, 12, 100, text, true);
        assertEquals(text.substring(0, text.indexOf(' ')), game.lineTexts[0]);
    }

    @Test
    public void highScoresShowTheRecordStoreTable() {
        // The table is kept in descending order, so 500 comes first and unused rows read "---".
        SaveData saved = Phone.savedStore();
        saved.addScore(300, "Bob");
        saved.addScore(500, "Ann");
        Phone phone = new Phone(true);
        phone.startSaved();
        phone.press(Canvas.KEY_NUM8);
        phone.press(Canvas.KEY_NUM5);
        phone.awaitMenu(Localization.highScoresText, "");
        assertEquals(1, phone.game.highScoreMode);
        assertEquals("Ann", phone.game.saveData.names[0]);
        assertEquals(500, phone.game.saveData.scores[0]);
        assertEquals("Bob", phone.game.saveData.names[1]);
        assertEquals("---", phone.game.saveData.names[2]);
    }

    @Test
    public void newGameOffersUnlockedLevelsAndShowsTheLevelPrompt() {
        SaveData saved = Phone.savedStore();
        // With three levels unlocked the start list has three rows and preselects the last one; up
        // then fire picks level 2, whose prompt shows the first area name and level name index 1.
        saved.setUnlocked(3);
        Phone phone = new Phone(true);
        GameScreen game = phone.game;
        phone.startSaved();
        phone.press(Canvas.KEY_NUM5);
        phone.awaitMenu(Localization.startLevelText, "1");
        assertEquals(3, game.menuCount);
        assertEquals(2, game.cursorIndex);
        phone.press(Canvas.KEY_NUM2);
        phone.press(Canvas.KEY_NUM5);
        phone.awaitMenu(Localization.levelLabel + " 2", "");
        assertEquals(Localization.areaNames[0], game.lineTexts[0]);
        assertEquals(Localization.levelNames[1], game.lineTexts[1]);
        assertEquals(Localization.playText, game.leftLabel);
        assertEquals(Localization.quitText, game.rightLabel);
        phone.press(Phone.BACK);
        phone.awaitMenu(null, Localization.newGameText);
    }

    @Test
    public void pauseResumesOrQuitsToTheMainMenu() {
        Phone phone = new Phone(false);
        GameScreen game = phone.game;
        phone.toMainMenu();
        phone.newGame(1);
        // Fire on the level prompt starts play; after 600 ms the state is 2. Pound pauses, BACK
        // resumes, and fire on the pause menu quits to the main menu.
        phone.press(Canvas.KEY_NUM5);
        Phone.sleep(600);
        assertEquals(2, game.screenState);
        phone.press(Canvas.KEY_POUND);
        phone.awaitMenu(Localization.pauseText, "");
        phone.press(Phone.BACK);
        Phone.sleep(600);
        assertEquals(2, game.screenState);
        // the phone hides the game
        phone.midlet.pauseApp();
        phone.awaitMenu(Localization.pauseText, "");
        phone.press(Canvas.KEY_NUM5);
        phone.awaitMenu(null, Localization.newGameText);
    }

    @Test
    public void backOnTheMainMenuEndsTheMidlet() {
        Phone phone = new Phone(false);
        phone.toMainMenu();
        Thread thread = phone.game.gameThread;
        // the right soft key
        phone.press(-7);
        for (int i = 0; i < 100 && thread.isAlive(); i++) Phone.sleep(50);
        assertFalse(thread.isAlive());
        assertNull(phone.midlet.game);
    }
}
