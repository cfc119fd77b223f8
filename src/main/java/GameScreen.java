/*
 * Runs the whole game session on its own thread: an intro, language and sound prompts, then a main
 * menu loop that starts levels and shows high scores, options and help. What is drawn depends on
 * screenState, which drawState reads each time renderFrame draws a frame. Blocking loops such as
 * selectMenuItem, runLevel and showMessage set that state, call renderFrame repeatedly and read
 * keys between frames. Menus share one set of fields that resetMenu and addMenuItem fill and
 * selectMenuItem consumes. Levels are built from per-level map, collision and object-list
 * resources, with fixed pools of ten enemies and twenty projectiles reused by slot.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing is done on the game thread through getGraphics and flushGraphics in renderFrame, not in
 * a paint callback, so every screen change happens inside one of the blocking loops below.
 */
class GameScreen extends GameCanvasBase implements Runnable {
    /**
     * Pixel position of the view's top-left corner in tileMap, set from the player and clamped
     * each frame in runLevel.
     */
    int cameraX;
    int cameraY;
    /**
     * Values used here: 1 menu, 2 game, 3 intro, 4 loading, 5 winner, 6 message; 0 and -1 hit the
     * default case and draw nothing.
     */
    int screenState;
    int blinkTimer;
    int levelIndex;
    int worldIndex;
    SpriteSheet charSheet;
    /**
     * Counts 0 to 7 in runLevel; projectiles get half of it and animFrame is derived from it.
     */
    int frameCounter;
    int animFrame;
    Image burkIcon;
    Image headIcon;
    /**
     * Extra lives; the game ends when the player dies with this at 0.
     */
    int retries;
    int score;
    /**
     * Collision map, also used in runLevel to detect falling below the level.
     */
    MapData levelData;
    TileMap tileMap;
    int borderColor;
    TileMap bgMap;
    Player2 player;
    Sprite[] enemies;
    Bullet[] projectiles;
    EffectList effects;
    /**
     * scoreText and scoreWidth cache the score string and its width, rebuilt only when score
     * differs from lastScore.
     */
    String scoreText;
    int lastScore;
    int scoreWidth;
    SaveData saveData;
    SoundBase audio;
    Thread gameThread;
    /**
     * Set when the canvas is hidden; makes runLevel open the pause menu and makes selectMenuItem
     * drop keys held across the interruption.
     */
    boolean resumeFlag = false;

    /**
     * Indexed by worldIndex, like worldColors and worldAnimatedTiles.
     */
    static final String[] worldNames = { "/city", "/sewer", "/docks" };

    /**
     * Set to 1 when a start position is loaded; runLevel then calls tileMap.onScroll once with the
     * new camera and resets it to 0.
     */
    int needsScroll;
    Image spriteImage;
    static final int[] worldColors = { 2359466, 0, 14371072 };
    static final int[] worldAnimatedTiles = { 16, 30, 28 };
    /**
     * mapFiles, collisionFiles and levelListFiles are indexed by level and must stay in the same
     * order and hold ten entries each, matching MAX_LEVELS in playLevels.
     */
    static final String[] mapFiles = { "/city/1.map", "/city/2.map", "/sewer/1.map",
            "/sewer/2.map", "/sewer/3.map", "/sewer/4.map", "/docks/1.map", "/docks/2.map",
            "/docks/3.map", "/docks/4.map" };
    static final String[] collisionFiles = { "/city/1c.map", "/city/2c.map", "/sewer/1c.map",
            "/sewer/2c.map", "/sewer/3c.map", "/sewer/4c.map", "/docks/1c.map", "/docks/2c.map",
            "/docks/3c.map", "/docks/4c.map" };
    static final String[] levelListFiles = { "/city/1c.map.list", "/city/2c.map.list",
            "/sewer/1c.map.list", "/sewer/2c.map.list", "/sewer/3c.map.list",
            "/sewer/4c.map.list", "/docks/1c.map.list", "/docks/2c.map.list", "/docks/3c.map.list",
            "/docks/4c.map.list" };

    /**
     * Object list format: a 16-bit little-endian count, then for each object three 16-bit
     * little-endian values: type, x and y. For example, bytes 3 and 1 give 3 + 1 * 256 = 259.
     * Coordinates are shifted left 14 bits into the fixed-point units actors use.
     */
    public void loadLevelFile(String s) {
        // Frees every enemy slot first, so objects from the previous level do not remain.
        clearEnemies();
        try {
            InputStream in = getClass().getResourceAsStream(s);
            int count = in.read() + in.read() * 256;
            for (int n = 0; n < count; n++) {
                int type = in.read() + in.read() * 256;
                int x = in.read() + in.read() * 256;
                int y = in.read() + in.read() * 256;
                // object type 6 marks the player's start position
                if (type == 6) {
                    player.x = x << 14;
                    player.y = y << 14;
                    needsScroll = 1;
                } else {
                    spawnEnemy(x, y, type);
                }
            }

            // An IOException skips the close and keeps the objects spawned before it.
            in.close();
        } catch (IOException e) {
        }
    }

    public void clearEnemies() {
        for (int i = 0; i < 10; i++)
            enemies[i].active = 0;

    }

    /**
     * Uses the first free slot among the ten; when all are active the object is not spawned.
     */
    public void spawnEnemy(int x, int y, int type) {
        for (int n = 0; n < 10; n++) {
            if (enemies[n].active != 0)
                continue;
            enemies[n].spawn(x << 14, y << 14, type);
            break;
        }

    }

    /**
     * Takes the first of twenty free slots, otherwise drops the shot. Unlike spawnEnemy, x and y
     * are passed on unshifted, so callers give fixed-point values.
     */
    public void fireProjectile(int x, int y, int vx, int vy, int type) {
        for (int n = 0; n < 20; n++) {
            if (projectiles[n].active != 0)
                continue;
            projectiles[n].launch(x, y, vx, vy, type);
            break;
        }

    }

    public void initLevel(int level) {
        // Frees the previous level and title images before allocating the new ones, keeping peak
        // memory down.
        unloadLevel();
        charSheet = new SpriteSheet("/characters_res.png", "/characters_res.off");
        burkIcon = loadImage("/burk.png");
        headIcon = loadImage("/head.png");
        cameraX = 0;
        cameraY = 0;
        frameCounter = 0;
        animFrame = 0;
        player = new Player2(charSheet);
        // Levels 4 and 7 (zero-based) keep the facing that Player2 starts with; every other level
        // sets it to 1.
        if (level != 4 && level != 7) {
            player.facing = 1;
        }
        // All pool objects are created here once per level and only switched on and off
        // afterwards.
        enemies = new Sprite[10];
        for (int j = 0; j < 10; j++)
            enemies[j] = new Sprite(charSheet);

        projectiles = new Bullet[20];
        for (int k = 0; k < 20; k++)
            projectiles[k] = new Bullet(charSheet);

        // The world's tileset, fill colour and animated tile count come from the arrays indexed by
        // worldIndex, so worldIndex must be set before this call.
        tileMap = new TileMap(worldNames[worldIndex] + "/tileset.png", 16, 16,
                worldColors[worldIndex], mapFiles[level], width, height);
        tileMap.initAnimation(8, worldAnimatedTiles[worldIndex]);
        // The background map uses the world's own bg resources; only world 1 animates it.
        bgMap = new TileMap(worldNames[worldIndex] + "/bg.png", 16, 16, worldColors[worldIndex],
                worldNames[worldIndex] + "/bg.map", width, height);
        if (worldIndex == 1)
            bgMap.initAnimation(4, 4);
        borderColor = worldColors[worldIndex];
        levelData = new MapData(collisionFiles[level]);
        // Must come after the enemy pool and player exist, since it writes the player's start
        // position and spawns into the pool.
        loadLevelFile(levelListFiles[level]);
        // Switches drawing to the game only once every resource it needs is loaded.
        screenState = 2;
    }

    /**
     * Also drops the title and logo images, so loadTitle has to run again before the menu can show
     * them.
     */
    public void unloadLevel() {
        screenState = 0;
        charSheet = null;
        titleImage = null;
        logoImage = null;
        spriteImage = null;
        burkIcon = null;
        headIcon = null;
        player = null;
        enemies = null;
        projectiles = null;
        tileMap = null;
        bgMap = null;
        levelData = null;
        System.gc();
    }

    public void loadTitle() {
        // Skips reloading when the title screen is already active.
        if (screenState != 1) {
            unloadLevel();
            titleImage = loadImage("/title.png");
            borderImage = loadImage("/border.png");
            logoImage = loadImage("/logo.png");
            // borderHeight and arrowWidth drive the menu layout, so the images must be loaded
            // before any menu is measured.
            borderHeight = borderImage.getHeight();
            leftArrows = new Image[2];
            leftArrows[0] = loadImage("/arrows/l1.png");
            leftArrows[1] = loadImage("/arrows/l2.png");
            rightArrows = new Image[2];
            rightArrows[0] = loadImage("/arrows/r1.png");
            rightArrows[1] = loadImage("/arrows/r2.png");
            arrowWidth = leftArrows[0].getWidth();
            blinkTimer = 0;
            screenState = 1;
        }
    }

    /**
     * Frees the level and reuses titleImage for the winner picture that drawCenteredBackground
     * draws in state 5.
     */
    public void showWinner() {
        unloadLevel();
        titleImage = loadImage("/winner.png");
        screenState = 5;
    }

    void drawGame(Graphics g) {
        // Background height minus screen height; a negative value means the background is shorter
        // than the screen and the strip above it is filled with borderColor.
        int yOff = -height + bgMap.tileHeight * bgMap.height;
        int mw = bgMap.tileWidth * bgMap.width;
        // The background scrolls at half the camera's speed and wraps every mw pixels. For
        // example, with mw 320, width 176 and cameraX 560, xOff is 280; 280 + 176 = 456 > 320, so
        // a second copy is drawn at -40 to fill the right side.
        int xOff = cameraX / 2 % mw;
        if (yOff < 0) {
            g.setColor(borderColor);
            g.fillRect(0, 0, width, -yOff);
        }
        bgMap.paint(g, xOff, yOff);
        if (xOff + width > mw) {
            bgMap.paint(g, xOff - mw, yOff);
        }
        tileMap.paint(g, cameraX, cameraY);
        // Enemies are drawn before the player and projectiles after, so shots appear on top.
        for (int i = 0; i < 10; i++) {
            if (enemies[i].active != 0) {
                enemies[i].draw(g, this, cameraX, cameraY, animFrame);
            }
        }

        player.draw(g, cameraX, cameraY, animFrame);
        for (int i = 0; i < 20; i++) {
            // Every slot is passed to render, not just active ones, and uses half the frame
            // counter for its animation.
            projectiles[i].render(g, cameraX, cameraY, frameCounter / 2);
        }

        // Resets the clip the map and sprite painting may have narrowed before drawing the HUD.
        g.setClip(0, 0, width, height);
        // lives
        int x = 2;
        for (int i = 0; i < retries; i++) {
            g.drawImage(headIcon, x, 2, 0);
            x += headIcon.getWidth() + 2;
        }

        // Collected cans are drawn as a second row just below the head icons.
        x = 2;
        for (int i = 0; i < player.cans; i++) {
            g.drawImage(burkIcon, x, 4 + headIcon.getHeight(), 0);
            x += burkIcon.getWidth() + 2;
        }
        // score
        g.setColor(-86);
        g.setFont(smallFont);
        // lastScore starts at -1 from show, so the first frame always builds the text.
        if (lastScore != score) {
            lastScore = score;
            scoreText = "" + lastScore;
            scoreWidth = smallFont.stringWidth(scoreText) + 2;
        }
        g.drawString(scoreText, width - scoreWidth, 0, Graphics.TOP | Graphics.LEFT);
    }

    void drawState(Graphics g) {
        switch (screenState) {
        case 1:
            drawMenu(g);
            break;

        case 2:
            drawGame(g);
            break;

        case 3:
            drawIntro(g);
            break;

        case 5:
            // Winner picture, then a message at the top and two lines stacked above the bottom
            // edge.
            drawCenteredBackground(g, -13681839);
            g.setFont(font);
            drawText(g, 0, 3, Localization.congratsMsg, -86, CENTERED | SHADOW);
            drawText(g, 0, height - font.getHeight()
                    * 2 - 4, Localization.newBossPrefix, -1, CENTERED | SHADOW);
            drawText(g, 0, height - font.getHeight()
                    * 1 - 4, Localization.bossOfCityText, -1, CENTERED | SHADOW);
            break;

        case 6:
            blinkTimer++;
            int color;
            // blinkTimer advances once per drawn frame, so the message colour swaps every four
            // frames.
            if (blinkTimer % 8 >= 4)
                color = -13076476;
            else
                color = -5255086;
            g.setFont(font);
            drawText(g, 0, (height - font.getHeight()) / 2, messageText, color,
                    CENTERED | SHADOW);
            break;

        case 4:
            // The loading text goes over the title picture when one is loaded, otherwise over the
            // last game scene.
            if (titleImage != null)
                drawCenteredBackground(g, -13747632);
            else
                drawGame(g);
            g.setFont(font);
            drawText(g, 2, height - fontHeight - 5, Localization.loadingText, -86,
                    SHADOW);
            break;

        default:
            break;
        }
    }

    Image splashImage;
    String presentsText;
    int fadeStep;
    int introPhase;
    Image titleImage;
    Image borderImage;
    Image logoImage;
    int borderHeight;
    Image leftArrows[];
    Image rightArrows[];
    int arrowWidth;
    String headerText;
    String menuItems[];
    int menuActions[];
    boolean showLeftLabel;
    String leftLabel;
    boolean showRightLabel;
    String rightLabel;
    int menuCount;
    int headerStyle;
    int highScoreMode;
    int infoVisible;
    int menuLayout;
    boolean menuActive;
    int arrowTimer;
    int menuTop;
    int cursorIndex;
    int visibleRows;
    int scrollOffset;
    int slideOffset;
    int pressTimer;
    int pressedLabel;
    int slideIn;
    int pickMode;
    boolean dirty;

    public GameScreen(TheMidlet midlet) {
        super(midlet);
        presentsText = "Presents...";
    }

    /**
     * Called when the canvas leaves the screen; the flag is handled by the running loop when
     * control comes back.
     */
    protected void hideNotify() {
        resumeFlag = true;
        clearKeys();
    }

    void show() {
        // gameThread guards against starting a second game thread when the screen is shown again.
        if (gameThread == null) {
            super.show();
            effects = new EffectList(16);
            // Forces drawGame to rebuild the score text on its first frame.
            lastScore = -1;
            saveKeys();
            saveData = new SaveData();
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    public void run() {
        // Fonts and language 0 are set up before the intro so the prompts that follow have sizes
        // and strings.
        updateFonts();
        Localization.loadLanguage(0);
        playIntro();
        audio = SoundBase.create();
        audio.loadLevel(0);
        audio.setVolume(99);
        // Music stays off until runSoundPrompt or the options menu turns it on.
        audio.enabled = false;
        loadTitle();
        // A language of -1 means none was saved yet, so the language list is shown first with
        // no way back.
        if (saveData.language == -1) {
            runLanguageMenu(true);
        } else {
            Localization.loadLanguage(saveData.language);
        }
        runSoundPrompt();
        // Each pass rebuilds the main menu because the submenus reuse the same menu fields.
        do {
            resetMenu(null);
            addMenuItem(Localization.newGameText, 0);
            addMenuItem(Localization.highScoresText, 1);
            addMenuItem(Localization.optionsText, 2);
            addMenuItem(Localization.helpText, 3);
            rightLabel = Localization.quitText;
            switch (selectMenuItem(0)) {
            // -1 comes from the right label, which here reads quit.
            case -1:
                audio.stop();
                sleep(500);
                midlet.quit();
                return;

            case 0:
                int result = playLevels();
                // Draws one loading frame over the finished game before loadTitle frees the level.
                screenState = 4;
                renderFrame();
                loadTitle();
                // A game abandoned from a prompt or the pause menu returns -1 and skips the
                // high-score entry.
                if (result != -1) {
                    if (saveData.isHighScore(score)) {
                        String name = prompt(Localization.enterNameMsg, "", 10);
                        saveData.addScore(score, name);
                    }
                    showHighScores();
                }
                break;

            case 1:
                showHighScores();
                break;

            case 2:
                runOptionsMenu();
                break;

            case 3:
                showPrompt(Localization.helpText, Localization.controlsText + "\n\n\u00a9 Example Studio 2005");
                break;
            }
        } while (true);
    }

    /**
     * Screen size is read again every frame, so the layout follows any change in canvas size.
     */
    void renderFrame() {
        width = getWidth();
        height = getHeight();
        drawState(getGraphics());
        flushGraphics();
        waitFrame();
    }

    void drawCenteredBackground(Graphics g, int bgColor) {
        // x may be negative and crops the image evenly; y is clamped to 0 so a picture taller than
        // the screen keeps its top visible.
        int x = (width - titleImage.getWidth()) / 2;
        int y = (height - titleImage.getHeight()) / 2;
        // The background colour is filled only when the image leaves a margin on some side.
        if (x > 0 || y > 0) {
            g.setColor(bgColor);
            g.fillRect(0, 0, width, height);
        }
        if (y < 0) {
            y = 0;
        }
        g.drawImage(titleImage, x, y, 0);
    }

    void drawMenu(Graphics g) {
        // Centres the footer labels vertically within the bottom border.
        int footerY = height - borderHeight + (borderHeight - fontHeight) / 2;
        if (slideOffset != 0) {
            dirty = true;
        }
        if (titleImage != null)
            drawCenteredBackground(g, -13747632);
        else if (dirty) {
            drawGame(g);
            g.setClip(0, 0, width, height);
        }
        g.setFont(font);
        if (borderImage != null) {
            // The two borders are pushed slideOffset pixels past the top and bottom edges while
            // sliding.
            g.drawImage(borderImage, 0, -slideOffset, 0);
            g.drawImage(borderImage, 0, (height - borderHeight) + slideOffset, 0);
        }
        if (headerStyle == 0) {
            if (headerText != null)
                drawText(g, 0, (borderHeight - fontHeight) / 2 - slideOffset, headerText, -86,
                        CENTERED | SHADOW);
            else if (logoImage != null) {
                int hy = (borderHeight - logoImage.getHeight()) / 2 - slideOffset;
                g.drawImage(logoImage, (width - logoImage.getWidth()) / 2, hy, 0);
            }
        }
        if (highScoreMode != 0) {
            drawHighScores(g);
        }
        if (infoVisible != 0) {
            drawTextLines(g, -86);
        }
        g.setFont(font);
        // Rows shift sideways by six times slideOffset, alternating direction; with slideOffset 4
        // they sit at -24, +24, -24 and so on.
        int xOff = -slideOffset * 6;
        int rowY = menuTop;
        for (int i = 0; i < visibleRows; i++) {
            int fg = -86;
            // Arrows mark the cursor row only when the menu is interactive, not showing scores and
            // fully slid in.
            if (menuActive && highScoreMode == 0 && cursorIndex == i + scrollOffset && slideOffset == 0) {
                // draw arrows
                int frame;
                // arrowTimer runs 0 to 5, so frame 1 shows for three frames and frame 0 for three.
                if (arrowTimer < 3) {
                    frame = 1;
                } else {
                    frame = 0;
                }
                int arrowY = rowY + (fontHeight - leftArrows[0].getHeight()) / 2;
                g.drawImage(rightArrows[frame], 1, arrowY, 0);
                g.drawImage(leftArrows[frame], width - leftArrows[0].getWidth() - 1, arrowY, 0);
            }
            drawText(g, xOff, rowY, menuItems[i + scrollOffset], fg, CENTERED | SHADOW);
            xOff = -xOff;
            rowY += fontHeight;
        }
        if (showLeftLabel) {
            int fg;
            // A label picked within the last pressTimer frames is drawn in a second colour as
            // feedback.
            if (pressTimer > 0 && pressedLabel == 1) {
                fg = -7829402;
            } else
                fg = -86;
            drawText(g, 4, footerY + slideOffset, leftLabel, fg, SHADOW);
        }
        if (showRightLabel) {
            int fg;
            if (pressTimer > 0 && pressedLabel == 2) {
                fg = -7829402;
            } else
                fg = -86;
            drawText(g, 4, footerY + slideOffset, rightLabel, fg, FROM_RIGHT | SHADOW);
        }
    }

    /**
     * Runs a menu until a choice and returns the chosen item's action for the left label or -1 for
     * the right label. The cursor starts on the last item whose action equals selectedAction, or
     * on item 0. screenState is set to 1 for the menu and restored before returning.
     */
    int selectMenuItem(int selectedAction) {
        boolean released = false;
        int resultAction = -1;
        dirty = true;
        // A menu that does not slide in appears at rest straight away.
        if (slideIn == 0) {
            slideOffset = 0;
        }
        // Rows that fit between the top and bottom borders, capped at the item count.
        visibleRows = (height - borderHeight - borderHeight) / fontHeight;
        if (menuCount < visibleRows) {
            visibleRows = menuCount;
        }
        // Centres the visible rows vertically.
        menuTop = (height - visibleRows * fontHeight) / 2;
        arrowTimer = 0;
        scrollOffset = 0;
        cursorIndex = 0;
        for (int i = 0; i < menuCount; i++) {
            if (menuActions[i] == selectedAction) {
                cursorIndex = i;
            }
        }
        int prevState = screenState;
        screenState = 1;
        saveKeys();
        do {
            if (pressTimer > 0) {
                pressTimer--;
            }
            // the borders slide in while choosing and slide out after a choice
            if (released == false) {
                if (slideOffset > 0) {
                    slideOffset -= 4;
                    if (slideOffset < 0) {
                        slideOffset = 0;
                    }
                }
            } else if (pressTimer == 0 && slideOffset < borderHeight) {
                slideOffset += 4;
            }
            // Keeps the cursor in the middle row where possible. For example, with 12 items, 5
            // rows and cursor 10, 10 - 2 = 8 is clamped to 12 - 5 = 7.
            scrollOffset = cursorIndex - visibleRows / 2;
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            if (scrollOffset > menuCount - visibleRows) {
                scrollOffset = menuCount - visibleRows;
            }
            renderFrame();
            arrowTimer = (arrowTimer + 1) % 6;
            int keys = getPressedKeys();
            if (keys != 0) {
                arrowTimer = 0;
                dirty = true;
            }
            // Adding menuCount before stepping keeps the value non-negative for the modulo, so
            // with 4 items moving back from 0 gives (0 + 4 - 1) % 4 = 3 and wraps to the end.
            cursorIndex += menuCount;
            // Bits 0x6 step the cursor back and bits 0x60 step it forward.
            if ((keys & 6) != 0) {
                cursorIndex--;
            }
            if ((keys & 0x60) != 0) {
                cursorIndex++;
            }
            cursorIndex %= menuCount;
            if (released == false) {
                // Bit 0x100 picks with the left label and bit 0x200 with the right; a hidden label
                // ignores its key.
                if (showLeftLabel && (keys & 0x100) != 0) {
                    released = true;
                    resultAction = menuActions[cursorIndex];
                    pressTimer = 4;
                    pressedLabel = 1;
                }
                if (showRightLabel && (keys & 0x200) != 0) {
                    released = true;
                    resultAction = -1;
                    pressTimer = 4;
                    pressedLabel = 2;
                    // Going back changes pickMode 0 into 1, so backing out of an instant menu
                    // still waits for the slide-out; -1 keeps its value.
                    if (pickMode != -1) {
                        pickMode = 1;
                    }
                }
            }
            // With pickMode at 0 or below the choice returns at once; otherwise it returns only
            // after the borders have slid fully out.
            if (released && (slideOffset >= borderHeight || pickMode <= 0)) {
                screenState = prevState;
                return resultAction;
            }
            // Restarts track 0 whenever nothing is playing while a menu is open.
            if (audio.getPlaying() == -1) {
                audio.play(0);
            }
            if (resumeFlag) {
                resumeFlag = false;
                clearKeys();
            }
        } while (true);
    }

    void addMenuItem(String label, int action) {
        // Items beyond the 32-entry capacity are ignored.
        if (menuCount < menuItems.length) {
            menuItems[menuCount] = label;
            menuActions[menuCount] = action;
            menuCount++;
        }
    }

    void resetMenu(String title) {
        // The item arrays are allocated once and reused by every menu.
        if (menuItems == null) {
            menuItems = new String[32];
            menuActions = new int[32];
        }
        showLeftLabel = true;
        leftLabel = Localization.selectText;
        showRightLabel = true;
        rightLabel = Localization.backText;
        // Starting with the borders fully out plus slideIn 1 makes the next menu slide them in;
        // callers clear slideIn to show the menu at rest.
        slideOffset = borderHeight;
        pressTimer = 0;
        pressedLabel = 0;
        highScoreMode = 0;
        infoVisible = 0;
        menuCount = 0;
        headerStyle = 0;
        // slideIn 1 with slideOffset at borderHeight makes the next menu slide its borders in.
        slideIn = 1;
        // Defaults to waiting for the slide-out after a choice; callers set 0 for menus that
        // should return at once.
        pickMode = 1;
        menuLayout = 1;
        menuActive = true;
        headerText = title;
    }

    int playLevels() {
        final int MAX_LEVELS = 10;
        resetMenu(Localization.startLevelText);
        // Lists only unlocked levels, numbered from 1, and preselects the highest.
        for (int i = 0; i < saveData.unlocked && i < MAX_LEVELS; i++) {
            addMenuItem("" + (i + 1), i);
        }
        levelIndex = selectMenuItem(saveData.unlocked - 1);
        if (levelIndex == -1) {
            return -1;
        }
        // Two spare lives, so a game allows three tries.
        retries = 2;
        score = 0;
        while (true) {
            // Maps levels to worlds in the order of mapFiles: levels 0 and 1 give (0 + 2) / 4 = 0
            // and (1 + 2) / 4 = 0, levels 2 to 5 give 1, levels 6 to 9 give 2; for level 5, 7 / 4
            // = 1.
            worldIndex = (levelIndex + 2) / 4;
            screenState = 4;
            renderFrame();
            // Rebuilds the level from scratch each time, so a lost life restarts the same level
            // from its start position.
            initLevel(levelIndex);
            resumeFlag = false;
            // runLevel returns -1 on quit, 1 when the player is lost and 2 when the exit is
            // reached.
            switch (runLevel()) {
            case -1:
                return -1;

            case 1:
                if (retries == 0) {
                    showMessage(Localization.gameOverMsg);
                    return 1;
                }
                retries--;
                showMessage(Localization.lifeLostMsg);
                break;

            case 2:
                // Finishing the tenth level shows the winner screen for a second, then waits for
                // any key.
                if (++levelIndex >= MAX_LEVELS) {
                    showWinner();
                    renderFrame();
                    sleep(1000);
                    saveKeys();
                    while (getPressedKeys() == 0) {
                    }
                    return 1;
                }
                // Unlocks the level just reached so it appears in the start-level menu from now
                // on.
                saveData.setUnlocked(levelIndex + 1);
                showMessage(Localization.levelCompleteMsg);
                break;
            }
        }
    }

    /**
     * With firstRun the borders slide in and out; from options the menu appears and returns at
     * once. The right label is hidden, so the result is always a language index.
     */
    void runLanguageMenu(boolean firstRun) {
        resetMenu(Localization.languageLabel);
        for (int i = 0; i < Localization.languageCount; i++) {
            addMenuItem(Localization.languageNames[i], i);
        }
        if (!firstRun) {
            slideIn = 0;
            pickMode = 0;
        }
        showRightLabel = false;
        saveData.language = selectMenuItem(saveData.language);
        Localization.loadLanguage(saveData.language);
        // The choice is stored immediately so it is kept even if the game is quit next.
        saveData.save();
    }

    void runOptionsMenu() {
        int selected = 0;
        int firstTime = 1;
        // The menu is rebuilt on each pass so the sound entry shows the current state, and
        // selected keeps the cursor on the last chosen item.
        while (true) {
            resetMenu(Localization.optionsText);
            addMenuItem(Localization.languageLabel, 0);
            // The sound entry only exists when audio is available.
            if (audio.available) {
                if (audio.enabled) {
                    addMenuItem(Localization.soundOnText, 1);
                } else {
                    addMenuItem(Localization.soundOffText, 1);
                }
            }
            // Only the first showing slides in; later passes appear at rest.
            slideIn = firstTime;
            pickMode = 0;
            selected = selectMenuItem(selected);
            firstTime = 0;
            switch (selected) {
            case -1:
                // Leaving options stores the settings before returning.
                saveData.save();
                return;

            case 0:
                runLanguageMenu(false);
                break;

            case 1:
                if (audio.enabled) {
                    audio.setEnabled(false);
                    audio.stop();
                } else {
                    audio.setEnabled(true);
                    audio.play(0);
                }
                break;
            }
        }
    }

    void drawIntro(Graphics g) {
        int imageHeight = splashImage.getHeight();
        int x = (width - splashImage.getWidth()) / 2;
        // Centres the splash image together with the line of text below it.
        int y = (height - (splashImage.getHeight() + smallFont.getHeight())) / 2;
        int i;
        if (introPhase == 0) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, width, height);
            // each scanline is shifted randomly, the less the lower fadeStep is
            for (i = y; i < y + imageHeight; i++) {
                // Each scanline is drawn separately through a one-pixel clip at its own sideways
                // shift, scaled by fadeStep, so the shift shrinks to none when fadeStep reaches 0.
                int noX = (nextRandom() % 30 - 15) * fadeStep / 2;
                g.setClip(0, i, width, 1);
                g.drawImage(splashImage, x + noX, y, 0);
            }

            g.setClip(0, 0, width, height);
        } else {
            g.setColor(0);
            i = (width - smallFont.stringWidth(presentsText)) / 2;
            // Draws the first fadeStep characters, so the text appears one letter per frame.
            g.drawSubstring(presentsText, 0, fadeStep, i, y + imageHeight + 2,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    void playIntro() {
        splashImage = loadImage("/synergenix.png");
        screenState = 3;
        introPhase = 0;
        // 26 frames of the shaking image, then one frame per character of presentsText.
        for (fadeStep = 25; fadeStep >= 0; fadeStep--) {
            renderFrame();
        }

        introPhase = 1;
        for (fadeStep = 1; fadeStep <= presentsText.length(); fadeStep++) {
            renderFrame();
        }

        // State -1 draws nothing, and the splash image is released before the one-second pause.
        screenState = -1;
        splashImage = null;
        sleep(1000);
    }

    void runSoundPrompt() {
        // Skipped when no audio is available, leaving sound off.
        if (audio.available) {
            layoutText(2, borderHeight + 2, width - 5, height - borderHeight - 3, Localization.soundPrompt, true);
            resetMenu(null);
            // A blank item gives the menu one row so selectMenuItem has something to point at and
            // divide by.
            addMenuItem("", 0);
            leftLabel = Localization.yesText;
            rightLabel = Localization.noText;
            infoVisible = 1;
            menuActive = false;
            // Sound is turned on only when the yes (left) label is chosen.
            audio.enabled = selectMenuItem(0) == 0;
        }
    }

    void showPrompt(String title, String text) {
        layoutText(2, borderHeight + 2, width - 5, height - borderHeight - 3, text, true);
        resetMenu(title);
        addMenuItem("", 0);
        // The left label is blank but still visible, so its key still closes the prompt, as does
        // the right one.
        leftLabel = "";
        infoVisible = 1;
        menuActive = false;
        selectMenuItem(0);
    }

    /**
     * Shows a blinking message in state 6 until the key of bit 0x100 is pressed, then restores the
     * previous state. It reads held keys through getKeyMask, not new presses.
     */
    void showMessage(String message) {
        int prevState = screenState;
        messageText = message;
        screenState = 6;
        while ((getKeyMask() & 0x100) == 0)
            renderFrame();
        // Then waits for it to be let go, so the next try does not start with it held.
        while ((getKeyMask() & 0x100) != 0)
            renderFrame();
        screenState = prevState;
    }

    /**
     * Returns -1 to quit and 0 to resume.
     */
    int runPauseMenu() {
        resetMenu(Localization.pauseText);
        addMenuItem("", 0);
        menuActive = false;
        rightLabel = Localization.resumeText;
        leftLabel = Localization.quitText;
        int i = selectMenuItem(0);
        // Action 0 comes from the left label, quit here; the right one, resume, gives -1.
        if (i == 0) {
            return -1;
        } else {
            return 0;
        }
    }

    String messageText;
    int lines;
    /**
     * lineTexts, lineEnds and lineWidths hold one entry per wrapped line from layoutText; lineTop
     * is the first line shown.
     */
    String lineTexts[];
    int lineEnds[];
    int lineWidths[];
    int lineTop;

    void drawHighScores(Graphics g) {
        // Centres the score table vertically; the name and the right-aligned score share a row.
        int rowY = (height - saveData.names.length * font.getHeight()) / 2;
        for (int i = 0; i < saveData.names.length; i++) {
            // Rows slide left together with the menu borders.
            drawText(g, 1 - slideOffset * 6, rowY, (i + 1) + ". " + saveData.names[i], -86, SHADOW);
            drawText(g, 1 - slideOffset * 6, rowY, "" + saveData.scores[i], -86, FROM_RIGHT | SHADOW);
            rowY += font.getHeight();
        }

    }

    void showHighScores() {
        resetMenu(Localization.highScoresText);
        addMenuItem("", 0);
        leftLabel = "";
        // Makes drawMenu draw the table and hides the cursor arrows.
        highScoreMode = 1;
        selectMenuItem(0);
    }

    int runLevelPrompt() {
        // The '|' forces a line break between the area name and the level name in measureLine.
        String levelInfoMsg = Localization.areaNames[worldIndex] + "|" + Localization.levelNames[levelIndex];
        // Laid out in the small font, unlike the other prompts.
        layoutText(2, borderHeight + 2, width - 5, height - borderHeight - 3, levelInfoMsg, false);
        resetMenu(Localization.levelLabel + " " + (levelIndex + 1));
        addMenuItem("", 0);
        leftLabel = Localization.playText;
        rightLabel = Localization.quitText;
        infoVisible = 1;
        menuActive = false;
        // Returns 0 to play (left label) and -1 to quit.
        return selectMenuItem(0);
    }

    /**
     * Runs one level frame by frame until it ends: player, camera, enemies, projectiles,
     * collisions and effects are updated in that order, then end conditions, pause handling and
     * drawing. Returns -1 on quit, 1 when the player is lost and 2 on reaching the exit.
     */
    int runLevel() {
        boolean firstFrame = true;
        do {
            int keys = getKeyMask();
            player.update(levelData, tileMap, this, keys);
            if (player.dying == 1) {
                // While dying the camera follows the death point instead of the player.
                cameraX = (player.deathX * 16 / 8 >> 14) - width / 2;
                cameraY = (player.deathY * 16 / 8 >> 14) - height / 2;
            } else {
                // Actor coordinates carry 14 fraction bits and one unit is two pixels. For
                // example, x = 100 << 14 gives 200 pixels; with width 176 cameraX becomes 200 - 88
                // = 112.
                cameraX = (player.x * 16 / 8 >> 14) - width / 2;
                cameraY = (player.y * 16 / 8 >> 14) - height / 2;
            }
            if (cameraX < 0) {
                cameraX = 0;
            }
            // Keeps the view inside the map's pixel width of 16 per tile.
            if (cameraX > tileMap.width * 16 - width - 1) {
                cameraX = tileMap.width * 16 - width - 1;
            }
            // Each world allows the view a different distance above the map's top edge.
            switch (worldIndex) {
            case 0:
                if (cameraY < -20) {
                    cameraY = -20;
                }
                break;

            case 1:
                if (cameraY < 0) {
                    cameraY = 0;
                }
                break;

            case 2:
                if (cameraY < -10) {
                    cameraY = -10;
                }
                break;
            }
            if (cameraY > tileMap.mapData.height * 16 - height - 1) {
                cameraY = tileMap.mapData.height * 16 - height - 1;
            }
            // Runs after the camera has been placed at the new start position.
            if (needsScroll == 1) {
                tileMap.onScroll(cameraX, cameraY);
                needsScroll = 0;
            }
            for (int i = 0; i < 10; i++) {
                enemies[i].update(levelData, player, this);
            }

            for (int i = 0; i < 20; i++) {
                projectiles[i].update(levelData);
            }

            // Runs after all movement in the frame so contacts use the new positions.
            Collisions.resolve(player, enemies, 10, projectiles, 20, this);
            effects.tick(this);
            // A death ends the level only once the dying timer has run down.
            if (player.dying == 1 && player.dyingTimer == 0) {
                return 1;
            }
            // fell below the bottom of the map
            if (player.y > levelData.height * 8 + 15 << 14) {
                return 1;
            }
            // Reaching the exit completes the level, result 2.
            if (player.reachedExit == 1) {
                return 2;
            }
            // Waits while the canvas is hidden, then forces the pause menu.
            if (!isShown()) {
                while (!isShown()) {
                    sleep(100);
                }
                resumeFlag = true;
            }
            // Bit 0x200 or a resume opens the pause menu.
            if ((keys & 0x200) != 0 || resumeFlag) {
                int choice = runPauseMenu();
                if (choice == -1) {
                    resumeFlag = false;
                    return -1;
                }
                resumeFlag = false;
                audio.stop();
                // Waits until bits 0x300 are released so the key that closed the menu does not
                // reopen it or act in the game.
                do {
                    if ((getKeyMask() & 0x300) == 0) {
                        break;
                    }
                    sleep(100);
                } while (true);
            }
            // animFrame runs 0, 0, 1, 1, 2, 2, then 3 is replaced by 1, giving the back-and-forth
            // cycle 0, 1, 2, 1.
            frameCounter = (frameCounter + 1) % 8;
            animFrame = frameCounter / 2;
            if (animFrame == 3)
                animFrame = 1;
            // The level prompt opens after the first update; titleImage is null after unloadLevel,
            // so the menu draws the level behind itself.
            if (firstFrame) {
                int key = runLevelPrompt();
                if (key == -1)
                    return -1;
                firstFrame = false;
                audio.stop();
            }
            renderFrame();
        } while (true);
    }

    boolean useLargeFont;
    int lineSpacing;

    /**
     * Draws the wrapped text from layoutText and scrolls it by held keys. It draws nothing while
     * the borders are moving. Because it reads getKeyMask every drawn frame, a held key scrolls
     * one line per frame.
     */
    void drawTextLines(Graphics g, int color) {
        int lineY = textY + textOffsetY;
        if (slideOffset != 0) {
            return;
        }
        int fg;
        // The large font uses the given colour; the small font is drawn with -1.
        if (useLargeFont) {
            g.setFont(font);
            fg = color;
        } else {
            g.setFont(smallFont);
            fg = -1;
        }
        for (int k = 0; k < visibleLines; k++) {
            drawText(g, 0, lineY + 1, lineTexts[lineTop + k], fg, CENTERED | SHADOW);
            lineY += lineSpacing;
        }

        // scroll bar
        if (lines > visibleLines) {
            // The bar spans the text box and its thumb covers the shown share of lines. For
            // example, with 100 pixels, 20 lines, 5 shown and lineTop 3, the thumb runs from 15 to
            // 40.
            int barHeight = textBottom - textY;
            int barY = (barHeight * lineTop) / lines;
            int barW = (barHeight * (lineTop + visibleLines)) / lines;
            g.setColor(color);
            g.fillRect(textRight + 2, textY + barY, 2, barW - barY);
        }
        int key = getKeyMask();
        // Bit 2 scrolls up and bit 0x40 scrolls down, clamped so the last page stays full.
        if ((key & 2) != 0 && lineTop > 0)
            lineTop--;
        if ((key & 0x40) != 0 && lineTop < lines - visibleLines)
            lineTop++;
    }

    /**
     * Wraps s into lines that fit between left and right in the chosen font, storing them through
     * measureLine into 64-entry arrays. Returns how many lines do not fit, which is the scroll
     * range.
     */
    int layoutText(int left, int top, int right, int bottom, String s, boolean largeFont) {
        useLargeFont = largeFont;
        textX = left;
        textY = top;
        textRight = right;
        textBottom = bottom;
        if (largeFont) {
            lineSpacing = fontHeight;
        } else {
            lineSpacing = smallFontHeight;
        }
        lineTexts = new String[64];
        lineEnds = new int[64];
        lineWidths = new int[64];
        int off = textRight - textX;
        visibleLines = (textBottom - textY) / lineSpacing;
        lines = 0;
        int count;
        // Each call stores one line and returns how many characters it used; -1 marks the end of
        // the text and stops the loop.
        while ((count = measureLine(s, off)) > 0)
            s = s.substring(count);

        if (visibleLines > lines) {
            visibleLines = lines;
        }
        lineTop = 0;
        // Centres the shown block vertically in the box.
        textOffsetY = (textBottom - textY - visibleLines * fontHeight) / 2;
        return lines - visibleLines;
    }

    /**
     * Scans s to the first break that overflows max or forces a new line, stores one line and
     * returns the characters consumed, or -1 after the last line. For example, if "ab cd" fits but
     * "ab cd ef" does not, the break after "cd" is kept at 5; at the end, "ab cd" is stored and 6
     * is returned, so the next call starts at "ef".
     */
    int measureLine(String s, int max) {
        int off = 0;
        int res = -1;
        int resw = 0;
        int skipped = 0;
        int ch;
        do {
            if (off < s.length()) {
                ch = s.charAt(off);
            } else {
                // Past the end, 0 acts as a final break.
                ch = 0;
            }
            // space, end of text, '|', '-' or newline
            if (ch == 32 || ch == 0 || ch == 124 || ch == 45 || ch == 10) {
                String t = s.substring(0, off);
                int w = 0;
                if (useLargeFont) {
                    w = font.stringWidth(t);
                } else {
                    w = smallFont.stringWidth(t);
                }
                // The text up to this break is too wide, so the line ends at the previous break
                // point res; with no earlier break (res still -1) one word wider than max keeps
                // going to the next break and stands alone on its line.
                if (w > max && res >= 0) {
                    lineTexts[lines] = s.substring(0, res);
                    lineEnds[lines] = res;
                    lineWidths[lines] = resw;
                    lines++;
                    // The +1 drops the break char itself; a '-' was kept in the stored line, so
                    // skipped takes the +1 back.
                    return res + 1 - skipped;
                }
                // end of text, '|' or newline force a line break
                if (ch == 0 || ch == 124 || ch == 10) {
                    lineTexts[lines] = s.substring(0, off);
                    lineEnds[lines] = off;
                    lineWidths[lines] = w;
                    lines++;
                    // A forced break skips its character; the end of the text returns -1 to stop
                    // the layout.
                    return ch != 0 ? off + 1 : -1;
                }
                // a '-' stays at the end of its line
                skipped = ch == 45 ? 1 : 0;
                // For "well-known" the '-' at 4 gives res 5, so a break there stores "well-" and
                // returns 5 + 1 - 1 = 5, starting the next line at "known".
                res = off + skipped;
                resw = w;
            }
            off++;
        } while (true);
    }

    /**
     * The text box set by layoutText, used by drawTextLines for placement and the scroll bar.
     */
    int textX;
    int textY;
    int textRight;
    int textBottom;
    int textOffsetY;
    int visibleLines;
}
