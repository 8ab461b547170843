/*
 * Runs a side-scrolling action game on a full-screen MIDP Canvas. A thread started at the end of
 * setup calls updateScene and then repaint about every 20 ms until running is cleared, and the
 * system's paint callback draws whatever sceneId names. Key presses arrive on the system's event
 * thread and are folded into the shared static lastKeyCode slot, either as negative codes from
 * -1001 to -1007 or as keypad constants; each scene's update consumes a press by setting the slot
 * back to 0. setScene switches sceneId and also loads or drops the images that scene needs, so it
 * must run before that scene's update and draw code touch them. Scene 8 is a second state machine
 * in battleState, driving actors[0] as the hero and actors 1 to 29 as falling and side-spawned
 * objects, with a plane, cars and per-stage flags; progress persists in two record stores, and an
 * SmsPayment object's state gates stage loading and continuing after defeat.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Implements Runnable for the frame loop and CommandListener with an empty commandAction, so all
 * input comes only through keyPressed and keyReleased.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener {

    /**
     * Built with this canvas as its Runnable and started at the end of initialize, so run executes
     * here while key callbacks run on the system's event thread.
     */
    public Thread gameThread = new Thread(this); //游戏线程

    /**
     * Used for movement limits, hero repositioning and spawn ranges; the drawing calls in this
     * class use literal 240 by 320 sizes instead.
     */
    public int screenWidth = 120;
    public int screenHeight = 160;
    public int halfScreenWidth = 60;
    public int halfScreenHeight = 80;
    /**
     * 180 with the defaults (120 + 60); passed to spawnAt as a limit for actors 2 to 9.
     */
    public int spawnLimit = screenWidth + halfScreenWidth;
    public int spawnBottom = screenHeight + halfScreenHeight;
    /**
     * When true, soft-key labels are drawn on opposite sides, as in drawSelectMenu where "返回"
     * moves to the left.
     */
    public static boolean softKeysSwapped = false;
    /**
     * Single-slot input shared between threads: keyPressed writes a mapped code, keyReleased
     * writes 0, and update code treats a nonzero value as one pending press and clears it after
     * acting. Mapped values are -1001 up, -1002 down, -1003 left, -1004 right, -1005 fire, -1006
     * for key codes -6, 6, -22, 22, and -1007 for -7, 7, -21, 21.
     */
    public static int lastKeyCode = 0;    //当前按的键
    public static Image logoImage;

    public int unusedIntB = 0;
    public int unusedIntA = 0;
    public int pendingTimer = 0;
    public int pendingCount = 0;

    /**
     * Wrapped lines for the current text page; replaced by setScene and by the payment screens,
     * then drawn by drawTextPage or drawSelectMenu.
     */
    public String[] menuTexts;
    public int menuLineHeight = 30;
    public static int frameCounter = 0;
    /**
     * Cleared to stop the loop in run, which then calls GameMidlet.exit().
     */
    public boolean running = true;
    /**
     * While true in scene 8, updateBattle is skipped and only clearPauseKey runs, waiting for the
     * -1007 soft key.
     */
    public boolean paused = false;
    /**
     * Set by hideNotify and showNotify; keyPressed ignores every key while this is false.
     */
    public boolean visible = true;
    /**
     * Selects both the update branch and the draw branch; setScene is the only writer, and the
     * values used are 0, 1, 2, 3, 4, 5, 7, 8, 16, 21, 161, 164, 182, 211, 221 and 1333.
     */
    public static int sceneId = -1;
    /**
     * Hero sub-state inside scene 8; most values come back from the actors[0] method called for
     * the current state, 0 is the opening story and 17 ends the stage.
     */
    public static int battleState = 0;
    /**
     * Payment state holder; its currentState drives both updateSelectMenu and drawSelectMenu while
     * sceneId is 1333.
     */
    public SmsPayment sceneManager;
    public Sprite planeSprite = null;//飞机图片
    public Sprite[] enemySprites = null;
    public Sprite[] enemyParachutes = null;
    public Sprite heroSprite = null;
    public Sprite bombSprite = null;
    public Sprite[] carSprites = null;
    /**
     * Its scrollX and scrollY turn world coordinates into screen ones: screen x is world x plus
     * scrollX, as isOnScreen and the sprite positioning in updateBattle show.
     */
    public TileMap mapScroller = null;   //记录地图位置
    /**
     * Slot layout used below: 0 hero, 1 driven by aimedBomb, 2 to 9 driven by scatteredBombs, 10
     * the plane's single drop, 11 to 19 the plane's spread drops, 20 to 24 left-side spawns and 25
     * to 29 right-side spawns, with enemyStartIndex marking 20.
     */
    public Enemy[] actors = null;
    /**
     * Loaded per stage and round from a text file named stage-round, e.g. /2-0.txt; throughout
     * this class a true result from advance() is treated as the dialog having ended.
     */
    public StoryDialog dialogBox = null;
    /**
     * Holds currentScore for the run, newScore for the table entry, and a finished flag that lets
     * addScore and deductHitScore change the score only once until it is cleared.
     */
    public HighScoreTable scoreBoard = null;
    public static Random random = new Random();
    /**
     * Also owns the font metrics, music player, selection index and slide-menu position that this
     * class reads in most scenes.
     */
    public GameMenu renderer = new GameMenu();//游戏菜单
    public Image softKeyImage = null; //软键按钮
    public Image coverImage = null; //封面
    public Image[] coverWideImages = null;
    public Image cover1Image = null; //封面1
    public Image[] ndImages = null;
    public Image menuBackImage = null; //菜单背景
    public Image stageBackImage = null;
    public Image[] levelImages = null;
    public Image[] mapBackImages = null; //地图背景
    public Image jsgrImage = null;
    public Image donliImage = null; //动力
    public Image mapImage = null;
    public Image heroTompImage = null;
    public Image uiImage = null;
    public Image heiyingImage = null;
    public Image[] kImages = null;
    public Image numberImage = null;
    /**
     * Read from the payhk record and passed as the entry count to the stage-select slide and its
     * row markers.
     */
    public int levelIndex = 1;
    public boolean resumePending = false;
    /**
     * Decides where a finished slide-out leads: forward when a choice was confirmed, back when the
     * -1007 soft key was pressed.
     */
    public boolean menuChoiceMade = false;
    /**
     * Screen y where the map's ground starts; loadStageImages sets 160 for every stage.
     */
    public int groundOffset = 0;
    /**
     * 96 + 160 = 256 on stage 1 and 160 on the others; passed to spawnAt for actors 2 to 9.
     */
    public int skyOffset = 0;
    /**
     * Stage being played, 1 to 5; loading step 0 increments it unless retrying, and a stage picked
     * in the menu replaces it.
     */
    public int selectedStage = 0;
    /**
     * One-shot override from the stage menu, consumed and cleared at loading step 0.
     */
    public boolean stageChosen = false;
    public int chosenStage = 0;
    /**
     * Length of the blink after a hit; a life is taken only once hitFlashTimer has run back down
     * to 0.
     */
    public int hitFlashFrames = 30;
    public int hitFlashTimer = 0;

    /**
     * World positions of the five ground sprites on stages 2, 3 and 5; their parachute sprites are
     * placed at the same x, one sprite height higher.
     */
    public int[] enemyX = null;
    public int[] enemyY = null;
    /**
     * World position of bombSprite; touching it through checkDialog opens the stage-end dialog.
     */
    public int bombX = 0;
    public int bombY = 0;
    public boolean hitPending = false;
    /**
     * 0 only before the first visit to the title; scene 5 goes to the title (21) while it is 0 and
     * to the main menu afterwards.
     */
    public int stageProgress = 0;
    /**
     * While true the map scrolls by itself every battle frame and falling behind its left edge
     * ends the run; stages 1 and 4 force it false each frame.
     */
    public boolean scrolling = false;
    /**
     * Lives, shown through heroSprite's animation index; set to 4 when a stage loads or a paid
     * continue starts.
     */
    public int lifeCount = 4;
    public boolean lifeLocked = false;

    /**
     * Makes each stage's flags in updateStageFlags fire once, on the first frame the hero is past
     * world x 200.
     */
    public boolean triggered = false;
    public boolean unusedFlagB = false;
    /**
     * Passed to actors[0].hitTarget in state 14 and cleared once the end dialog reports it has
     * finished.
     */
    public boolean hitTargetFlag = true;
    public long timeStamp = 0L;
    public int fpsLimit = 30;
    public int maxScore = 1000;
    public int nothing = 0;
    /**
     * Dialog file counter within a stage: reset to 0 at loading step 0 and incremented after the
     * load at step 4, so step 4 reads /N-0.txt and later dialogs in that stage read /N-1.txt.
     */
    public int levelRound = 0;
    public boolean unusedFlagA = false;
    /**
     * Set by markHeroDone on stages 1 and 4 so the next load replays the same stage and restores
     * the score from newScore.
     */
    public boolean retryStage = false;
    /**
     * 0, 1 or 2 from the difficulty menu; passed to every non-hero actor's fall speed setup at
     * loading step 1.
     */
    public int difficulty = 0;

    public int splashTimer = 0; //splash timer 启动阶段使用
    /**
     * Loading step 0 to 10; one step runs per frame so the bar drawn from it advances between
     * heavy loads, and it is reset to 0 when battle or scene 182 starts.
     */
    public int subState = 0;
    public int endTimer = 0;
    /**
     * True while the in-battle soft-key bar is open; it also makes scenes 3, 4 and 5 return to the
     * pause menu (164) instead of the main menu.
     */
    public boolean pauseMenuOpen = false;

    /**
     * Int stored with continueFlag in the payhkss record; hideNotify may increment it, and loading
     * step 10 compares the stored value with 1.
     */
    public int highStage = 0;

    /**
     * Set to 1 in state 11 and cleared by tickFlash after 50 frames; while set, idle timeouts in
     * updateIdle return to state 1 instead of 12 or 13.
     */
    public int sweepActive = 0;
    public int blinkTimer = 0;
    public int shakeTimer = 0;
    public int pauseTimer = 0;
    /**
     * Frame counter for side spawns; counts 0 to 5000 and wraps, with a spawn round every 20
     * counts.
     */
    public int tickCounter = 0;
    /**
     * Passed to the left-side spawns (actors 20 to 24) and right-side spawns (25 to 29); the spawn
     * methods receive these flags on every spawn round.
     */
    public boolean shotsFromLeft = false;
    public boolean shotsFromRight = false;
    public boolean aimedBomb = false;
    public boolean scatteredBombs = false;

    public int[] unusedIntArray = null;
    /**
     * Lets updatePlane run; set by updateStageFlags on stages 2, 3 and 5 and cleared by
     * resetFlags.
     */
    public boolean planeEnabled = false;
    public boolean planeStarted = false;
    /**
     * While true, a plane that has finished its pass and waited scrollLimit frames does not start
     * another pass.
     */
    public boolean idleFlag = false;
    public boolean attackFlag = false;
    public boolean planeReturning = false;
    /**
     * An attack prepared by setupAttack is in flight and is advanced each frame in the second half
     * of updatePlane.
     */
    public boolean attackSent = false;
    /**
     * Tail phase of the spread attack, in which drops 11 to 19 keep falling for retreatLimit
     * frames before endAttack clears them.
     */
    public boolean attackActive = false;
    /**
     * Stored in the payhkss record; when it reads true on entering the main menu, music stops and
     * the loop ends.
     */
    public boolean continueFlag = false;
    /**
     * Frames the plane waits off-screen before another pass; startStageLevel sets scrollTimer to
     * 50 below this so the plane returns after 50 frames.
     */
    public int scrollLimit = 500;
    public int scrollTimer = 0;
    /**
     * Frames one plane pass lasts; clearActors sets rollProgress to this value, which ends the
     * current pass.
     */
    public int maxRoll = 500;
    public int rollProgress = 0;
    /**
     * Spread drops launch only on frames where patrolTimer is a multiple of this value.
     */
    public int fireInterval = 8;
    /**
     * Frames the spread-attack tail lasts before its drops are ended.
     */
    public int retreatLimit = 100;
    public int retreatCount = 0;
    public int patrolTimer = 0;

    public int planeX = 0;//飞机的横坐标
    public int planeY = 0;
    /**
     * Horizontal plane movement per frame in world pixels; planeSpeedY is subtracted from planeY
     * on every move.
     */
    public int planeSpeedX = 5;
    public int planeSpeedY = 0;
    public int dropSpeed = 0;
    public int attackMode = 0;
    public int dropIndex = 0;
    public int sweepIndex = 0;
    /**
     * 1 until a spread attack finishes, then 0; selects which flight pattern updatePlane follows.
     */
    public int planeState = 1;
    public int planeYSave = 0;
    public int dropFrame = -1;
    /**
     * First index of the side-spawned actors; 20 to 24 come from the left and 25 to the end of
     * actors from the right.
     */
    public int enemyStartIndex = 20;

    /**
     * Setup errors are printed rather than thrown.
     */
    public GameCanvas() {
        try {
            initialize();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 初始化重要变量 加载游戏线程
     */
    private void initialize() {
        // setScene(5) loads the images the music prompt draws before the thread starts calling
        // updateScene.
        this.setFullScreenMode(true);
        mapScroller = new TileMap();
        scoreBoard = new HighScoreTable();
        sceneManager = new SmsPayment();
        setScene(5);
        gameThread.start();
    }


    public void run() {
        // Target frame length: the loop sleeps for whatever is left of 20 ms, giving at most 50
        // updates a second; a frame that takes longer is not slowed further.
        long frameMillis = 20;
        while (running) {
            long currentTimeMillis = System.currentTimeMillis();
            updateScene();
            // Scene 5 is not repainted from here; it is drawn when code entering it calls
            // repaint() or when the system asks for a paint.
            if (sceneId != 5) {
                repaint();
            }

            long elapsed = System.currentTimeMillis() - currentTimeMillis;
            if (elapsed < frameMillis) {
                try {
                    Thread.sleep(frameMillis - elapsed);
                } catch (Exception ignored) {
                }
            }
        }

        GameMidlet.exit();
    }

    protected void paint(Graphics graphics) {
        renderer.applyFont(graphics);
        drawScene(graphics);
    }

    private void drawScene(Graphics graphics) {
        // Each case mirrors a case in updateScene and reads images loaded by setScene for the same
        // scene, e.g. case 211 uses ndImages loaded on entering 211.
        switch (sceneId) {
            case 1: //闪现的界面
                drawLogo(graphics);
                break;
            case 2:
                renderer.drawSlidingList(graphics, coverImage, coverWideImages[0], coverWideImages[1], cover1Image);
                break;
            case 3: //作者的画面
                renderer.drawTextPage(graphics, menuTexts, menuBackImage, softKeyImage, softKeysSwapped);
                break;
            case 4: //游戏说明帮助
                renderer.drawTextPage(graphics, menuTexts, menuBackImage, softKeyImage, softKeysSwapped);
                break;
            case 5: //音量的设置
                renderer.drawMusicConfirm(graphics, menuBackImage, softKeyImage, softKeysSwapped);
                break;
            case 7: //载入地图
                renderer.drawLoadingBar(graphics, subState);
                break;
            case 8: //游戏主要界面
                drawBattle(graphics);
                break;
            case 16:
                renderer.drawTextPage(graphics, menuTexts, menuBackImage, softKeyImage, softKeysSwapped);
                break;
            case 21:
                renderer.drawPressAnyKey(graphics, coverImage);
                break;
            case 161:
                // The table draws with the literal 240 by 320 screen size and the renderer's CJK
                // character width and line height.
                scoreBoard.draw(graphics, menuBackImage, 240, 320, renderer.cjkCharWidth, renderer.lineHeight, softKeysSwapped, softKeyImage);
                break;
            case 164: //游戏菜单的绘制
                renderer.drawMenu(graphics, menuBackImage, softKeyImage, softKeysSwapped);
                break;
            case 182: //结束的界面
                drawErrorScreen(graphics);
                break;
            case 211: //游戏配置菜单
                renderer.drawSlidingList(graphics, coverImage, ndImages[0], ndImages[1], cover1Image);
                break;
            case 221: //选择关卡界面
                renderer.drawSlidingList(graphics, coverImage, levelImages[0], levelImages[1], cover1Image);
                // Row markers are drawn for levelIndex rows, the stored stage count, over the
                // sliding list.
                renderer.drawRowMarkers(graphics, stageBackImage, levelImages[0], levelIndex);
                break;
            case 1333:
                drawSelectMenu(graphics);
                break;

        }
    }

    /**
     * Runs once per frame on the game thread; most cases clear lastKeyCode after handling it so a
     * buffered press acts only once.
     */
    private void updateScene() {
        switch (sceneId) {
            case 1:
                tickSplash();
                break;
            case 2:
                // The difficulty images are dropped whenever the main menu runs.
                ndImages = null;
                // The second argument is the entry count of the slide list: 6 matches selections 0
                // to 5 in updateMainMenu, as 3 matches the difficulty cases below.
                renderer.updateSlide(lastKeyCode, 6);
                updateMainMenu();
                clearKeyPress();
                break;
            case 3: //作者的画面
                renderer.scrollText(lastKeyCode);
                // The -1007 soft key leaves the page, returning to the pause menu if the battle's
                // bar was open, otherwise to the main menu.
                if (lastKeyCode == -1007) {
                    clearKeyPress();
                    if (!pauseMenuOpen) {
                        setScene(2);
                    } else {
                        setScene(164);
                    }
                }
                break;
            case 4: //游戏说明帮助
                renderer.scrollText(lastKeyCode);
                if (lastKeyCode == -1007) {
                    clearKeyPress();
                    if (!pauseMenuOpen) {
                        setScene(2);
                    } else {
                        setScene(164);
                    }
                }
                break;
            case 5:
                // Either soft key leaves the music prompt: -1006 starts music and -1007 stops it,
                // then both go to the title on the first run (stageProgress 0), to the main menu
                // later, or back to the pause menu.
                if (lastKeyCode == -1006) {
                    renderer.startMusic();  //软建是播放音乐
                    if (!pauseMenuOpen) {
                        if (stageProgress == 0) {
                            setScene(21);
                        } else {
                            setScene(2);
                        }
                    } else {
                        setScene(164);
                    }
                    clearKeyPress();
                }
                if (lastKeyCode == -1007) {
                    renderer.stopMusic(); //软键2，停止播放背景音乐
                    if (!pauseMenuOpen) {
                        if (stageProgress == 0) {
                            setScene(21);
                        } else {
                            setScene(2);
                        }
                    } else {
                        setScene(164);
                    }
                    clearKeyPress();
                }
                break;
            case 7: //载入地图界面
                updateLevelLoad();
                break;
            case 8: //游戏的主要屏幕
                // While paused the world is frozen and only the -1007 soft key is watched, to
                // unpause.
                if (!paused) {
                    updateBattle();
                } else {
                    clearPauseKey();
                }
                break;
            case 16:
                renderer.scrollText(lastKeyCode);
                if (lastKeyCode == -1007) {
                    clearKeyPress();
                    setScene(161);
                }
                break;
            case 21:
                renderer.advanceBlinkTimer();
                // keyPressed stores the raw code in this scene, so any key counts as a press here.
                if (lastKeyCode != 0) {
                    lastKeyCode = 0;
                    setScene(2);
                }
                break;
            case 161:
                scoreBoard.handleKey(lastKeyCode);
                // The -1007 soft key returns to the main menu only while scoreBoard.entering is
                // false; the key is cleared either way.
                if (lastKeyCode == -1007 && !scoreBoard.entering) {
                    setScene(2);
                }
                clearKeyPress();
                break;
            case 164: //游戏会话菜单
                renderer.moveSelection(lastKeyCode);
                handleMenuPress();
                clearKeyPress();
                break;
            case 182: //结束的界面
                tickEnding();
                break;
            case 211: //游戏配置菜单
                renderer.updateSlide(lastKeyCode, 3);
                updateDifficultyMenu();
                clearKeyPress();
                break;
            case 221: //选择关卡界面
                ndImages = null;
                renderer.updateSlide(lastKeyCode, levelIndex);
                updateStageMenu();
                clearKeyPress();
                break;
            case 1333:
                // Payment screens handle and clear their own keys inside updateSelectMenu.
                updateSelectMenu();
                break;
        }
    }


    /**
     * 30 frames, about 0.6 s at 20 ms a frame, then scene 5; the explicit repaint is needed
     * because run never repaints scene 5.
     */
    public void tickSplash() {
        if (splashTimer < 30) {
            splashTimer++;
        } else {
            setScene(5);
            repaint();
        }
    }

    public void drawLogo(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, 240, 320);
        // The logo is centred at the middle of a 240 by 320 screen on a white fill.
        graphics.drawImage(logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Sets sceneId first, then loads the images the new scene draws and drops those earlier scenes
     * used, calling System.gc() after large releases; images are often loaded only when their
     * field is null, so keeping a field alive skips the reload.
     */
    protected void setScene(int scene) {
        sceneId = scene;
        switch (scene) {
            case 0: //最开始的界面
                logoImage = renderer.loadImage("/net.png");
                break;
            case 1:
                logoImage = renderer.loadImage("/logo.png");
                break;
            case 2:
                // Entering the main menu clears the level, reloads highStage and continueFlag from
                // payhkss, and when continueFlag is true stops the music and clears running so the
                // loop ends.
                resetLevel();
                highStage = loadProgressRms(highStage);
                if (continueFlag) {
                    renderer.player.stop();
                    running = false;
                }
                scoreBoard.currentScore = 0;
                paused = false;
                pauseMenuOpen = false; //初始化关闭
                renderer.resetSelection();
                renderer.cursorOffsetY = 10;
                renderer.cursorExtraY = 0;
                menuBackImage = null;
                // Marks that the title has been passed, so later music prompts return to the main
                // menu instead.
                stageProgress = 1;
                kImages = new Image[3];
                for (int index = 0; index < kImages.length; index++) {
                    kImages[index] = renderer.loadImage("/k" + index + ".png");
                }
                System.gc();
                // Cover images load only while coverWideImages is null, so returning from a scene
                // that kept them skips the reload.
                if (coverWideImages == null) {
                    coverWideImages = new Image[2];
                    if (coverImage == null) {
                        coverImage = renderer.loadImage("/cover0.png");
                    }
                    for (int index = 0; index < coverWideImages.length; index++) {
                        coverWideImages[index] = renderer.loadImage("/coverw" + index + ".png");
                    }
                    cover1Image = renderer.loadImage("/cover1.png");
                }
                break;
            case 3: //作者的画面
                coverWideImages = null;
                menuTexts = null;
                // wrapText splits the text into lines that fit the screen for drawTextPage.
                menuTexts = renderer.wrapText(renderer.aboutText);
                if (menuBackImage == null) {
                    menuBackImage = renderer.loadImage("/mback.png");
                }
                break;
            case 4: //游戏说明帮助
                coverWideImages = null;
                menuTexts = null;
                menuTexts = renderer.wrapText(renderer.helpText);
                if (menuBackImage == null) {
                    menuBackImage = renderer.loadImage("/mback.png");
                }
                break;
            case 5:
                coverWideImages = null;
                // Both the soft-key image and the background load only while menuBackImage is
                // null, so re-entering with a background already loaded skips both.
                if (menuBackImage == null) {
                    softKeyImage = renderer.loadImage("/ziback.png");
                }
                if (menuBackImage == null) {
                    menuBackImage = renderer.loadImage("/mback.png");
                }
                menuTexts = null;
                menuTexts = new String[2];
                break;
            // Drops stage-select and cover images before loading step 1 starts loading map assets.
            case 7: //加载地图时释放内存
                if (menuBackImage == null) {
                    softKeyImage = renderer.loadImage("/ziback.png");
                }
                levelImages = null;
                coverImage = null;
                cover1Image = null;
                stageBackImage = null;
                System.gc();
                break;
            case 8: //游戏开始释放内存
                // The battle draws no menu background; entering 164 loads it again.
                menuBackImage = null;
                break;
            case 16:
                menuTexts = null;
                menuTexts = renderer.wrapText(renderer.creditsText);
                if (menuBackImage == null) {
                    menuBackImage = renderer.loadImage("/mback.png");
                }
                // Entering the credits copies currentScore into newScore and inserts it into the
                // table.
                scoreBoard.newScore = scoreBoard.currentScore;
                scoreBoard.insertScore();
                break;
            case 21:
                menuBackImage = null;
                stageProgress = 1;
                coverImage = renderer.loadImage("/cover0.png");
                break;
            case 161:
                coverWideImages = null;
                if (menuBackImage == null) {
                    menuBackImage = renderer.loadImage("/mback.png");
                }
                break;
            case 164:
                renderer.resetSelection();
                if (menuBackImage == null) {
                    menuBackImage = renderer.loadImage("/mback.png");
                }
                break;
            case 211:
                levelImages = null;
                renderer.resetSelection();
                menuChoiceMade = false;
                coverWideImages = null;
                // Cursor placement offsets for the difficulty list; the main menu and stage list
                // set their own values.
                renderer.cursorOffsetY = 35;
                renderer.cursorExtraY = 25;
                ndImages = null;
                ndImages = new Image[2];
                for (int index = 0; index < ndImages.length; index++) {
                    ndImages[index] = renderer.loadImage("/nd" + index + ".png");
                }
                break;
            case 221://选择关卡界面
                ndImages = null;
                renderer.resetSelection();
                renderer.cursorOffsetY = 20;
                renderer.cursorExtraY = 10;
                menuChoiceMade = false;
                // levelIndex is refreshed from payhk before the list is built, so the list length
                // reflects stored progress.
                levelIndex = loadStageRms(levelIndex);
                levelImages = null;
                levelImages = new Image[2];
                stageBackImage = renderer.loadImage("/backwzd.png");
                for (int index = 0; index < levelImages.length; index++) {
                    levelImages[index] = renderer.loadImage("/leve" + index + ".png");
                }
                break;
        }
    }

    /**
     * Releases every level image, sprite and actor, restores 4 lives and the default flags,
     * rewinds the map and clears the Sprite cache; called when entering the main menu.
     */
    public void resetLevel() {    //重新开始
        mapImage = null;
        uiImage = null;
        jsgrImage = null;
        donliImage = null;
        mapBackImages = null;
        actors = null;
        lifeCount = 4;
        enemyParachutes = null;
        levelRound = 0;
        triggered = false;
        hitTargetFlag = true;
        bombSprite = null;
        carSprites = null;
        enemySprites = null;
        planeSprite = null;
        heroSprite = null;
        heroTompImage = null;
        heiyingImage = null;
        actors = null;
        numberImage = null;
        resetFlags();
        mapScroller.reset();
        Sprite.clearCache();
        System.gc();
    }

    /**
     * Spreads stage loading over frames by subState while drawLoadingBar shows progress; steps 3
     * and 6 to 9 only advance the counter, and step 10 waits for the fire key before entering
     * battle.
     */
    public void updateLevelLoad() {
        switch (subState) {
            case 0:
                battleState = 0;
                // A retry replays the same stage and restores currentScore from newScore;
                // otherwise the next stage loads, e.g. selectedStage 2 becomes 3 after stage 2
                // ends.
                if (!retryStage) {
                    selectedStage++;
                } else {
                    scoreBoard.currentScore = scoreBoard.newScore;
                    retryStage = false;
                }
                // A stage picked in the menu overrides the increment for this one load.
                if (stageChosen) {
                    selectedStage = chosenStage;
                    stageChosen = false;
                }
                levelIndex = loadStageRms(levelIndex);
                // Keeps payhk holding the highest stage reached: with 3 stored, loading stage 2
                // writes nothing and loading stage 4 writes 4.
                if (levelIndex < selectedStage) {
                    saveStageRms(selectedStage);
                }
                lifeCount = 4;
                uiImage = null;
                donliImage = null;
                jsgrImage = null;
                actors = null;
                enemyParachutes = null;
                levelRound = 0;
                numberImage = null;
                triggered = false;
                hitTargetFlag = true;
                bombSprite = null;
                carSprites = null;
                enemySprites = null;
                planeSprite = null;
                heroSprite = null;
                actors = null;
                // continueFlag becomes true while highStage is 1 or less and is saved together
                // with highStage.
                if (highStage <= 1) {
                    continueFlag = true;
                }
                saveProgressRms(highStage);
                resetFlags();
                mapScroller.reset();
                Sprite.clearCache();
                System.gc();
                subState++;
                break;
            case 1:
                // 30 actors; slot 0 is the hero and skips both the fall speed setup here and the
                // bomb sprite of step 5.
                actors = new Enemy[30];
                for (int index = 0; index < actors.length; index++) {
                    actors[index] = new Enemy();
                }
                for (int index = 1; index < actors.length; index++) {
                    actors[index].setFallSpeedRange(difficulty, selectedStage);
                }
                //加载地图
                mapImage = renderer.loadImage("/map" + selectedStage + ".png");
                // The map name matches the image, e.g. "map3" with /map3.png on stage 3.
                mapScroller.load(mapImage, "map" + selectedStage, false, selectedStage);
                loadStageImages();
                subState++;
                break;
            case 2:
                heroSprite = new Sprite("/tomp.sprite", "/tomp.png");
                // The animation index equals lifeCount, so the hero panel shows the lives left.
                heroSprite.setAnimation(lifeCount, true);
                heroSprite.setVisible(true);
                numberImage = renderer.loadImage("/number.png");
                uiImage = renderer.loadImage("/ui.png");
                heroTompImage = renderer.loadImage("/herotomp.png");
                heiyingImage = renderer.loadImage("/heiying.png");
                subState++;
                break;
            case 3:
                subState++;
                break;
            case 4:
                // Three text lines in a 230-wide box whose top is four line heights above the
                // bottom; on stage 3 this first round reads /3-0.txt.
                dialogBox = new StoryDialog("/" + selectedStage + "-" + levelRound + ".txt", renderer.font, 0, 320 - renderer.lineHeight * 4, 230, renderer.lineHeight * 3, renderer.lineHeight);
                levelRound++;
                subState++;
                break;
            case 5:
                for (int index = 1; index < actors.length; index++) {
                    actors[index].initSprite("/bomb.sprite", "/bomb.png");
                }
                subState++;
                break;
            case 6:
                subState++;
                break;
            case 7:
                subState++;
                break;
            case 8:
                subState++;
                break;
            case 9:
                subState++;
                break;
            case 10:
                // From stage 2 on, a stored payhkss value of 1 or less sends the fire key to scene
                // 182 instead of the battle; stage 1 always goes to battle.
                if (selectedStage >= 2) {
                    if (loadProgressRms(highStage) <= 1) {
                        if (lastKeyCode == -1005) {
                            lastKeyCode = 0;
                            setScene(182);
                            subState = 0;
                        }
                    } else {
                        if (lastKeyCode == -1005) {
                            lastKeyCode = 0;
                            setScene(8);
                            subState = 0;
                        }
                    }
                } else {
                    if (lastKeyCode == -1005) {
                        lastKeyCode = 0;
                        setScene(8);
                        subState = 0;
                    }
                }
                break;
        }
    }

    /**
     * 1000 frames, about 20 s at 20 ms a frame, then music stops and the loop ends.
     */
    public void tickEnding() {
        if (endTimer < 1000) {
            endTimer++;
        } else {
            renderer.player.stop();
            running = false;
        }
    }

    public void drawErrorScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16777215);
        // Centres four CJK characters: x = (240 - 4 * cjkCharWidth) >> 1, since shift binds looser
        // than minus; with a width of 12, x is 96.
        graphics.drawString("非法程序", 240 - renderer.cjkCharWidth * 4 >> 1, 320 - renderer.lineHeight >> 1, 0);
    }

    /**
     * Loads the background layers and stage objects for selectedStage; it must run after loading
     * step 1 has created actors and loaded the map, since it configures actors[0] and, on stage 4,
     * sizes carSprites from the map.
     */
    public void loadStageImages() {
        switch (selectedStage) {
            case 1:
                groundOffset = 160;
                // Stage 1 puts skyOffset 96 below the ground line: 160 + 96 = 256.
                skyOffset = 96 + groundOffset;
                mapBackImages = null;
                mapBackImages = new Image[2];
                for (int index = 0; index < mapBackImages.length; index++) {
                    mapBackImages[index] = renderer.loadImage("/map" + selectedStage + "back" + index + ".png");
                }
                jsgrImage = renderer.loadImage("/jsgr.png");
                donliImage = renderer.loadImage("/donli.png");
                // On stages 1 and 4 the hero is a single sprite placed at world x 64, 128 below
                // the ground line.
                actors[0].setupSprite("/motu.sprite", "/motu.png", 64, groundOffset + 128);
                break;
            case 2:
            case 3:
            case 5:
                groundOffset = 160;
                skyOffset = groundOffset;
                mapBackImages = null;
                mapBackImages = new Image[2];
                for (int index = 0; index < mapBackImages.length; index++) {
                    mapBackImages[index] = renderer.loadImage("/map" + selectedStage + "back" + index + ".png");
                }
                actors[0].setupSprites("/hero.sprite", "/hero.png", 64, groundOffset + 64, "/yanqi.sprite", "/yanqi.png", "/zi.sprite", "/zi.png");
                planeSprite = new Sprite("/aeronef.sprite", "/aeronef.png");
                planeSprite.setAnimation(1, true);
                planeSprite.setVisible(false);
                enemySprites = new Sprite[5];
                for (int index = 0; index < enemySprites.length; index++) {
                    enemySprites[index] = new Sprite("/tiao.sprite", "/tiao.png");
                    enemySprites[index].setAnimation(0, false);
                    enemySprites[index].setVisible(true);
                }
                enemyX = new int[enemySprites.length];
                enemyY = new int[enemySprites.length];
                for (int index = 0; index < enemyX.length; index++) {
                    // Ground sprites sit 256 apart starting at world x 256: 256, 512, 768, 1024
                    // and 1280, all at y 160 + 22 = 182.
                    enemyX[index] = 256 + index * 256;
                    enemyY[index] = groundOffset + 22;
                }
                enemyParachutes = new Sprite[enemySprites.length];
                for (int index = 0; index < enemyParachutes.length; index++) {
                    enemyParachutes[index] = new Sprite("/lai.sprite", "/lai.png");
                    enemyParachutes[index].setAnimation(0, true);
                    enemyParachutes[index].setVisible(true);
                }
                // The stage-end target sits at world x 3744, 32 below the ground line; checkDialog
                // fires when the hero touches it.
                bombX = 3744;
                bombY = groundOffset + 32;
                bombSprite = new Sprite("/dian.sprite", "/dian.png");
                bombSprite.setAnimation(0, true);
                bombSprite.setVisible(true);
                bombSprite.setPosition(bombX, bombY);
                break;
            case 4:
                groundOffset = 160;
                skyOffset = groundOffset;
                mapBackImages = null;
                mapBackImages = new Image[2];
                for (int index = 0; index < mapBackImages.length; index++) {
                    mapBackImages[index] = renderer.loadImage("/map" + selectedStage + "back" + index + ".png");
                }
                jsgrImage = renderer.loadImage("/jsgr.png");
                donliImage = renderer.loadImage("/donli.png");
                actors[0].setupSprite("/car.sprite", "/car.png", 64, groundOffset + 128);
                // One car sprite per entry in the map's pixelXs list; updateBattle places each at
                // that tile's pixel position.
                carSprites = new Sprite[mapScroller.pixelXs.length];
                for (int index = 0; index < carSprites.length; index++) {
                    carSprites[index] = new Sprite("/bomb.sprite", "/bomb.png");
                    carSprites[index].setVisible(true);
                    carSprites[index].setAnimation(23, true);
                }
                break;
        }
    }

    /**
     * Pause menu: selection 0 opens the music prompt, 1 help, 2 about, 3 quits to the main menu,
     * and the -1007 soft key returns to battle; paused stays true on return, so scene 8 waits for
     * another -1007 press in clearPauseKey.
     */
    public void handleMenuPress() {
        if (lastKeyCode == -1006 || lastKeyCode == -1005) {
            switch (renderer.selectedIndex) {
                case 0:
                    setScene(5);
                    repaint();
                    break;
                case 1://帮助游戏说明
                    setScene(4);
                    break;
                case 2://游戏 关于
                    setScene(3);
                    break;
                case 3:
                    setScene(2);
                    break;
            }
        }
        if (lastKeyCode == -1007) {
            setScene(8);
        }
    }

    /**
     * Draws the soft-key bar and the paused screen over the battle; the renderer receives the
     * pause flags to choose what to show.
     */
    public void drawPauseOverlay(Graphics graphics) {
        renderer.drawMenuBar(graphics, softKeyImage, softKeysSwapped, pauseMenuOpen, paused);
        renderer.drawPausedScreen(graphics, softKeyImage, softKeysSwapped, paused);
    }


    /**
     * The only way out of paused in scene 8: the -1007 soft key clears paused and closes the bar.
     */
    public void clearPauseKey() {
        if (lastKeyCode == -1007) {
            lastKeyCode = 0;
            paused = false;
            pauseMenuOpen = false;
        }
    }

    /**
     * 方法名 updateBattle
     * <p>
     * 方法描述 作用于battleState
     */
    public void updateBattle() {
        // Story state 0 skips all world updates; every other state first handles the pause bar,
        // scrolling, stage flags, plane, cars, falling actors and side spawns, and only then runs
        // its own case.
        if (battleState != 0) {
            for (int index = 1; index < 10; index++) {
                if (actors[index].wobbleTimer > 0) {
                    actors[index].wobbleTimer -= randomRange(1, 2, false);
                }
            }
            // The bar is offered only while the hero is not game over and no end dialog (state 14)
            // runs: the first soft press opens it, then -1006 enters the pause menu and -1007
            // closes it.
            if (!actors[0].gameOver && battleState != 14) {
                if (!pauseMenuOpen) {
                    if (lastKeyCode == -1006 || lastKeyCode == -1007) {
                        lastKeyCode = 0;
                        pauseMenuOpen = true;
                    }
                } else {
                    if (lastKeyCode == -1006) {
                        lastKeyCode = 0;
                        paused = true;
                        setScene(164);
                    }
                    if (lastKeyCode == -1007) {
                        lastKeyCode = 0;
                        pauseMenuOpen = false;
                    }
                }
            }

            updateBackScroll();
            updateStageFlags();
            if (planeSprite != null) {
                updatePlane();
            }
            if (carSprites != null) {
                updateCars();
            }
            updateActors();
            updateEnemies();
        }
        switch (battleState) {
            case 0: //剧情
                switch (selectedStage) {
                    case 1:
                    case 4:
                        // During the story the next state comes from the hero's story method fed
                        // with the dialog's advance result; stages 1 and 4 use a different method
                        // than 2, 3 and 5.
                        battleState = actors[0].playStory(dialogBox.advance());
                        break;
                    case 2:
                    case 3:
                    case 5:
                        battleState = actors[0].playStorySimple(dialogBox.advance());
                        break;
                }

                // The fire key or the -1006 soft key completes the current dialog line at once.
                if (lastKeyCode == -1005 || lastKeyCode == -1006) {
                    lastKeyCode = 0;
                    dialogBox.finishLine();
                }

                dialogBox.advance();
                break;
            case 1:
                switch (selectedStage) {
                    case 1:
                    case 4:
                        updateHeroMotion();
                        moveHero();
                        battleState = actors[0].playIdle();
                        break;
                    case 2:
                    case 3:
                    case 5:
                        updateHeroMotion();
                        moveHero();
                        battleState = actors[0].performAction(lastKeyCode);
                        checkBackJump();
                        checkForwardJump();
                        checkDialog();
                        updateIdle();
                        // Clears the once-per-change score guard so the next addScore or
                        // deductHitScore takes effect.
                        if (scoreBoard.finished) {
                            scoreBoard.finished = false;
                        }
                        break;
                }
                break;
            case 2:
                actors[0].updateTag(lastKeyCode);
                updateHeroMotion();
                moveHero();
                battleState = actors[0].performAction(lastKeyCode);
                checkBackJump();
                checkForwardJump();
                checkDialog();
                if (scoreBoard.finished) {
                    scoreBoard.finished = false;
                }
                break;
            case 3: //被击中
                // The first frame of a hit starts the 30-frame blink and marks a life to take;
                // later frames of the same hit do not restart it.
                if (!hitPending && lifeCount > 0) {
                    hitFlashTimer = hitFlashFrames;
                    hitPending = true;
                }
                switch (selectedStage) {
                    case 1:
                    case 4:
                        battleState = actors[0].handleDamage(lifeCount);
                        break;
                    case 2:
                    case 3:
                    case 5:
                        battleState = actors[0].handleDamageWithDir(lifeCount);
                        break;
                }
                // deductHitScore takes 100 once per hit, as its finished guard stays set until
                // state 1 or 2 clears it.
                deductHitScore();
                break;
            case 4:
                switch (selectedStage) {
                    case 1:
                    case 4:
                        battleState = actors[0].restoreState(lastKeyCode);
                        break;
                    case 2:
                    case 3:
                    case 5:
                        battleState = actors[0].restoreStateWithDir(lastKeyCode);
                        break;
                }
                addScore();
                break;
            case 6:
                moveBackward();
                battleState = actors[0].jumpBack();
                break;
            case 7:
                moveForward();
                // jumpForward receives the hero's screen x, world x plus scrollX.
                battleState = actors[0].jumpForward(actors[0].posX + mapScroller.scrollX);
                break;
            case 8: //后退
                moveHero();
                updateHeroMotion();
                battleState = actors[0].stepBack(lastKeyCode);
                break;
            case 10:
                switch (selectedStage) {
                    case 2:
                    case 3:
                    case 5:
                        battleState = actors[0].defeat();
                        break;
                }
                // markHeroDone runs every frame in state 10 and waits there for a soft key or
                // fire.
                markHeroDone();
                break;
            case 11:
                sweepActive = 1;
                battleState = actors[0].fallDown();
                break;
            case 12:
                battleState = actors[0].dodge(lastKeyCode);
                addScore();
                break;
            case 13:
                updateHeroMotion();
                battleState = actors[0].hurtBy(lastKeyCode);
                addScore();
                tickMessage();
                break;
            case 14:
                clearActors();
                if (lastKeyCode == -1005 || lastKeyCode == -1006) {
                    dialogBox.finishLine();
                }
                if (dialogBox.advance()) {
                    hitTargetFlag = false;
                }
                // State 14 plays the end dialog with the hero hidden, feeding the target sprite
                // and dialog to actors[0].hitTarget.
                battleState = actors[0].hitTarget(bombSprite, hitTargetFlag, dialogBox.advance(), dialogBox);
                break;
            case 15:
                battleState = actors[0].launch();
                break;
            case 16:
                battleState = actors[0].knockback(actors[0].lives, actors[0].stepSize);
                break;
            case 17:
                // Finishing stage 5 shows the credits; earlier stages go to loading, which moves
                // on to the next stage.
                if (selectedStage == 5) {
                    setScene(16);
                } else {
                    setScene(7);
                }
                scoreBoard.newScore += scoreBoard.currentScore;
                break;
        }  //battlestate结束
        // Life loss waits for the blink: a hit on frame f sets the timer to 30, it drops by one
        // per frame, and the frame after it reaches 0 takes the life and updates the hero panel.
        if (!lifeLocked && lifeCount > 0 && hitPending && hitFlashTimer == 0) {
            lifeCount--;
            heroSprite.setAnimation(lifeCount, true);
            hitPending = false;
        }
        if (hitFlashTimer > 0) {
            hitFlashTimer--;
        }
        addScrollScore();
        // The hero panel is drawn at a fixed screen position, unaffected by scrolling.
        heroSprite.setPosition(83, 70);
        heroSprite.updateFrame();
        if (carSprites != null) {
            for (int index = 0; index < carSprites.length; index++) {
                // Cars follow their tile's pixel position, shifted down by groundOffset and by the
                // scroll offsets.
                carSprites[index].setPosition(mapScroller.getPixelX(index) + mapScroller.scrollX, mapScroller.getPixelY(index) + groundOffset + mapScroller.scrollY);
                carSprites[index].updateFrame();
            }
        }
        if (bombSprite != null) {
            bombSprite.setPosition(bombX + mapScroller.scrollX, bombY + mapScroller.scrollY);
            bombSprite.updateFrame();
        }
        if (enemySprites != null) {
            for (int index = 0; index < enemySprites.length; index++) {
                enemySprites[index].setPosition(enemyX[index] + mapScroller.scrollX, enemyY[index] + mapScroller.scrollY);
                enemySprites[index].updateFrame();
            }
        }
        if (enemyParachutes != null) {
            for (int index = 0; index < enemyParachutes.length; index++) {
                // Each parachute is drawn directly above its ground sprite by that sprite's
                // height.
                enemyParachutes[index].setPosition(enemyX[index] + mapScroller.scrollX, enemyY[index] + mapScroller.scrollY - enemySprites[index].getHeight());
                enemyParachutes[index].updateFrame();
            }
        }
        if (planeSprite != null) {
            planeSprite.setPosition(planeX + mapScroller.scrollX, planeY + mapScroller.scrollY);
            planeSprite.updateFrame();
        }
        // Every actor receives the current scroll offsets before its sprites update.
        for (int index = 0; index < actors.length; index++) {
            actors[index].moveBy(mapScroller.scrollX, mapScroller.scrollY);
            actors[index].updateSprites();
        }
    }

    /**
     * Payment flow for scene 1333, driven by sceneManager.currentState: -1 picks the first screen,
     * 9 and 10 offer sending, 11 sends, 12 shows failure, 13 goes to loading, and 14 and 15 offer
     * a continue after defeat.
     */
    public void updateSelectMenu() {
        switch (sceneManager.currentState) {
            case -1:
                // loadState picks the first screen: stateTwo goes straight to loading (13),
                // stateOne shows smsReturnHint, anything else shows smsIntro; lineCount is zeroed
                // before each wrapText because drawSelectMenu sizes its box from it.
                if (sceneManager.loadState() == sceneManager.stateTwo) {
                    sceneManager.currentState = 13;
                } else if (sceneManager.loadState() == sceneManager.stateOne) {
                    sceneManager.currentState = 10;
                    renderer.lineCount = 0;
                    menuTexts = null;
                    menuTexts = renderer.wrapText(sceneManager.smsReturnHint);
                } else {
                    sceneManager.currentState = 9;
                    renderer.lineCount = 0;
                    menuTexts = null;
                    menuTexts = renderer.wrapText(sceneManager.smsIntro);
                }
                break;

            case 9:
                // The -1006 soft key or fire starts sending (11); the -1007 soft key resets the
                // flow to -1 and returns to the main menu.
                if (lastKeyCode == -1006 || lastKeyCode == -1005) {
                    lastKeyCode = 0;
                    sceneManager.currentState = 11;
                    renderer.lineCount = 0;
                    menuTexts = null;
                    menuTexts = renderer.wrapText(sceneManager.sendingText);
                }
                if (lastKeyCode == -1007) {
                    lastKeyCode = 0;
                    sceneManager.currentState = -1;
                    setScene(2);
                }
                break;

            case 10:
                if (lastKeyCode == -1006 || lastKeyCode == -1005) {
                    lastKeyCode = 0;
                    sceneManager.currentState = 11;
                }
                if (lastKeyCode == -1007) {
                    lastKeyCode = 0;
                    setScene(2);
                }
                break;

            case 11:
                // pay runs each frame while in state 11; on 0 the flow moves to loading only when
                // loadState reports stateTwo, otherwise state 11 stays and pay is called again
                // next frame.
                switch (sceneManager.pay((byte) 14)) {
                    case 0: //付款成功
                        if (sceneManager.loadState() == sceneManager.stateTwo) {
                            sceneManager.currentState = 13;
                        }
                        break;
                    case 1: //付款失败
                        sceneManager.currentState = 12;
                        renderer.lineCount = 0;
                        menuTexts = null;
                        menuTexts = renderer.wrapText(sceneManager.sendFailText);
                        break;
                    case 2: //付款失败
                        sceneManager.currentState = 12;
                        renderer.lineCount = 0;
                        menuTexts = null;
                        menuTexts = renderer.wrapText(sceneManager.sendFailText);
                        break;
                }
                break;

            case 12: //付款失败
                // From the failure screen, the -1007 soft key goes back to the offer that matches
                // the stored state, with its hint text rewrapped.
                if (lastKeyCode == -1007) {
                    lastKeyCode = 0;
                    if (sceneManager.loadState() == sceneManager.stateOne) {
                        sceneManager.currentState = 10;
                        renderer.lineCount = 0;
                        menuTexts = null;
                        menuTexts = renderer.wrapText(sceneManager.smsReturnHint);
                    } else if (sceneManager.loadState() == sceneManager.stateTwo) {
                        sceneManager.currentState = 10;
                        renderer.lineCount = 0;
                        menuTexts = null;
                        menuTexts = renderer.wrapText(sceneManager.smsCountHint);
                    } else if (sceneManager.loadState() != sceneManager.stateOne
                            && sceneManager.loadState() != sceneManager.stateTwo) {
                        sceneManager.currentState = 9;
                        renderer.lineCount = 0;
                        menuTexts = null;
                        menuTexts = renderer.wrapText(sceneManager.smsIntro);
                    }
                }
                break;

            case 13:
                // Entering loading from here; step 0 then picks the stage and loads it.
                setScene(7);
                break;

            case 14:
                if (lastKeyCode == -1006 || lastKeyCode == -1005) {
                    lastKeyCode = 0;
                    // trySend result 0 resumes the stage through startStageLevel and parks the
                    // flow at 11111, a value no case here handles; 1 or 2 keep this offer open.
                    switch (sceneManager.trySend((byte) 12)) {
                        case 0: //付款成功
                            sceneManager.currentState = 11111;
                            startStageLevel();
                            renderer.lineCount = 0;
                            break;
                        case 1:
                            sceneManager.currentState = 14;
                            break;
                        case 2:
                            sceneManager.currentState = 14;
                            break;
                    }
                }
                // Declining the continue adds currentScore to newScore, inserts it into the table
                // and shows the table.
                if (lastKeyCode == -1007) {
                    lastKeyCode = 0;
                    scoreBoard.newScore += scoreBoard.currentScore;
                    scoreBoard.insertScore();
                    sceneManager.currentState = -1;
                    setScene(161);
                    renderer.lineCount = 0;
                }
                break;

            case 15:
                if (lastKeyCode == -1006 || lastKeyCode == -1005) {
                    lastKeyCode = 0;
                    switch (sceneManager.trySend((byte) 12)) {
                        case 0: //付款成功
                            sceneManager.currentState = 11111;
                            startStageLevel();
                            renderer.lineCount = 0;
                            break;
                        case 1:
                            sceneManager.currentState = 15;
                            break;
                        case 2:
                            sceneManager.currentState = 15;
                            break;
                    }
                }
                if (lastKeyCode == -1007) {
                    lastKeyCode = 0;
                    // Declining in state 15 moves to state 13, which starts loading on the next
                    // frame.
                    sceneManager.currentState = 13;
                    renderer.lineCount = 0;
                }
                break;
        }
    }

    /**
     * Draws the payment screens on black: a bordered box at the bottom sized to lineCount + 2
     * lines plus 6, e.g. with lineCount 3 and lineHeight 20 the box starts at y 320 - 100 - 6 =
     * 214 and is 106 high.
     */
    public void drawSelectMenu(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        switch (sceneManager.currentState) {
            case 9:
            case 10:
            case 14:
            case 15:
                graphics.setClip(0, 0, 240, 320);
                renderer.drawBorderBox(graphics, kImages,
                        0,
                        320 - (renderer.lineCount + 2) * renderer.lineHeight - 6,
                        240,
                        (renderer.lineCount + 2) * renderer.lineHeight + 6);
                for (int index = 0; index < menuTexts.length; index++) {
                    graphics.setColor(16777215);
                    // Text is clipped to the box's inner area, starting 2 + lineCount lines above
                    // the bottom and offset by the renderer's cursorOffsetY.
                    graphics.setClip(0, 320 - (renderer.lineCount + 2) * renderer.lineHeight, 240, (renderer.lineCount + 2) * renderer.lineHeight + 6);
                    graphics.drawString(menuTexts[index], renderer.textMargin, 320 - (renderer.lineCount + 2) * renderer.lineHeight + index * renderer.lineHeight + renderer.cursorOffsetY, 0);
                }
                graphics.setClip(0, 0, 240, 320);
                // The send label sits on the left and back on the right, swapped when
                // softKeysSwapped is true.
                if (!softKeysSwapped) {
                    graphics.drawString("发送", 5, 320 - renderer.lineHeight - 3, 0);
                    graphics.drawString("返回", 240 - renderer.cjkCharWidth * 2 - 5, 320 - renderer.lineHeight - 3, 0);
                } else {
                    graphics.drawString("返回", 5, 320 - renderer.lineHeight - 3, 0);
                    graphics.drawString("发送", 240 - renderer.cjkCharWidth * 2 - 5, 320 - renderer.lineHeight - 3, 0);
                }
                break;
            case 11:
            case 12: //付款失败
                graphics.setClip(0, 0, 240, 320);
                renderer.drawBorderBox(graphics, kImages,
                        0,
                        320 - (renderer.lineCount + 2) * renderer.lineHeight - 6,
                        240,
                        (renderer.lineCount + 2) * renderer.lineHeight + 6);
                for (int index = 0; index < menuTexts.length; index++) {
                    graphics.setColor(16777215);
                    graphics.setClip(0, 320 - (renderer.lineCount + 2) * renderer.lineHeight, 240, (renderer.lineCount + 2) * renderer.lineHeight + 6);
                    graphics.drawString(menuTexts[index], renderer.textMargin, 320 - (renderer.lineCount + 2) * renderer.lineHeight + index * renderer.lineHeight + renderer.cursorOffsetY, 0);
                }
                // Sending and failure screens show only the back label.
                if (!softKeysSwapped) {
                    graphics.drawString("返回", 240 - renderer.cjkCharWidth * 2 - 5, 320 - renderer.lineHeight - 3, 0);
                } else {
                    graphics.drawString("返回", 5, 320 - renderer.lineHeight - 3, 0);
                }
                break;
        }
    }

    /**
     * Resumes the stage after a paid continue: clears the falling actors, restores 4 lives,
     * restarts scrolling with the plane due in 50 frames, and returns to battle state 1 in scene
     * 8.
     */
    public void startStageLevel() {
        clearActors();
        lifeCount = 0;
        if (scrolling) {
            scrolling = false;
        }
        switch (selectedStage) {
            case 2:
                shotsFromRight = true;
                idleFlag = false;
                aimedBomb = true;
                lifeCount = 4;
                heroSprite.setAnimation(lifeCount, true);
                actors[0].setVisible(true);
                // A hero left of the visible area moves 120 forward; with a non-positive scrollX
                // this is the same test updateBackScroll uses to end the run, so the continue
                // doesn't end at once.
                if (actors[0].posX < Math.abs(mapScroller.scrollX)) {
                    actors[0].posX += screenWidth;
                }
                scrolling = true;
                scrollTimer = scrollLimit - 50;
                battleState = 1;
                break;
            case 3:
            case 5:
                enableFlags();
                lifeCount = 4;
                heroSprite.setAnimation(lifeCount, true);
                actors[0].setVisible(true);
                if (actors[0].posX < Math.abs(mapScroller.scrollX)) {
                    actors[0].posX += screenWidth;
                }
                scrolling = true;
                scrollTimer = scrollLimit - 50;
                battleState = 1;
        }
        actors[0].gameOver = false;
        paused = false;
        setScene(8);
    }

    /**
     * Touching the stage-end target loads the round's dialog, hides the hero and switches to state
     * 14.
     */
    public void checkDialog() {
        if (actors[0].collidesWith(bombSprite)) {
            dialogBox = new StoryDialog("/" + selectedStage + "-" + levelRound + ".txt", renderer.font, 0, 320 - renderer.lineHeight * 4, 230, renderer.lineHeight * 3, renderer.lineHeight);
            battleState = 14;
            actors[0].setVisible(false);
        }
    }


    /**
     * Clears sweepActive 50 frames after it has been set; called once per frame from updateIdle.
     */
    public void tickFlash() {
        if (blinkTimer < 50) {
            blinkTimer++;
        } else {
            sweepActive = 0;
            blinkTimer = 0;
        }
    }

    /**
     * Keeps state 13 for 100 frames, then returns to state 1.
     */
    public void tickMessage() {
        if (shakeTimer < 100) {
            shakeTimer++;
        } else {
            shakeTimer = 0;
            battleState = 1;
        }
    }

    /**
     * Draws back to front: background layers, wobble, map, ground sprites, parachutes, target,
     * cars, depth-sorted actors, power bar, hero panel, score, plane, front tiles, dialog, pause
     * overlay and game-over prompt.
     */
    public void drawBattle(Graphics graphics) {
        drawBackground(graphics);
        // Each of actors 1 to 9 with a running wobbleTimer applies its own wobble to the map
        // drawing.
        for (int index = 1; index < 10; index++) {
            if (actors[index].wobbleTimer > 0) {
                mapScroller.applyWobble(graphics, actors[index].wobbleTimer);
            }
        }
        mapScroller.draw(graphics, mapImage, groundOffset);
        if (enemySprites != null) {
            for (int index = 0; index < enemySprites.length; index++) {
                enemySprites[index].paint(graphics);
            }
        }

        if (enemyParachutes != null) {
            for (int index = 0; index < enemyParachutes.length; index++) {
                enemyParachutes[index].paint(graphics);
            }
        }
        if (bombSprite != null) {
            bombSprite.paint(graphics);
        }
        if (carSprites != null) {
            for (int index = 0; index < carSprites.length; index++) {
                carSprites[index].paint(graphics);
            }
        }
        drawActors(graphics);
        drawPowerBar(graphics);
        drawHeroLayer(graphics);
        drawScoreText(graphics);
        if (planeSprite != null) {
            planeSprite.paint(graphics);
        }
        // Front tiles are drawn after the actors, with the hero's y passed so the map can choose
        // what covers it.
        mapScroller.drawFrontTiles(graphics, mapImage, groundOffset, actors[0].posY);
        drawDialogBox(graphics);
        drawPauseOverlay(graphics);
        drawGameOver(graphics);
    }

    //检查汽车是否撞上炸弹
    public void updateCars() {
        // A car touching the hero switches to animation 19 once and sends the hero to the hit
        // state; finished cars are hidden.
        for (int index = 0; index < carSprites.length; index++) {
            if (carSprites[index].collidesWith(actors[0].sprite, 0, 1, carSprites[index].y, actors[0].posY)) {
                carSprites[index].setAnimation(19, false);
                battleState = 3;
            }
            if (carSprites[index].finished) {
                carSprites[index].setVisible(false);
            }
        }
    }

    /**
     * After 50 frames with no key held, picks state 12 or 13 at random; randomRange(12, 13, false)
     * yields value % 2 + 12, and a running sweepActive keeps state 1 instead.
     */
    public void updateIdle() {
        tickFlash();
        if (lastKeyCode == 0) {
            if (pauseTimer < 50) {
                pauseTimer++;
            } else {
                pauseTimer = 0;
                battleState = randomRange(12, 13, false);
                if (sweepActive != 0) {
                    battleState = 1;
                }
            }
        }
    }

    public void moveHero() {
        switch (selectedStage) {
            case 1:
                // Until the hero is within 120 of the map's end, the left key passes as -1003 and
                // any other value is replaced by -1004, so the hero moves right by itself.
                if (actors[0].posX < mapScroller.mapPixelWidth - screenWidth) {
                    if (lastKeyCode == -1003) {
                        actors[0].move(lastKeyCode, mapScroller, scrolling, false, groundOffset, 240, 320);
                    } else {
                        actors[0].move(-1004, mapScroller, scrolling, false, groundOffset, 240, 320);
                    }
                    break;
                }
                //到达地图终点，显示剧情
                clearActors();
                // The dialog loads once thanks to its loaded flag; fire or the -1006 soft key
                // completes the current line, and its end starts loading the next stage.
                if (!dialogBox.loaded) {
                    dialogBox = new StoryDialog("/" + selectedStage + "-" + levelRound + ".txt", renderer.font, 0, 320 - renderer.lineHeight * 4, 230, renderer.lineHeight * 3, renderer.lineHeight);
                    dialogBox.loaded = true;
                }
                if (lastKeyCode == -1005 || lastKeyCode == -1006) {
                    lastKeyCode = 0;
                    dialogBox.finishLine();
                }
                if (dialogBox.advance()) {
                    setScene(7);
                }
                break;
            case 2:
            case 3:
            case 5:
                actors[0].move(lastKeyCode, mapScroller, scrolling, false, groundOffset, 240, 320);
                break;
            case 4:
                if (actors[0].posX < mapScroller.mapPixelWidth - screenWidth) {
                    // Stage 4 passes left, up and down through; anything else becomes -1004,
                    // moving right.
                    if (lastKeyCode != -1003 && lastKeyCode != -1001 && lastKeyCode != -1002) {
                        actors[0].move(-1004, mapScroller, scrolling, false, groundOffset, 240, 320);
                    } else {
                        actors[0].move(lastKeyCode, mapScroller, scrolling, false, groundOffset, 240, 320);
                    }
                    break;
                }
                //到达地图终点，显示剧情
                clearActors();
                if (!dialogBox.loaded) {
                    dialogBox = new StoryDialog("/" + selectedStage + "-" + levelRound + ".txt", renderer.font, 0, 320 - renderer.lineHeight * 4, 230, renderer.lineHeight * 3, renderer.lineHeight);
                    dialogBox.loaded = true;
                }
                if (lastKeyCode == -1005 || lastKeyCode == -1006) {
                    lastKeyCode = 0;
                    dialogBox.finishLine();
                }
                if (dialogBox.advance()) {
                    setScene(7);
                }
                break;
        }
    }

    //按键控制主角速度和动力槽
    public void updateHeroMotion() {
        // Sets hero speed and the power gauge from keys; on stages 1 and 4, power above 57
        // overheats the hero, forcing speed 1 for 20 frames.
        switch (selectedStage) {
            case 1:
                // Left brakes to speed 1; right starts a boost only when boostTimer is 0, adding
                // 40 power and 20 frames of boost.
                if (lastKeyCode == -1003) {
                    actors[0].velocityX = 1;
                    actors[0].climbStep = 0;
                } else if (lastKeyCode == -1004) {
                    lastKeyCode = 0;
                    if (actors[0].boostTimer == 0) {
                        actors[0].boosting = true;
                        actors[0].power += 40;
                        actors[0].boostTimer = 20;
                    }
                }
                if (!actors[0].overheated) {
                    // A boost raises velocityX by 1 per frame for 20 frames; without a boost speed
                    // decays back to 6 and power drains 1 per frame.
                    if (actors[0].boosting) {
                        actors[0].velocityX++;
                        actors[0].climbStep = 0;
                        if (actors[0].boostTimer > 0) {
                            actors[0].boostTimer--;
                        } else {
                            actors[0].boosting = false;
                        }
                    } else {
                        if (actors[0].velocityX > 6) {
                            actors[0].velocityX--;
                        } else {
                            actors[0].velocityX = 6;
                            actors[0].climbStep = 0;
                        }
                        if (actors[0].power > 0) {
                            actors[0].power--;
                        }
                    }
                    // Example: a second boost right after the first takes power from 40 to 80,
                    // over 57, so it overheats; after one boost power must drain to 17 or less, 23
                    // frames, before another boost is allowed without overheating.
                    if (actors[0].power > 57) {
                        actors[0].boostTimer = 20;
                        actors[0].velocityX = 1;
                        actors[0].climbStep = 0;
                        actors[0].overheated = true;
                    }
                } else if (actors[0].boostTimer > 0) {
                    actors[0].boostTimer--;
                } else {
                    actors[0].overheated = false;
                }
                break;
            case 2:
            case 3:
            case 5:
                // A paralyzed hero crawls at speed 1 while tickStun counts down; otherwise speed
                // is 4, its sign chosen by facing when flipped is set.
                if (actors[0].paralyzed) {
                    actors[0].velocityX = 1;
                    actors[0].climbStep = 1;
                    actors[0].tickStun();
                } else if (battleState != 13) {
                    if (!actors[0].flipped) {
                        actors[0].velocityX = 4;
                        actors[0].climbStep = 4;
                    } else {
                        switch (actors[0].facing) {
                            case 0:
                                actors[0].velocityX = -4;
                                actors[0].climbStep = 4;
                                break;
                            case 1:
                                actors[0].velocityX = 4;
                                actors[0].climbStep = 4;
                                break;
                        }
                    }
                } else {
                    // In state 13 the hero is pushed at speed 1 using the same key choice as
                    // moveForward.
                    actors[0].velocityX = 1;
                    actors[0].climbStep = 0;
                    switch (actors[0].facing) {
                        case 0:
                            actors[0].move(-1004, mapScroller, scrolling, false, groundOffset, 240, 320);
                            break;
                        case 1:
                            actors[0].move(-1003, mapScroller, scrolling, false, groundOffset, 240, 320);
                            break;
                    }
                }
                break;
            case 4:
                // Stage 4 mirrors stage 1, but a boost adds 20 power and sets speed straight to 8,
                // and three back-to-back boosts reach 60, over 57.
                if (lastKeyCode == -1003) {
                    actors[0].velocityX = 1;
                    actors[0].climbStep = 0;
                } else if (lastKeyCode == -1004) {
                    lastKeyCode = 0;
                    if (actors[0].boostTimer == 0) {
                        actors[0].boosting = true;
                        actors[0].power += 20;
                        actors[0].boostTimer = 20;
                    }
                }
                if (!actors[0].overheated) {
                    if (actors[0].boosting) {
                        actors[0].velocityX = 8;
                        actors[0].climbStep = 0;
                        if (actors[0].boostTimer > 0) {
                            actors[0].boostTimer--;
                        } else {
                            actors[0].boosting = false;
                        }
                    } else {
                        if (actors[0].velocityX > 6) {
                            actors[0].velocityX--;
                        } else {
                            actors[0].velocityX = 6;
                            actors[0].climbStep = 3;
                        }
                        if (actors[0].power > 0) {
                            actors[0].power--;
                        }
                    }
                    if (actors[0].power > 57) {
                        actors[0].boostTimer = 20;
                        actors[0].velocityX = 1;
                        actors[0].climbStep = 1;
                        actors[0].overheated = true;
                    }
                } else if (actors[0].boostTimer > 0) {
                    actors[0].boostTimer--;
                } else {
                    actors[0].overheated = false;
                }
                break;
        }
    }

    /**
     * While scrolling, the map advances by scroll(3, 1) each frame; a hero whose screen x falls
     * below 0 ends the run through state 10.
     */
    public void updateBackScroll() {
        if (scrolling) {
            mapScroller.scroll(3, 1);
            if (actors[0].posX + mapScroller.scrollX < 0) {
                battleState = 10;
            }
        }
    }

    /**
     * Enables each stage's threats once, the first frame the hero passes world x 200; stages 1 and
     * 4 also force scrolling off every frame.
     */
    public void updateStageFlags() {
        switch (selectedStage) {
            case 1:
                scrolling = false;
                if (actors[0].posX > 200 && !triggered) {
                    enableChaseFlags();
                    triggered = true;
                }
                break;
            case 2:
                if (actors[0].posX > 200 && !triggered) {
                    aimedBomb = true;
                    scrolling = true;
                    planeEnabled = true;
                    shotsFromRight = true;
                    triggered = true;
                }
                break;
            case 3:
                if (actors[0].posX > 200 && !triggered) {
                    aimedBomb = true;
                    scatteredBombs = true;
                    scrolling = true;
                    planeEnabled = true;
                    shotsFromLeft = true;
                    shotsFromRight = true;
                    triggered = true;
                }
                break;
            case 4:
                scrolling = false;
                if (actors[0].posX > 200 && !triggered) {
                    enableChaseFlags();
                    triggered = true;
                }
                break;
            case 5:
                if (actors[0].posX > 200 && !triggered) {
                    aimedBomb = true;
                    scatteredBombs = true;
                    scrolling = true;
                    planeEnabled = true;
                    shotsFromLeft = true;
                    shotsFromRight = true;
                    triggered = true;
                }
                break;
        }
    }

    /**
     * Used by stages 1 and 4 at their trigger point and on retry.
     */
    public void enableChaseFlags() {
        aimedBomb = true;
        scatteredBombs = true;
    }

    public void enableFlags() {
        shotsFromLeft = true;
        shotsFromRight = true;
        idleFlag = false;
        aimedBomb = true;
        scatteredBombs = true;
    }

    /**
     * Default flag set for a new or reloaded level: plane off, no side shots or falling attacks,
     * and idleFlag stopping new plane passes.
     */
    public void resetFlags() {
        planeEnabled = false;
        shotsFromLeft = false;
        shotsFromRight = false;
        idleFlag = true;
        aimedBomb = false;
        scatteredBombs = false;
    }

    /**
     * Resets the cooldown of actors 1 to 29, turns off side shots and falling attacks, and ends
     * the current plane pass by setting rollProgress to maxRoll.
     */
    public void clearActors() {
        for (int index = 1; index < actors.length; index++) {
            actors[index].resetCooldown();
        }
        shotsFromLeft = false;
        shotsFromRight = false;
        idleFlag = true;
        aimedBomb = false;
        scatteredBombs = false;
        rollProgress = maxRoll;
    }

    //定时从两侧生成敌人
    public void updateEnemies() {
        // Spawn rounds run on counts 20, 40 and so on up to 5000; the count then wraps to 0, which
        // is skipped.
        if (tickCounter < 5000) {
            tickCounter++;
        } else {
            tickCounter = 0;
        }
        if (tickCounter % 20 == 0 && tickCounter != 0) {
            // At most one inactive left-side actor spawns per round, just off the left of the view
            // at -20 plus the scrolled distance; shotsFromLeft is passed along.
            for (int index = enemyStartIndex; index < enemyStartIndex + 5; index++) {
                if (!actors[index].active) {
                    actors[index].spawnProjectile(-20 + Math.abs(mapScroller.scrollX), groundOffset, 320, 2, shotsFromLeft);
                    break;
                }
            }
            // Every right-side actor is offered a spawn at 260 plus the scrolled distance, just
            // past the 240-wide view.
            for (int index = enemyStartIndex + 5; index < actors.length; index++) {
                actors[index].spawnProjectileLeft(260 + Math.abs(mapScroller.scrollX), groundOffset, 320, 11, shotsFromRight);
            }
        }
        // Active side actors set their dash speed from the key and whether they are on screen,
        // then chase the hero; right-side ones also get whether they are past the left edge.
        for (int index = enemyStartIndex; index < enemyStartIndex + 5; index++) {
            if (actors[index].active) {
                actors[index].setDashSpeed(lastKeyCode, isOnScreen(index));
                actors[index].pursue(actors[0], lastKeyCode);
            }
        }
        for (int index = enemyStartIndex + 5; index < actors.length; index++) {
            if (actors[index].active) {
                actors[index].setDashSpeed(lastKeyCode, isOnScreen(index));
                actors[index].attackMoveAlt(actors[0], lastKeyCode, isRightOfLeftEdge(index));
            }
        }
    }

    public void updateActors() {
        // Actor 1 attacks when aimedBomb is set, actors 2 to 9 spawn around the hero when
        // scatteredBombs is set, and all of 1 to 9 then fall, check the ground sprites and the
        // hero, and attack.
        actors[1].attackMove(actors[0], 0, aimedBomb);
        for (int index = 2; index < 10; index++) {
            actors[index].spawnAt(actors[0], 0, scatteredBombs, lastKeyCode, skyOffset, 240, 320, screenWidth, halfScreenWidth, spawnLimit);
        }
        for (int index = 1; index < 10; index++) {
            actors[index].fallIfIdle();
            if (enemySprites != null) {
                for (int spriteIndex = 0; spriteIndex < enemySprites.length; spriteIndex++) {
                    actors[index].chaseSprite(enemySprites[spriteIndex]);
                }
            }
            actors[index].chase(actors[0]);
            actors[index].attackPlayer(actors[0]);
        }
    }

    //飞机的飞行与投弹
    public void updatePlane() {
        // Plane cycle: start just off the right of the view, fly its pattern for maxRoll frames
        // (paused during a spread attack), leave to the left, wait scrollLimit frames hidden, then
        // restart unless idleFlag is set.
        if (planeEnabled) {
            if (!planeStarted) {
                // The start is in world coordinates: the scrolled distance plus 240 plus the
                // sprite width, so it enters from the right.
                planeX = Math.abs(mapScroller.scrollX) + 240 + planeSprite.getWidth();
                planeY = mapScroller.scrollY + planeSprite.getHeight();
                planeSprite.setPosition(planeX, planeY);
                planeSprite.setVisible(true);
                planeStarted = true;
            } else if (rollProgress < maxRoll) {
                // rollProgress does not advance while the spread attack runs, so it doesn't cut
                // the pass short.
                if (attackMode != 2) {
                    rollProgress++;
                }
                if (patrolTimer < 500) {
                    patrolTimer++;
                } else {
                    patrolTimer = 0;
                }
                switch (planeState) {
                    case 0:
                        if (!planeReturning) {
                            // Pattern 0 sweeps left until the sprite's screen x is at most its
                            // width, then right until it reaches 240, and repeats.
                            if (planeSprite.x > planeSprite.getWidth()) {
                                planeSprite.moveTo(planeX -= planeSpeedX, planeY -= planeSpeedY);
                                planeSprite.setAnimation(1, true);
                            } else {
                                planeReturning = true;
                            }
                        } else if (planeSprite.x < 240) {
                            planeSprite.moveTo(planeX += planeSpeedX, planeY -= planeSpeedY);
                            planeSprite.setAnimation(0, true);
                        } else {
                            planeReturning = false;
                        }
                        // Passing within 10 of the hero's x with no attack in flight picks a
                        // random mode 0 to 3; a paralyzed hero always gets mode 0, and mode 2 is
                        // not repeated while its tail is still counting.
                        if (planeX > actors[0].posX - 10 && planeX < actors[0].posX + 10 && !attackSent) {
                            attackMode = randomRange(0, 3, false);
                            if (actors[0].paralyzed) {
                                attackMode = 0;
                            }
                            if (retreatCount != 0 && attackMode == 2) {
                                attackMode = 0;
                            }
                            setupAttack();
                            attackSent = true;
                        }
                        break;
                    case 1:
                        // Pattern 1 flies right until past the hero by a sprite width, then
                        // triggers a spread attack once.
                        if (planeSprite.x < actors[0].posX + planeSprite.getWidth()) {
                            planeSprite.moveTo(planeX += planeSpeedX, planeY -= planeSpeedY);
                            planeSprite.setAnimation(0, true);
                            break;
                        }
                        planeSprite.moveTo(planeX += planeSpeedX, planeY -= planeSpeedY);
                        planeSprite.setAnimation(0, true);
                        if (!attackSent) {
                            attackMode = 2;
                            setupAttack();
                            attackSent = true;
                        }
                        break;
                    default:
                        break;
                }
            } else if (planeSprite.x > -planeSprite.getWidth()) {
                planeSprite.setAnimation(1, true);
                planeSprite.moveTo(planeX -= planeSpeedX, planeY -= planeSpeedY);
            } else {
                planeSprite.setVisible(false);
                if (!actors[0].gameOver) {
                    // While the hero isn't game over, the hidden plane waits scrollLimit frames;
                    // without idleFlag it then resets for a new pass.
                    if (scrollTimer < scrollLimit) {
                        scrollTimer++;
                    } else if (!idleFlag) {
                        rollProgress = 0;
                        planeStarted = false;
                        scrollTimer = 0;
                    }
                }
            }
        }
        // Modes 0, 1 and 3 use actor 10 as a single drop that ends when it lands or its hit method
        // succeeds; mode 2 uses actors 11 to 19.
        if (attackSent) {
            switch (attackMode) {
                case 0:
                    actors[10].checkStomp(actors[0]);
                    for (int index = 0; index < enemySprites.length; index++) {
                        actors[10].checkStompSprite(enemySprites[index]);
                    }
                    if (actors[10].drop(dropSpeed)) {
                        attackSent = false;
                    }
                    if (actors[10].tryPound(actors[0], lastKeyCode)) {
                        attackSent = false;
                    }
                    break;
                case 1:
                    if (actors[10].tryGrab(actors[0])) {
                        attackSent = false;
                    }
                    for (int index = 0; index < enemySprites.length; index++) {
                        actors[10].hitSprite(enemySprites[index]);
                    }
                    if (actors[10].drop(dropSpeed)) {
                        attackSent = false;
                    }
                    if (actors[10].tryCrouchAttack(actors[0], lastKeyCode)) {
                        attackSent = false;
                    }
                    break;
                case 2:
                    for (int index = 11; index < enemyStartIndex; index++) {
                        if (!actors[index].recovering) {
                            // At most one new drop per frame, and only on frames where patrolTimer
                            // is a multiple of 8; the break stops the scan at the launch.
                            if (patrolTimer % fireInterval == 0) {
                                actors[index].recovering = true;
                                dropIndex = index;
                                actors[index].attackStep = randomRange(0, 5, false);
                                // Each spread drop gets a random step and a random target y
                                // between the ground line plus the map's tileMargin and 320 minus
                                // tileMargin.
                                actors[index].launchFrom(planeX, planeY, randomRange(groundOffset + mapScroller.tileMargin, 320 - mapScroller.tileMargin, false), dropFrame, attackFlag);
                                break;
                            }
                        } else {
                            actors[index].drop(dropSpeed);
                            for (int spriteIndex = 0; spriteIndex < enemySprites.length; spriteIndex++) {
                                actors[index].markSpriteHit(enemySprites[spriteIndex]);
                            }
                            actors[index].strikeHeroSpread(actors[0], lastKeyCode);
                        }
                        // Once the last slot (19) has launched, the plane switches to pattern 0
                        // and the tail phase begins.
                        if (dropIndex == enemyStartIndex - 1) {
                            planeState = 0;
                            attackSent = false;
                            attackActive = true;
                        }
                    }
                    break;
                case 3:
                    actors[10].checkBump(actors[0]);
                    for (int index = 0; index < enemySprites.length; index++) {
                        actors[10].checkBumpSprite(enemySprites[index]);
                    }
                    if (actors[10].drop(dropSpeed)) {
                        attackSent = false;
                    }
                    if (actors[10].tryHeadbutt(actors[0], lastKeyCode)) {
                        attackSent = false;
                    }
                    break;
                default:
                    break;
            }
        }
        if (attackActive) {
            // For 100 frames the spread drops keep falling and striking; after that each gets
            // endAttack, and the first one returning true resets the tail counters.
            if (retreatCount < retreatLimit) {
                for (int index = 11; index < enemyStartIndex; index++) {
                    actors[index].drop(dropSpeed);
                    actors[index].strikeHeroSpread(actors[0], lastKeyCode);
                }
                retreatCount++;
            } else {
                for (int index = 11; index < enemyStartIndex; index++) {
                    sweepIndex = index;
                    if (actors[index].endAttack(enemyStartIndex - 1, sweepIndex)) {
                        retreatCount = 0;
                        sweepIndex = 0;
                        dropIndex = 0;
                        attackActive = false;
                    }
                }
            }
        }
    }

    /**
     * Per-mode settings: drop speeds 6, 4, 15 and 8, with the frame value passed to launchFrom;
     * modes 0, 1 and 3 aim at the hero's current y and launch actor 10 at once, while mode 2 only
     * resets the spread counters.
     */
    public void setupAttack() {
        switch (attackMode) {
            case 0:
                dropSpeed = 6;
                attackFlag = true;
                dropFrame = 31;
                planeYSave = actors[0].posY;
                actors[10].launchFrom(planeX, planeY, planeYSave, dropFrame, attackFlag);
                break;
            case 1:
                dropSpeed = 4;
                attackFlag = false;
                dropFrame = 28;
                planeYSave = actors[0].posY;
                actors[10].launchFrom(planeX, planeY, planeYSave, dropFrame, attackFlag);
                break;
            case 2:
                sweepIndex = 0;
                attackActive = false;
                dropIndex = 0;
                retreatCount = 0;
                dropSpeed = 15;
                attackFlag = true;
                dropFrame = 22;
                break;
            case 3:
                dropSpeed = 8;
                attackFlag = true;
                dropFrame = 32;
                planeYSave = actors[0].posY;
                actors[10].launchFrom(planeX, planeY, planeYSave, dropFrame, attackFlag);
                break;
            default:
                break;
        }
    }

    //动力槽
    public void drawPowerBar(Graphics graphics) {
        // Stages 1 and 4 only: the gauge image's upper half is shown full width, and its lower
        // half is drawn over the same spot clipped to power pixels wide, so the bar grows by one
        // pixel per power point.
        switch (selectedStage) {
            case 1:
            case 4:
                // The left edge is (240 - donli width) / 2 - 20; shift binds looser than minus, so
                // the halving applies to the difference.
                graphics.setClip((240 - donliImage.getWidth() >> 1) - 20, 320 - jsgrImage.getHeight() - 3, 240, jsgrImage.getHeight());
                graphics.drawImage(jsgrImage, 10 + (240 - donliImage.getWidth() >> 1) - 20, 320 - jsgrImage.getHeight() - 3, 0);
                graphics.setClip((240 - donliImage.getWidth() >> 1) - 20, 320 - (donliImage.getHeight() >> 1) - 8, 240,
                        donliImage.getHeight() >> 1);
                graphics.drawImage(donliImage, 40 + (240 - donliImage.getWidth() >> 1) - 20, 320 - (donliImage.getHeight() >> 1) - 8, 0);
                graphics.setClip(40 + (240 - donliImage.getWidth() >> 1) - 20, 320 - (donliImage.getHeight() >> 1) - 8, actors[0].power,
                        donliImage.getHeight() >> 1);
                graphics.drawImage(donliImage, 40 + (240 - donliImage.getWidth() >> 1) - 20, 320 - (donliImage.getHeight() >> 1) * 2 - 8, 0);
                graphics.setClip(0, 0, 240, 320);
                break;
            default:
                break;
        }
    }

    public void drawGameOver(Graphics graphics) {
        if (actors[0].gameOver) {
            renderer.drawContinuePrompt(graphics, softKeyImage, softKeysSwapped);
        }
    }


    /**
     * The panel image is drawn at the top-left corner with the lives sprite over it.
     */
    public void drawHeroLayer(Graphics graphics) {
        graphics.drawImage(uiImage, 0, 0, 0);
        heroSprite.paint(graphics);
    }

    public void checkBackJump() {
        if (lastKeyCode == KEY_NUM3) {
            lastKeyCode = 0;
            actors[0].jumpStartY = actors[0].posY;
            actors[0].flipped = true; //back jump keeps the facing from its first step
            battleState = 6;
        }
    }

    /**
     * Fire starts a forward jump from the current y; the jumping flag and the saved start y are
     * read by actors[0].jumpForward.
     */
    public void checkForwardJump() {
        if (lastKeyCode == -1005) {
            lastKeyCode = 0;
            actors[0].jumpStartY = actors[0].posY;
            actors[0].jumping = true;
            battleState = 7;
        }
    }

    /**
     * Run-over handling in state 10: side shots and falling attacks stop, scrolling ends, and
     * lifeCount becomes 0; then a soft key or fire retries (stages 1, 4) or opens the paid
     * continue (2, 3, 5), while -1007 posts the score and shows the table.
     */
    public void markHeroDone() {
        clearActors();
        lifeCount = 0;
        if (scrolling) {
            scrolling = false;
        }
        if (lastKeyCode == -1006 || lastKeyCode == -1005) {
            lastKeyCode = 0;
            switch (selectedStage) {
                case 1:
                case 4:
                    retryStage = true;
                    enableChaseFlags();
                    setScene(7);
                    break;
                case 2:
                case 3:
                case 5:
                    renderer.lineCount = 0;
                    menuTexts = null;
                    menuTexts = renderer.wrapText(sceneManager.resumeText);
                    sceneManager.currentState = 14;
                    setScene(1333);
                    break;
                default:
                    break;
            }
        }
        if (lastKeyCode == -1007) {
            lastKeyCode = 0;
            scoreBoard.newScore += scoreBoard.currentScore;
            scoreBoard.insertScore();
            sceneManager.currentState = -1;
            setScene(161);
        }
    }

    //地图每滚动100像素加分
    public void addScrollScore() {
        // Awards 10 when the scrolled distance is a nonzero multiple of 100 and the view hasn't
        // reached the map's end, e.g. at scrollX -300; the finished guard stops repeats while the
        // map stays on that value.
        if (Math.abs(mapScroller.scrollX) % 100 == 0 && Math.abs(mapScroller.scrollX) != 0
                && Math.abs(mapScroller.scrollX) + 240 != mapScroller.mapPixelWidth && !actors[0].gameOver && scrolling) {
            addScore();
        }
    }

    public void addScore() {
        if (!scoreBoard.finished) {
            // Capped so the score never passes 999998: 999988 + 10 is the last increase.
            if (scoreBoard.currentScore < 999989) {
                scoreBoard.currentScore += 10;
            }
            scoreBoard.finished = true;
        }
    }

    public void deductHitScore() {
        if (!scoreBoard.finished) {
            // Takes 100 per hit and floors at 0, so 80 becomes 0.
            if (scoreBoard.currentScore > 100) {
                scoreBoard.currentScore -= 100;
            } else {
                scoreBoard.currentScore = 0;
            }
            scoreBoard.finished = true;
        }
    }

    public void drawScoreText(Graphics graphics) {
        // The score sits 10 pixels right of the panel image, at y 20.
        drawNumbers(graphics, "" + scoreBoard.currentScore, numberImage, uiImage.getWidth() + 10, 20);
    }

    public void moveForward() {
        // Facing 0 moves with the right key code and facing 1 with the left one; moveBackward uses
        // the opposite pairing.
        switch (actors[0].facing) {
            case 0:
                actors[0].move(-1004, mapScroller, scrolling, false, groundOffset, 240, 320);
                break;
            case 1:
                actors[0].move(-1003, mapScroller, scrolling, false, groundOffset, 240, 320);
                break;
            default:
                break;
        }
    }

    public void moveBackward() {
        switch (actors[0].facing) {
            case 0:
                actors[0].move(-1003, mapScroller, scrolling, false, groundOffset, 240, 320);
                break;
            case 1:
                actors[0].move(-1004, mapScroller, scrolling, false, groundOffset, 240, 320);
                break;
            default:
                break;
        }
    }

    public void drawDialogBox(Graphics graphics) {
        // Speaker 0's portrait is drawn at the left and speaker 1's at the right, both five line
        // heights above the bottom.
        if (!actors[0].gameOver && dialogBox != null && !dialogBox.advance()) {
            if (dialogBox.currentSpeaker == 0) {
                graphics.drawImage(heroTompImage, 0, 320 - renderer.lineHeight * 5 - heroTompImage.getHeight(), 0);
            } else if (dialogBox.currentSpeaker == 1) {
                graphics.drawImage(heiyingImage, 240 - heiyingImage.getWidth(), 320 - renderer.lineHeight * 5 - heiyingImage.getHeight(), 0);
            }
            dialogBox.draw(graphics, kImages, 0, -1);
        }
    }

    //两层背景视差滚动
    public void drawBackground(Graphics graphics) {
        // Two-layer parallax: layer 0 moves at scrollX >> 5 and layer 1 at scrollX >> 3 or full
        // speed depending on stage; each is drawn twice side by side, and since Java's % keeps the
        // sign of a negative scrollX, the offset stays between minus the width and 0, e.g. scrollX
        // -640 on a 240-wide layer gives >> 5 = -20, copies at -20 and 220.
        switch (selectedStage) {
            case 1:
                graphics.drawImage(mapBackImages[0], (mapScroller.scrollX >> 5) % mapBackImages[0].getWidth(), 0, 0);
                graphics.drawImage(mapBackImages[0], mapBackImages[0].getWidth() + (mapScroller.scrollX >> 5) % mapBackImages[0].getWidth(), 0, 0);
                graphics.drawImage(mapBackImages[1], (mapScroller.scrollX >> 3) % mapBackImages[1].getWidth(), mapBackImages[0].getHeight(), 0);
                graphics.drawImage(mapBackImages[1], mapBackImages[1].getWidth() + (mapScroller.scrollX >> 3) % mapBackImages[1].getWidth(), mapBackImages[0].getHeight(), 0);
                break;
            case 2:
                graphics.drawImage(mapBackImages[0], (mapScroller.scrollX >> 5) % mapBackImages[0].getWidth(), 0, 0);
                graphics.drawImage(mapBackImages[0], mapBackImages[0].getWidth() + (mapScroller.scrollX >> 5) % mapBackImages[0].getWidth(), 0, 0);
                graphics.drawImage(mapBackImages[1], mapScroller.scrollX % mapBackImages[1].getWidth(), 32, 0);
                graphics.drawImage(mapBackImages[1], mapBackImages[1].getWidth() + mapScroller.scrollX % mapBackImages[1].getWidth(), 32, 0);
                break;
            case 3:
                graphics.drawImage(mapBackImages[0], (mapScroller.scrollX >> 5) % mapBackImages[0].getWidth(), 0, 0);
                graphics.drawImage(mapBackImages[0], mapBackImages[0].getWidth() + (mapScroller.scrollX >> 5) % mapBackImages[0].getWidth(), 0, 0);
                graphics.drawImage(mapBackImages[1], (mapScroller.scrollX >> 3) % mapBackImages[1].getWidth(), 32, 0);
                graphics.drawImage(mapBackImages[1], mapBackImages[1].getWidth() + (mapScroller.scrollX >> 3) % mapBackImages[1].getWidth(), 32, 0);
                break;
            case 4:
                graphics.drawImage(mapBackImages[0], (mapScroller.scrollX >> 5) % mapBackImages[0].getWidth(), 0, 0);
                graphics.drawImage(mapBackImages[0], mapBackImages[0].getWidth() + (mapScroller.scrollX >> 5) % mapBackImages[0].getWidth(), 0, 0);
                graphics.drawImage(mapBackImages[1], mapScroller.scrollX % mapBackImages[1].getWidth(), 64, 0);
                graphics.drawImage(mapBackImages[1], mapBackImages[1].getWidth() + mapScroller.scrollX % mapBackImages[1].getWidth(), 64, 0);
                break;
            case 5:
                graphics.drawImage(mapBackImages[0], (mapScroller.scrollX >> 5) % mapBackImages[0].getWidth(), 0, 0);
                graphics.drawImage(mapBackImages[0], mapBackImages[0].getWidth() + (mapScroller.scrollX >> 5) % mapBackImages[0].getWidth(), 0, 0);
                graphics.drawImage(mapBackImages[1], mapScroller.scrollX % mapBackImages[1].getWidth(), 32, 0);
                graphics.drawImage(mapBackImages[1], mapBackImages[1].getWidth() + mapScroller.scrollX % mapBackImages[1].getWidth(), 32, 0);
                break;
            default:
                break;
        }
    }

    //按纵坐标排序后绘制屏幕内的角色
    public void drawActors(Graphics graphics) {
        // Collects on-screen actors with their ground-relative screen y, sorts them by that y with
        // a pairwise swap, and draws in ascending order so lower actors overlap higher ones.
        int count = 0;
        int[] order = new int[actors.length];
        int[] depth = new int[actors.length];
        for (int index = 0; index < depth.length; index++) {
            if (isOnScreen(index)) {
                depth[count] = actors[index].posY + mapScroller.scrollY - groundOffset;
                order[count] = index;
                count++;
            }
        }
        for (int first = 0; first < count; first++) {
            for (int second = first + 1; second < count; second++) {
                if (depth[first] > depth[second]) {
                    int depthSwap = depth[first];
                    depth[first] = depth[second];
                    depth[second] = depthSwap;
                    int orderSwap = order[first];
                    order[first] = order[second];
                    order[second] = orderSwap;
                }
            }
        }
        for (int index = 0; index < count; index++) {
            drawActor(graphics, order[index]);
        }
    }

    /**
     * During the hit blink the hero is drawn only on even timer values; actors 1 to 10 get a
     * shadow and actors from 20 up a small mark, while 11 to 19 get neither.
     */
    public void drawActor(Graphics graphics, int index) {
        if (index == 0) {
            //受伤无敌时闪烁
            if (hitFlashTimer > 0) {
                if (hitFlashTimer % 2 == 0) {
                    actors[index].paint(graphics);
                }
            } else {
                actors[index].paint(graphics);
            }
        } else {
            actors[index].paint(graphics);
        }
        if (index >= 1 && index < 11) {
            actors[index].paintShadow(graphics, -7 + mapScroller.scrollX, -12 + mapScroller.scrollY, 12, 12);
        } else if (index >= enemyStartIndex) {
            actors[index].paintDot(graphics, -7 + mapScroller.scrollX, 0 + mapScroller.scrollY, 12, 6);
        }
    }

    /**
     * On screen means screen x strictly between -32 and 272, a 32-pixel margin either side of the
     * 240-wide view.
     */
    public boolean isOnScreen(int index) {
        if (actors[index].posX + mapScroller.scrollX > -32 && actors[index].posX + mapScroller.scrollX < 272) {
            return true;
        }
        return false;
    }

    /**
     * Only the left margin applies, so actors off the right side still count.
     */
    public boolean isRightOfLeftEdge(int index) {
        if (actors[index].posX + mapScroller.scrollX > -32) {
            return true;
        }
        return false;
    }


    public void clearKeyPress() {
        if (lastKeyCode != 0) {
            lastKeyCode = 0;
        }
    }

    /**
     * Selection 0 starts the slide-out on fire or -1006 and opens the difficulty menu once the
     * slide reaches screenHeight plus restingY; 5 stops music and ends the loop; the others open
     * their scenes at once.
     */
    public void updateMainMenu() {
        switch (renderer.selectedIndex) {
            case 0://进入游戏
                if (lastKeyCode == -1005 || lastKeyCode == -1006) {
                    renderer.exiting = true;
                }
                if (renderer.slideY == renderer.screenHeight + renderer.restingY) {
                    setScene(211);
                }
                break;

            case 1: //游戏设置
                if (lastKeyCode == -1005 || lastKeyCode == -1006) {
                    setScene(5);
                    repaint();
                }
                break;

            case 2://帮助
                if (lastKeyCode == -1005 || lastKeyCode == -1006) {
                    setScene(4);
                }
                break;

            case 3: //关于
                if (lastKeyCode == -1005 || lastKeyCode == -1006) {
                    setScene(3);
                }
                break;

            case 4://游戏排行
                if (lastKeyCode == -1005 || lastKeyCode == -1006) {
                    setScene(161);
                }
                break;

            case 5://游戏退出
                if (lastKeyCode == -1005 || lastKeyCode == -1006) {
                    renderer.player.stop();
                    running = false;
                }
                break;
        }
    }

    /**
     * A confirmed selection sets difficulty and starts the slide-out; -1007 slides out without a
     * choice; when the slide finishes, a choice leads to stage select (221), otherwise back to the
     * main menu.
     */
    public void updateDifficultyMenu() {
        if (lastKeyCode == -1005 || lastKeyCode == -1006) {
            switch (renderer.selectedIndex) {
                case 0:
                    difficulty = 0;
                    break;
                case 1:
                    difficulty = 1;
                    break;
                case 2:
                    difficulty = 2;
                    break;
            }
            renderer.exiting = true;
            menuChoiceMade = true;
        }

        if (lastKeyCode == -1007) {
            renderer.exiting = true;
            menuChoiceMade = false;
        }

        if (renderer.slideY == renderer.screenHeight + renderer.restingY) {
            if (!menuChoiceMade) {
                setScene(2);
            } else {
                setScene(221);
            }
        }
    }

    /**
     * Selections 0 to 4 pick stages 1 to 5 and mark them for loading step 0; when the slide
     * finishes, a choice opens the payment flow (1333), otherwise back to the difficulty menu.
     */
    public void updateStageMenu() {
        if (lastKeyCode == -1005 || lastKeyCode == -1006) {
            switch (renderer.selectedIndex) {
                case 0:
                    chosenStage = 1;
                    break;
                case 1:
                    chosenStage = 2;
                    break;
                case 2:
                    chosenStage = 3;
                    break;
                case 3:
                    chosenStage = 4;
                    break;
                case 4:
                    chosenStage = 5;
                    break;
            }
            renderer.exiting = true;
            menuChoiceMade = true;
            stageChosen = true;
        }

        if (lastKeyCode == -1007) {
            renderer.exiting = true;
            menuChoiceMade = false;
        }

        if (renderer.slideY == renderer.screenHeight + renderer.restingY) {
            if (!menuChoiceMade) {
                setScene(211);
            } else {
                setScene(1333);
            }
        }
    }

    /**
     * Reads one int from the last record id of payhk, the record count; with the single record
     * save writes, that id is 1. Any failure returns the default unchanged.
     */
    public int loadStageRms(int defaultValue) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("payhk", true);
            if (recordStore.getNumRecords() > 0) {
                ByteArrayInputStream input = new ByteArrayInputStream(recordStore.getRecord(recordStore.getNumRecords()));
                DataInputStream dataIn = new DataInputStream(input);
                defaultValue = dataIn.readInt();
                dataIn.close();
                input.close();
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("Can't load Role RMS1");
        }
        return defaultValue;
    }

    /**
     * Overwrites record 1 when a record exists, otherwise adds it, so the store keeps one int.
     */
    public void saveStageRms(int value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(bytes);
        try {
            dataOut.writeInt(value);
            dataOut.flush();
            byte[] data = bytes.toByteArray();
            RecordStore recordStore = RecordStore.openRecordStore("payhk", true);
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, data, 0, data.length);
            } else {
                recordStore.addRecord(data, 0, data.length);
            }
            bytes.close();
            dataOut.close();
            recordStore.closeRecordStore();

        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads a boolean into continueFlag, then the int it returns; when the store is empty or
     * reading fails, continueFlag keeps its value and the default is returned.
     */
    public int loadProgressRms(int defaultValue) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("payhkss", true);
            if (recordStore.getNumRecords() > 0) {
                ByteArrayInputStream input = new ByteArrayInputStream(recordStore.getRecord(recordStore.getNumRecords()));
                DataInputStream dataIn = new DataInputStream(input);
                continueFlag = dataIn.readBoolean();
                defaultValue = dataIn.readInt();
                dataIn.close();
                input.close();
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("Can't load Role RMS1");
        }
        return defaultValue;
    }

    /**
     * Writes continueFlag first and the value second, the order loadProgressRms reads them back.
     */
    public void saveProgressRms(int value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(bytes);
        try {
            dataOut.writeBoolean(continueFlag);
            dataOut.writeInt(value);
            dataOut.flush();
            byte[] data = bytes.toByteArray();
            RecordStore recordStore = RecordStore.openRecordStore("payhkss", true);
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, data, 0, data.length);
            } else {
                recordStore.addRecord(data, 0, data.length);
            }
            bytes.close();
            dataOut.close();
            recordStore.closeRecordStore();

        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pauses the game and stops music when the app is hidden; if a send is in progress (state 11)
     * and highStage is under 5, the stored payhkss value is reloaded, incremented and saved.
     */
    public void hideNotify() {
        paused = true;
        if (renderer.musicOn) {
            renderer.player.stop();
            System.gc();
        }
        if (sceneManager.currentState == 11 && highStage < 5) {
            highStage = loadProgressRms(highStage);
            highStage++;
            saveProgressRms(highStage);
        }
        System.out.println(sceneManager.loadState());
        visible = false;
    }

    /**
     * Outside the opening story, the game stays paused and resumePending is set instead of
     * resuming.
     */
    public void showNotify() {
        if (battleState == 0) {
            paused = false;
            if (renderer.musicOn) {
                renderer.player.stop();
                renderer.player.play(renderer.trackIndex);
            }
        } else {
            resumePending = true;
        }
        visible = true;
    }



    /**
     * With absoluteValue false both bounds and the random value are made non-negative, then value
     * % (max + 1 - min) + min gives a result from min to max, e.g. randomRange(0, 3, false) is
     * value % 4. With true the signs are kept, so a negative value gives a result below min.
     */
    public static int randomRange(int min, int max, boolean absoluteValue) {
        int value = random.nextInt();
        if (!absoluteValue) {
            min = Math.abs(min);
            max = Math.abs(max);//取绝对值
            if (value < 0) {
                value = -value;
            }
        }
        return value % (max + 1 - min) + min;
    }

    //用数字图片绘制字符串
    public void drawNumbers(Graphics graphics, String text, Image image, int x, int y) {
        try {
            int skipped = 0;
            int height = image.getHeight();
            int digitWidth = image.getWidth() / 12;
            for (int charIndex = 0; charIndex < text.length(); charIndex++) {
                int digit;
                if (text.charAt(charIndex) == '/' || text.charAt(charIndex) == '+' || text.charAt(charIndex) == '*') {
                    digit = 10;
                } else if (text.charAt(charIndex) == '%' || text.charAt(charIndex) == '-' || text.charAt(charIndex) == '#') {
                    digit = 11;
                } else {
                    digit = text.charAt(charIndex) - 48;
                }
                graphics.setClip(x + charIndex * digitWidth, y, digitWidth, height);
                graphics.drawImage(image, x + (charIndex - digit) * digitWidth, y, 0);
            }
            graphics.setClip(0, 0, 240, 320);
        } catch (Exception ignored) {
        }
    }

    /**
     * Scenes 21 and 7 first store the raw code so any key counts there; soft keys then map to
     * -1006 or -1007, game actions override with -1001 to -1005, and six keypad keys overwrite
     * with their own codes.
     */
    protected void keyPressed(int keyCode) {
        if (visible) {
            if (sceneId == 21) {
                lastKeyCode = keyCode;
            }
            if (sceneId == 7) {
                lastKeyCode = keyCode;
            }
            if (keyCode == -6 || keyCode == 6
                    || keyCode == -22 || keyCode == 22) {
                lastKeyCode = -1006;
            } else if (keyCode == -7 || keyCode == 7
                    || keyCode == -21 || keyCode == 21) {
                lastKeyCode = -1007;
            }
            switch (getGameAction(keyCode)) {
                case Canvas.UP:
                    lastKeyCode = -1001;
                    break;
                case Canvas.DOWN:
                    lastKeyCode = -1002;
                    break;
                case Canvas.LEFT:
                    lastKeyCode = -1003;
                    break;
                case Canvas.RIGHT:
                    lastKeyCode = -1004;
                    break;
                case Canvas.FIRE:
                    lastKeyCode = -1005;
                    break;
                default:
                    break;
            }
            switch (keyCode) {
                case KEY_NUM0:
                    lastKeyCode = KEY_NUM0;
                    break;
                case KEY_NUM1:
                    lastKeyCode = KEY_NUM1;
                    break;
                case KEY_NUM7:
                    lastKeyCode = KEY_NUM7;
                    break;
                case KEY_POUND:
                    lastKeyCode = KEY_POUND;
                    break;
                case KEY_NUM3:
                    lastKeyCode = KEY_NUM3;
                    break;
                case KEY_STAR:
                    lastKeyCode = KEY_STAR;
                    break;
            }
        }
    }

    /**
     * Any release clears the pending key, so a press not consumed before release is lost.
     */
    protected void keyReleased(int keyCode) {
        lastKeyCode = 0;
    }

    public void commandAction(Command command, Displayable displayable) {
    }

}
