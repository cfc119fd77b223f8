import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import static org.junit.Assert.fail;

/**
 * The emulator's default device, set up once with no window and an in-memory record store, and
 * the game on it the way the phone starts it.
 */
class Phone {
    /**
     * The emulator is set up once per JVM, and later phones reuse it.
     */
    static boolean booted;
    TheMidlet midlet;
    GameScreen game;

    /**
     * keepStore false starts from an empty record store, as on a first run.
     */
    Phone(boolean keepStore) {
        // The store is wiped before the MIDlet is made, so nothing from an earlier test is read.
        if (!keepStore) wipeStore();
        // The context is set on this thread before any MIDlet call needs it.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        midlet = new TheMidlet();
        game = midlet.game;
    }

    static void wipeStore() {
        boot();
        try {
            // Deleting a store that does not exist throws, and that is ignored.
            RecordStore.deleteRecordStore("dogcity002");
        } catch (Exception e) {
        }
    }

    /**
     * A record store as an earlier run leaves it, with Russian picked.
     */
    static SaveData savedStore() {
        wipeStore();
        SaveData saved = new SaveData();
        saved.language = 0;
        saved.save();
        return saved;
    }

    static synchronized void boot() {
        if (booted) return;
        booted = true;
        final DisplayComponent displayComponent = new NoUiDisplayComponent();
        final InputMethod inputMethod = new J2SEInputMethod();
        final FontManager fontManager = new J2SEFontManager();
        // The display needs the context when it is made, so the context hands it out through this
        // slot, which is filled afterwards.
        final DeviceDisplay[] deviceDisplay = new DeviceDisplay[1];
        EmulatorContext context = new EmulatorContext() {
            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay[0];
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return TheMidlet.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        deviceDisplay[0] = new J2SEDeviceDisplay((EmulatorContext) context);
        // The emulator's class loader makes the MIDlet's threads carry its context; here the
        // game's classes are loaded plainly, so its thread inherits the context instead.
        try {
            Field contexts = MIDletBridge.class.getDeclaredField("threadMIDletContexts");
            contexts.setAccessible(true);
            // This must come before any game thread starts, or that thread finds no context.
            contexts.set(null, new InheritableThreadLocal());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        List params = new ArrayList();
        // Record stores kept in memory last as long as the JVM, so only wipeStore keeps one test's
        // data from the next.
        params.add("--rms");
        params.add("memory");
        new Common(context).initParams(params, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    }

    /**
     * The phone starts the MIDlet: the game runs on its own thread from here on.
     */
    void start() {
        midlet.startApp();
    }

    /**
     * Waits for the first-run language list.
     */
    void awaitLanguageList() {
        // Waits up to ten seconds for audio to be set, the sign that the game thread has begun.
        for (int i = 0; i < 200 && game.audio == null; i++) sleep(50);
        awaitMenu(Localization.languageLabel, Localization.languageNames[0]);
    }

    void press(int key) {
        game.keyPressed(key);
        // 150 ms each way is three frames at 20 a second, so the game's thread sees both the press
        // and the release.
        sleep(150);
        release(key);
    }

    void release(int key) {
        game.keyReleased(key);
        sleep(150);
    }

    void press(int key, int times) {
        for (int i = 0; i < times; i++) press(key);
    }

    /**
     * Waits for a menu with this header and first row, its borders slid in.
     */
    void awaitMenu(String header, String firstRow) {
        // Waits up to thirty seconds. The extra 100 ms lets the menu settle before keys come.
        for (int i = 0; i < 600; i++) {
            if (game.screenState == 1 && game.slideOffset == 0 && game.menuItems != null
                    && same(header, game.headerText) && same(firstRow, game.menuItems[0])) {
                sleep(100);
                return;
            }
            sleep(50);
        }
        fail("no menu " + header + " / " + firstRow + "; showing " + game.headerText + " / "
                + (game.menuItems == null ? null : game.menuItems[0]));
    }

    void awaitMessage(String message) {
        // Waits up to a minute for state 6 with this text.
        for (int i = 0; i < 1200 && !(game.screenState == 6 && message.equals(game.messageText)); i++) sleep(50);
        if (game.screenState != 6 || !message.equals(game.messageText)) fail("no message " + message + "; state " + game.screenState);
    }

    /**
     * Takes the first-run language list (Russian) and answers the sound question no.
     */
    void toMainMenu() {
        start();
        awaitLanguageList();
        press(KEY_FIRE);
        declineSound();
    }

    /**
     * A later start: the saved language, then the sound question answered no.
     */
    void startSaved() {
        start();
        declineSound();
    }

    void declineSound() {
        awaitSoundQuestion();
        press(BACK);
        awaitMenu(null, Localization.newGameText);
    }

    /**
     * From the main menu: a new game at the highest unlocked level, which the list preselects, up
     * to that level's prompt.
     */
    void newGame(int level) {
        press(KEY_FIRE);
        awaitMenu(Localization.startLevelText, "1");
        press(KEY_FIRE);
        awaitMenu(Localization.levelLabel + " " + level, "");
    }

    void awaitSoundQuestion() {
        // The sound question is a menu with no header and an empty first row.
        awaitMenu(null, "");
    }

    /**
     * The screen as show() and playLevels leave it for level n, without the game's thread.
     */
    void loadLevel(int n) {
        game.width = game.getWidth();
        game.height = game.getHeight();
        // A fixed seed makes a level the same on every run.
        game.random = new Random(1);
        game.effects = new EffectList(16);
        game.audio = new SoundBase();
        game.updateFonts();
        game.levelIndex = n;
        // Four levels make a world, offset by two: levels 0 and 1 are world 0, 2 to 5 are world 1,
        // and 6 to 9 are world 2.
        game.worldIndex = (n + 2) / 4;
        game.initLevel(n);
    }

    /**
     * One frame of runLevel's updates, with this key mask.
     */
    void step(int keys) {
        // This is runLevel's order: the player, enemies and shots move first, then collisions and
        // effects run.
        game.player.update(game.levelData, game.tileMap, game, keys);
        for (int i = 0; i < 10; i++) game.enemies[i].update(game.levelData, game.player, game);
        for (int i = 0; i < 20; i++) game.projectiles[i].update(game.levelData);
        // 10 and 20 are the sizes of the enemy and shot arrays.
        Collisions.resolve(game.player, game.enemies, 10, game.projectiles, 20, game);
        game.effects.tick(game);
    }

    void step(int keys, int frames) {
        for (int i = 0; i < frames; i++) step(keys);
    }

    static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    static final int KEY_FIRE = javax.microedition.lcdui.Canvas.KEY_NUM5;
    // The pound key: back, like the right soft key, which the text screens' scrolling can read
    // first and clear.
    static final int BACK = javax.microedition.lcdui.Canvas.KEY_POUND;
}
