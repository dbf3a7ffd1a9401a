/*
 * Runs a 320x240 MIDP game screen as a state machine driven by byte codes. paint switches on the
 * static `state` to draw the current screen, and keyPressed switches on the same value to react to
 * keys; setState moves between screens and zeroes the shared `frame`, `menuIndex` and `pageCount`.
 * Most drawing is queued through SpriteRenderer with a layer number. Each paint then has
 * sortSprites order that queue by layer and drawSprites flush it into the chosen Graphics. Startup
 * runs music prompt (26), logo (31), intro animation (12), data loading (23), press-key prompt
 * (17), menu loading (24), then the main menu (2). A level runs intro (1), fade-in (14), play (7),
 * then the wipe (15), which advances, shows level clear (18) or returns to the menu.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Single canvas for the whole game: it owns the engine, the music player and the back buffer. Its
 * static fields hold the screen state, which the static helpers and the engine can read without an
 * instance.
 */
public final class GameCanvas extends Canvas {
   public static byte gameMode = 0;
   public static final int SCREEN_WIDTH = 320;
   public static final int SCREEN_HEIGHT = 240;
   protected static final Font FONT_SMALL;
   protected static final Font FONT_DEFAULT;
   protected static final Font FONT_LARGE;
   /**
    * Negative codes are the values keyPressed expects for the direction, fire and soft keys. They
    * are compared after the rotation remap in keyPressed.
    */
   public static final int KEY_UP = -1;
   public static final int KEY_DOWN = -2;
   public static final int KEY_LEFT = -3;
   public static final int KEY_RIGHT = -4;
   public static final int KEY_SOFT_LEFT = -6;
   public static final int KEY_SOFT_RIGHT = -7;
   public static final int KEY_FIRE = -5;
   /**
    * When true, paint draws straight to the screen Graphics instead of the back buffer, and
    * keyPressed skips the rotation remap.
    */
   boolean offscreen = false;
   /**
    * Number keys arrive as their character codes, as MIDP reports them: 48 to 57 for '0' to '9',
    * 42 for '*' and 35 for '#'.
    */
   public static final byte KEY_0 = 48;
   public static final byte KEY_1 = 49;
   public static final byte KEY_2 = 50;
   public static final byte KEY_3 = 51;
   public static final byte KEY_4 = 52;
   public static final byte KEY_5 = 53;
   public static final byte KEY_6 = 54;
   public static final byte KEY_7 = 55;
   public static final byte KEY_8 = 56;
   public static final byte KEY_9 = 57;
   public static final byte KEY_STAR = 42;
   public static final byte KEY_POUND = 35;
   /**
    * The switches in paint and keyPressed use these values as bare numbers, so changing a constant
    * here does not reroute any screen.
    */
   protected static final byte STATE_INVALID = -3;
   protected static final byte STATE_UNSET = -2;
   protected static final byte STATE_RESUME = -1;
   protected static final byte STATE_LEVEL_INTRO = 1;
   protected static final byte STATE_MENU = 2;
   protected static final byte STATE_SUB_MENU = 3;
   protected static final byte STATE_HELP = 4;
   protected static final byte STATE_HELP_DETAIL = 5;
   protected static final byte STATE_ABOUT = 6;
   protected static final byte STATE_PLAY = 7;
   protected static final byte STATE_PAUSE_MENU = 8;
   protected static final byte STATE_PAUSED = 9;
   protected static final byte STATE_DIALOG = 10;
   protected static final byte STATE_LEVEL_SELECT = 11;
   protected static final byte STATE_INTRO_ANIM = 12;
   protected static final byte STATE_CUTSCENE = 13;
   protected static final byte STATE_LEVEL_START = 14;
   protected static final byte STATE_COUNTDOWN = 15;
   protected static final byte STATE_LOADING = 16;
   protected static final byte STATE_CREDITS = 17;
   protected static final byte STATE_LEVEL_CLEAR = 18;
   protected static final byte STATE_STAGE_END = 19;
   protected static final byte STATE_OPTIONS = 20;
   protected static final byte STATE_GAME_OVER = 21;
   protected static final byte STATE_STAGE_SELECT = 22;
   protected static final byte STATE_ENDING = 23;
   protected static final byte STATE_EXIT_CONFIRM = 24;
   protected static final byte STATE_RANKING = 25;
   protected static final byte STATE_TITLE_CONFIRM = 26;
   protected static final byte STATE_SETTINGS = 27;
   protected static final byte STATE_MISSION_END = 30;
   protected static final byte STATE_MISSION_DRAW = 31;
   protected static final byte STATE_SCORE_TALLY = 32;
   /**
    * Starts at 26, so the first paint shows the music prompt.
    */
   static byte state = 26;
   /**
    * Set by setState to the state being left. The settings, help and about screens return to it on
    * the soft keys.
    */
   static byte previousState = -3;
   /**
    * Shared per-screen counter, zeroed by every setState. Depending on the state it is an
    * animation timer, a help page index, or a cursor (pause menu 0..2, continue prompt 0..1).
    */
   static int frame = 0;
   /**
    * Highlighted entry of the main menu, pause submenu or level select. setState resets it to 0.
    */
   static int menuIndex = 0;
   /**
    * Cleared once the first level intro finishes loading.
    */
   static boolean firstRun = true;
   /**
    * Counts gameplay paints: it rises only in play (7) and dialog (10).
    */
   public static int tickCount = 0;
   GameEngine engine;
   MusicPlayer music;
   static GameCanvas instance;
   /**
    * One entry per level; 1 means the level can be entered. Only the first level starts open.
    * drawWipe unlocks the next one when a level is cleared.
    */
   static byte[] levelUnlocked = new byte[]{1, 0, 0, 0};
   /**
    * Best score per level. Written in drawWipe only when a run beats the stored value.
    */
   static int[] bestScores = new int[]{0, 0, 0, 0};
   boolean selectPressed;
   String[] mainMenuLabels;
   String[] storyText;
   short[][] menuRects;
   int offsetX;
   int offsetY;
   String[] menuLabels;
   boolean menuMoving;
   byte moveDirection;
   byte blinkPhase;
   byte blinkTimer;
   boolean musicOff;
   String[] pauseLabels;
   int[] menuOffsets;
   /**
    * Full-screen off-screen image, created in the static block so the constructor can take its
    * Graphics.
    */
   static Image backBuffer;
   Graphics backGraphics;
   Graphics currentGraphics;
   /**
    * Animation state for the continue prompt: `sceneStep` picks the overlay frame,
    * `slideX`/`slideY` shift it, and `step` counts paints up to 25.
    */
   byte sceneStep;
   int slideX;
   int slideY;
   int step;
   /**
    * Drives the level intro progress bar. It is reset to 0 before every setState to 1 that starts
    * a level.
    */
   byte levelTimer;
   byte pendingState;
   /**
    * Geometry of the level wipe, set in the constructor: 10 columns of 32-pixel cells, 8 rows, and
    * `ringEnd` 26.
    */
   byte cellSize;
   byte ringWidth;
   byte maxRing;
   int cellPixels;
   int cellRows;
   /**
    * One growing half-size per wipe row. All entries go back to 0 once the wipe completes.
    */
   int[] ringRadii;
   int ringEnd;
   private static final String[] contactLines = new String[]{"星河互娱发行", "客服电话及邮箱", "000-00000000", "support@publisher.example"};
   int maxLineLength;
   /**
    * Help text lines and the page count derived from them. pageCount is also the page offset in
    * drawRankingPage and is zeroed by setState.
    */
   static String[] helpLines;
   static int pageCount;
   /**
    * The help screen takes its text color from index 4.
    */
   int[] rankColors;
   public static final byte MODE_ARCADE = 0;
   public static final byte MODE_STORY = 1;
   public static final byte MODE_TIME_ATTACK = 2;
   public static final byte MODE_ENDLESS = 3;
   public static final byte MODE_TRAINING = 4;
   /**
    * True between keyPressed and keyReleased.
    */
   boolean keyHeld;
   boolean needsRedraw;
   protected static final byte STATE_HIDDEN = 99;
   /**
    * `wasHidden` keeps hideNotify from overwriting `stateBeforeHide` when the canvas is hidden
    * again while still in state 99.
    */
   boolean wasHidden;
   byte stateBeforeHide;
   /**
    * Dialog text indexed by chapter, then part. Each string is revealed `charsPerLine` characters
    * per line.
    */
   String[][] charLabels;
   /**
    * Characters shown per dialog line, set to 9 in the static block.
    */
   static int charsPerLine;
   /**
    * Dialog cursor: chapter, part within the chapter, and line within the part. drawDialog
    * advances them.
    */
   static byte storyChapter;
   static byte storyPart;
   static byte storyLine;
   /**
    * Set by drawDialog when the last line of the last part is reached; consumed on the next
    * advance to call finishStory.
    */
   static boolean storyFinished;
   /**
    * Set when the last line of a non-final part is reached, so the next advance moves to the
    * following part.
    */
   static boolean lineFinished;
   static int charsRevealed;
   static byte revealTick;
   /**
    * Set by FIRE or 5 in state 10 and consumed once by drawDialog, so one press moves one step.
    */
   boolean advancePending;
   static boolean storyEnded;
   /**
    * Quarter-wave sine table: entries 0..90 hold sin of whole degrees in 16.16 fixed point, with
    * 65536 at 90.
    */
   private static final int[] sinTable;
   static int angleResult;
   /**
    * 320*240 ARGB words, refilled by every fillRectAlpha call.
    */
   static int[] pixelBuffer;
   /**
    * Both start at 1 in the static block, so the division in drawMissionResult has a non-zero
    * divisor before any level sets them.
    */
   static int enemiesKilled;
   static int totalEnemies;
   static int enemiesOnScreen;
   /**
    * Letter shown on the mission result screen, picked from `rankLetters` by rankFromScore.
    */
   String rankText;
   String[] rankLetters;

   /**
    * Music prompt shown at startup. The key handler for state 26 sets `musicOff` (no music on the
    * right soft key) and `selectPressed`. This method then moves on to the level intro and asks
    * for track 0. playMusic itself does nothing while `musicOff` is true.
    */
   public void drawMusicPrompt(Graphics g) {
      // Cleared first, then the selectPressed check: the key handler for 26 sets the flag, and
      // this paint consumes it. State 31 is drawn by drawLogo.
      fillScreen(g, 0);
      drawShadowText("是否开启音乐", 120, 160, 33, 50, 10171904, 16769839);
      drawSoftKeyLabels("是", "否");
      // Clearing the flag after setState means one key press triggers exactly one transition.
      if (this.selectPressed) {
         setState((byte)31);
         this.playMusic(0);
         this.selectPressed = false;
      }

   }

   /**
    * Logo animation timed by `frame`: a title strip is always drawn, and one of three regions of
    * image 105 is added depending on the frame. After frame 15 it hands over to the intro
    * animation (12).
    */
   public void drawLogo(Graphics g) {
      this.fillScreen(g, 0);
      int y = 60;
      g.drawRegion(SpriteRenderer.getImage(105), 0, 90, 139, 14, 0, 17 + y, 156, 20);
      // Windows: frames 0-3, 4-7 and 8-14 each show a different region. Frame 15 shows only the
      // title strip, and frame 16 switches state.
      if (frame < 4) {
         g.drawRegion(SpriteRenderer.getImage(105), 58, 0, 32, 54, 0, 87 + y, 133, 36);
      }

      if (frame >= 4 && frame < 8) {
         g.drawRegion(SpriteRenderer.getImage(105), 0, 32, 58, 58, 0, 63 + y, 135, 36);
      }

      if (frame >= 8 && frame < 15) {
         g.drawRegion(SpriteRenderer.getImage(105), 0, 0, 54, 32, 0, 58 + y, 133, 36);
      }

      if (frame > 15) {
         setState((byte)12);
      }

      ++frame;
   }

   /**
    * Builds the menu label arrays and the animation geometry, makes the canvas full-screen and
    * publishes it as `instance` before creating the engine.
    */
   public GameCanvas() {
      this.music = new MusicPlayer();
      this.selectPressed = false;
      this.mainMenuLabels = new String[]{"开始游戏", "继续游戏", "帮    助", "关        于", "音乐", "退出游戏"};
      this.storyText = new String[]{"盟军进攻法国的首日，数千名空降部队的士兵乘坐飞机横越英吉利海峡前往法国。在强烈的炮火攻击下，他我们跳伞进入了法国，但在跳伞的过程中，有人失去了武器或补给品，中尉集合起落单的士兵，后受命领军我们进攻德军面向犹他海滩的一个炮火点，为滩头的登陆行动扫除了炮火威胁。", "盟军正式进攻两天后，中尉告诉我们必须再度受命出征,为了让后面的大部队有足够的休息空间,我和我的兄弟受命攻下一个小镇，途中遭到了敌人的猛烈阻击,丧失了无数兄弟,即使如此,还是要完成这个任务!", "由于我们部队死伤人数惨重，一批刚出炉的新兵加入了我们连，正好赶上了一项名为'市场花园作战'的军事行动，我们在艾因胡文邻近小镇上遇到了一支顶尖德国部队，导致我们伤亡重大。盟军原本打算经由荷兰进攻德国，在圣诞节之前结束战争的计划，也因此失败。", "在严寒的冬季中，饥寒交迫的我们于比利时巴斯东市外孤军奋战，死守同盟军的防线，仅有少量的补给品与弹药抵达，但是御寒的冬衣却一件也没有,大家几乎面临了崩溃的边缘,在战壕中渡过了一个悲惨的圣诞节.", "我们在比利时的巴斯东市阻碍德军之后，精疲力尽的我们，必须从敌军手中攻下一个临近的小镇佛伊一场激烈的炮轰，造成多名弟兄袍泽的死伤，加上总指挥官的无能，让中尉也束手无策。最后，经过大家的突围虽攻下了佛伊镇，但却付出了惨痛的代价。", "德国南方巴伐利亚省的贝希特斯加登镇，原本是纳粹德军最高首领们的大本营，我们进入此地，一举歼灭了希特勒的山顶堡垒。此时，我们面临了太平洋战区迫切布署的情况，所有的士兵们开始比较自己的'得分'，看看谁最有资格光荣返乡。此时，日军终于投降，结束了二次世界大战。"};
      this.menuRects = new short[][]{{0, 0, 220, 176}, {0, 176, 84, 33}, {89, 176, 79, 37}, {187, 176, 32, 48}, {5, 210, 62, 48}, {91, 214, 77, 34}};
      this.offsetX = 1;
      this.offsetY = 1;
      this.menuLabels = new String[]{"开始游戏", "继续游戏", "排行榜", "游戏帮助", "游戏设置", "游戏关于", "退出游戏"};
      this.menuMoving = false;
      this.moveDirection = 0;
      this.blinkPhase = 0;
      this.blinkTimer = 0;
      this.musicOff = false;
      this.pauseLabels = new String[]{"继  续  游  戏", "帮            助", "设            置", "返  回  菜  单"};
      this.menuOffsets = new int[]{-20, 68, 0};
      // Relies on the static block having created `backBuffer`. A canvas built before class
      // initialisation finished would have no image to draw into.
      this.backGraphics = backBuffer.getGraphics();
      this.sceneStep = 1;
      this.slideX = 16;
      this.slideY = 10;
      this.step = 0;
      this.levelTimer = 0;
      this.cellSize = 10;
      this.ringWidth = 1;
      this.maxRing = 3;
      // 320/10 gives 32-pixel cells. 240/32+1 gives 8 rows, one more than fits, so the bottom edge
      // is covered too.
      this.cellPixels = 320 / this.cellSize;
      this.cellRows = 240 / this.cellPixels + 1;
      this.ringRadii = new int[this.cellRows];
      // 8*1 + 16 + 2 = 26 frames. Row k grows about one frame behind row k-1, so the last row
      // reaches 19 by then: past the 16 needed to fill its 32-pixel cell.
      this.ringEnd = this.cellRows * this.ringWidth + this.cellPixels / 2 + 2;
      this.maxLineLength = 11;
      this.rankColors = new int[]{0, 5998060, 33126, 10944521, 16777133};
      this.needsRedraw = false;
      this.charLabels = new String[][]{{"拉", "们"}};
      this.advancePending = false;
      this.rankLetters = new String[]{"S", "A", "B", "C", "D", "E", "F"};
      this.setFullScreenMode(true);
      instance = this;
      // The engine comes last, after `instance` is set, so anything it does during construction
      // can already reach this canvas.
      this.engine = new GameEngine();
   }

   /**
    * Every screen change should go through here: it zeroes `frame`, `menuIndex` and `pageCount`,
    * which the next screen uses as its timer, cursor or page. Resuming from state 99 is the one
    * shown path that writes `state` directly.
    */
   public static void setState(byte targetState) {
      frame = 0;
      previousState = state;
      state = targetState;
      menuIndex = 0;
      pageCount = 0;
   }

   /**
    * Queues eight copies offset by one pixel in every direction in the outline color, then the
    * fill copy. Because sortSprites keeps same-layer entries in queue order, the fill lands on
    * top. The setFont/setColor calls only affect `g`; the queued text carries its own color.
    */
   public void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int fillColor, int anchor, int layer) {
      g.setFont(Font.getFont(0, 0, 8));
      g.setColor(outlineColor);
      SpriteRenderer.queueText((byte)4, text, x + 1, y, anchor, outlineColor, layer);
      SpriteRenderer.queueText((byte)4, text, x - 1, y, anchor, outlineColor, layer);
      SpriteRenderer.queueText((byte)4, text, x, y + 1, anchor, outlineColor, layer);
      SpriteRenderer.queueText((byte)4, text, x, y - 1, anchor, outlineColor, layer);
      SpriteRenderer.queueText((byte)4, text, x + 1, y + 1, anchor, outlineColor, layer);
      SpriteRenderer.queueText((byte)4, text, x - 1, y - 1, anchor, outlineColor, layer);
      SpriteRenderer.queueText((byte)4, text, x + 1, y - 1, anchor, outlineColor, layer);
      SpriteRenderer.queueText((byte)4, text, x - 1, y + 1, anchor, outlineColor, layer);
      g.setColor(fillColor);
      SpriteRenderer.queueText((byte)4, text, x, y, anchor, fillColor, layer);
   }

   /**
    * Draws the four level labels and best scores. The `x` argument is not read; rows start at `y`
    * and step 25 pixels.
    */
   public void drawRankingPage(int x, int y) {
      SpriteRenderer.queueImageRegion(86, TileMap.scrollX, TileMap.scrollY, 20, (byte)0, 1);
      this.drawBackdrop();
      drawShadowText("排行榜", TileMap.scrollX + 160, TileMap.scrollY + 55, 33, 50, 10171904, 16769839);

      for(int i = 0; i < 4; ++i) {
         drawShadowText("第" + (i + 1) + "关", TileMap.scrollX + 80, y + 45 + i * 25, 33, 2500, 10171904, 16769839);
         // pageCount is zeroed by setState on entering state 25, so rows map to bestScores[0..3].
         GameEngine.drawNumber((byte)94, bestScores[pageCount + i], TileMap.scrollX + 160, y + 40 + i * 25, 6, 10, 33, 2500);
      }

   }

   /**
    * Draws a non-negative number as digit glyphs cut from one strip image, where digit d starts at
    * source x d*digitWidth. Glyphs advance by `spacing`, so spacing and glyph width are
    * independent.
    */
   public static void drawDigits(byte imageId, int value, int x, int y, int digitWidth, int digitHeight, int spacing, int anchor, int layer) {
      // The special values -1 and -2 draw the glyphs in columns 10 and 11 of the strip instead of
      // digits.
      if (value == -1) {
         SpriteRenderer.queueImageSubRegion(imageId, x, y, 10 * digitWidth, 0, digitWidth, digitHeight, anchor, (byte)0, layer);
      } else if (value == -2) {
         SpriteRenderer.queueImageSubRegion(imageId, x, y, 11 * digitWidth, 0, digitWidth, digitHeight, anchor, (byte)0, layer);
      } else {
         int digitCount = 0;
         int[] digits = new int[10];

         // do/while, so 0 still yields one digit. Digits are collected least significant first;
         // ten slots hold any positive int.
         do {
            digits[digitCount++] = value % 10;
            value /= 10;
         } while(value > 0);

         // Reads the digits back to front. For 305 the collected digits are 5,0,3 and the glyphs
         // 3,0,5 go to x, x+spacing and x+2*spacing.
         for(int i = 0; i < digitCount; ++i) {
            SpriteRenderer.queueImageSubRegion(imageId, x + i * spacing, y, digits[digitCount - 1 - i] * digitWidth, 0, digitWidth, digitHeight, anchor, (byte)0, layer);
         }

      }
   }

   /**
    * Level map for state 22. `menuIndex` 0..4 picks the portrait strip, the blinking dot and the
    * briefing text. It scrolls until selection, which starts the level intro for an unlocked
    * entry.
    */
   public void drawLevelSelect(int offsetX, int offsetY) {
      SpriteRenderer.queueImageRegion(33, offsetX, offsetY, 20, (byte)0, 1);
      SpriteRenderer.queueImageSubRegion(33, offsetX, offsetY, 0, 0, 320, 129, 20, (byte)0, 8);
      SpriteRenderer.queueImageSubRegion(33, offsetX, offsetY + 240, 0, 220, 320, 20, 36, (byte)0, 8);
      // The portrait image is a horizontal strip of 45-pixel-wide frames indexed by menuIndex.
      SpriteRenderer.queueImageSubRegion(35, offsetX + 6, offsetY, menuIndex * 45, 0, 45, 115, 20, (byte)0, 10);
      // One map position per selectable entry. keyPressed wraps menuIndex over 0..4 to match these
      // five.
      short[][] dots = new short[][]{{94, 44}, {86, 82}, {162, 19}, {124, 73}, {136, 26}};

      for(int i = 0; i < dots.length; ++i) {
         SpriteRenderer.queueImageSubRegion(34, offsetX + dots[i][0], offsetY + dots[i][1], 30, 0, 15, 15, 20, (byte)0, 10);
      }

      // levelUnlocked has four entries while menuIndex can reach 4: the fifth map stays locked.
      if (menuIndex >= levelUnlocked.length || levelUnlocked[menuIndex] == 0) {
         SpriteRenderer.queueImageSubRegion(34, offsetX + dots[menuIndex][0], offsetY + dots[menuIndex][1], 45, 0, 15, 15, 20, (byte)0, 10);
      } else {
         // The source x alternates between 0 and 15 with the parity of `frame`, so an open level's
         // dot blinks every paint.
         SpriteRenderer.queueImageSubRegion(34, offsetX + dots[menuIndex][0], offsetY + dots[menuIndex][1], frame % 2 * 15, 0, 15, 15, 20, (byte)0, 10);
      }

      // drawScrollingText advances and resets the shared `frame`. The key handler also zeroes it
      // on every move, so the text restarts for the new entry.
      this.drawScrollingText(this.storyText[menuIndex]);
      // selectPressed is set only after frame passes 4. It is cleared even when the level is
      // locked, so a rejected press is not retried.
      if (this.selectPressed) {
         if (menuIndex < levelUnlocked.length && levelUnlocked[menuIndex] == 1) {
            // engine.state holds the level index for drawLevelStart, playStageMusic and drawWipe.
            this.engine.state = menuIndex;
            this.levelTimer = 0;
            setState((byte)1);
         }

         this.selectPressed = false;
      }

   }

   /**
    * Picks the background from the global `state`, not from the caller: image 86 for the main
    * menu, image 85 twice side by side for help (5), ranking (25) and mission result (30), and a
    * tiled image 87 otherwise.
    */
   public void drawBackdrop() {
      if (state == 2) {
         SpriteRenderer.queueImageRegion(86, TileMap.scrollX, TileMap.scrollY, 20, (byte)0, 1);
      } else if (state != 5 && state != 25 && state != 30) {
         // 13 columns by 10 rows of 32-pixel tiles span 416x320, more than the 320x240 screen, so
         // the one-pixel offsets never leave an uncovered edge.
         int tileCols = 13;
         int tileRows = 10;

         for(int row = 0; row < tileRows; ++row) {
            for(int col = 0; col < tileCols; ++col) {
               SpriteRenderer.queueImageRegion(87, TileMap.scrollX + col * 32 + this.offsetX, TileMap.scrollY + row * 32 + this.offsetY, 20, (byte)0, 1);
            }
         }
      } else {
         // The second copy starts where the first image ends, with transform 1, so two halves span
         // the screen.
         SpriteRenderer.queueImageRegion(85, TileMap.scrollX, TileMap.scrollY, 20, (byte)0, 1);
         SpriteRenderer.queueImageRegion(85, TileMap.scrollX + SpriteRenderer.getImage(85).getWidth(), TileMap.scrollY, 20, (byte)1, 1);
      }

   }

   /**
    * Carousel main menu: one label at a time with arrows above and below. After a move from
    * keyPressed, a short animation of image 89 replaces the label for three paints.
    */
   public void drawMainMenu(Graphics unused, int x, int y) {
      TileMap.setScroll(0, 0);
      this.fillScreen(unused, 0);
      unused.setFont(FONT_SMALL);
      this.drawBackdrop();
      int centerY = 30;
      SpriteRenderer.queueImageRegion(88, 160, 120 + centerY, 3, (byte)0, 1);
      // Idle arrows use the same region, flipped by transform 2 for the upper one. While moving,
      // the arrow in the direction of travel switches to the other region.
      if (!this.menuMoving) {
         SpriteRenderer.queueImageSubRegion(111, 160, 120 + centerY - 30, 0, 13, 24, 12, 3, (byte)2, 1);
         SpriteRenderer.queueImageSubRegion(111, 160, 120 + centerY + 30, 0, 13, 24, 12, 3, (byte)0, 1);
      } else {
         if (this.moveDirection == 1) {
            SpriteRenderer.queueImageSubRegion(111, 160, 120 + centerY - 30, 0, 0, 24, 13, 3, (byte)0, 1);
            SpriteRenderer.queueImageSubRegion(111, 160, 120 + centerY + 30, 0, 13, 24, 12, 3, (byte)0, 1);
         }

         if (this.moveDirection == 2) {
            SpriteRenderer.queueImageSubRegion(111, 160, 120 + centerY - 30, 0, 13, 24, 12, 3, (byte)2, 1);
            SpriteRenderer.queueImageSubRegion(111, 160, 120 + centerY + 30, 0, 0, 24, 13, 3, (byte)2, 1);
         }
      }

      int textYOffset = 10;
      // The label is drawn only when idle. While moving, `blinkPhase` alternates 0/1 to pick a
      // 9-pixel row of image 89.
      if (!this.menuMoving) {
         drawShadowText(this.menuLabels[menuIndex], 160, 120 - textYOffset + centerY, 17, 1, 10171904, 16769839);
      } else {
         ++this.blinkPhase;
         if (this.blinkPhase > 1) {
            this.blinkPhase = 0;
         }

         // After three moving paints, blinkTimer resets and clears `menuMoving`/`moveDirection`,
         // so the next paint shows the new label.
         ++this.blinkTimer;
         if (this.blinkTimer > 2) {
            this.blinkTimer = 0;
            this.moveDirection = 0;
            this.menuMoving = false;
         }

         SpriteRenderer.queueImageSubRegion(89, 160, 120 + centerY, 0, 9 * this.blinkPhase, 91, 9, 3, (byte)0, 1);
      }

   }

   /**
    * Four diagonal copies one pixel off in the shadow color, then the fill copy last on the same
    * layer. The stable layer sort keeps the fill on top.
    */
   public static void drawShadowText(String text, int x, int y, int anchor, int layer, int shadowColor, int fillColor) {
      SpriteRenderer.queueText((byte)4, text, x + 1, y + 1, anchor, shadowColor, layer);
      SpriteRenderer.queueText((byte)4, text, x - 1, y + 1, anchor, shadowColor, layer);
      SpriteRenderer.queueText((byte)4, text, x + 1, y - 1, anchor, shadowColor, layer);
      SpriteRenderer.queueText((byte)4, text, x - 1, y - 1, anchor, shadowColor, layer);
      SpriteRenderer.queueText((byte)4, text, x, y, anchor, fillColor, layer);
   }

   public void updateScene(int x, int y, int mode) {
      this.drawBackdrop();
   }

   /**
    * Background for play scenes on layer 0, below everything else queued.
    */
   private void drawPlayBackdrop() {
      SpriteRenderer.queueImageRegion(85, TileMap.scrollX, TileMap.scrollY, 20, (byte)0, 0);
   }

   /**
    * `musicOff` picks which glyph is drawn next to the music label on the settings screen
    * (state 4).
    */
   public void drawSettingsScreen(int x, int y, Graphics unused) {
      this.drawBackdrop();
      this.fillScreen(unused, 0);
      SpriteRenderer.queueImageSubRegion(102, SCREEN_WIDTH / 2, 15, 0, 0, 49, 14, 17, (byte)0, 1);
      SpriteRenderer.queueImageSubRegion(101, SCREEN_WIDTH / 2, 120, 0, 37, 168, 37, 3, (byte)0, 1);
      SpriteRenderer.queueImageSubRegion(102, SCREEN_WIDTH / 2 - 20, 120, 0, 0, 49, 14, 3, (byte)0, 1);
      SpriteRenderer.queueImageSubRegion(102, SCREEN_WIDTH / 2 + 49, 120, !this.musicOff ? 97 : 111, 0, 15, 14, 3, (byte)0, 1);
   }

   /**
    * Same carousel as drawMainMenu, but over `pauseLabels`. State 3 is reached by the left soft
    * key during play.
    */
   private void drawSubMenu(Graphics unused, int x, int y) {
      TileMap.setScroll(0, 0);
      this.fillScreen(unused, 0);
      unused.setFont(FONT_SMALL);
      this.drawBackdrop();
      int centerY = 30;
      SpriteRenderer.queueImageRegion(88, 160, 120 + centerY, 3, (byte)0, 1);
      if (!this.menuMoving) {
         SpriteRenderer.queueImageSubRegion(111, 160, 120 + centerY - 30, 0, 13, 24, 12, 3, (byte)2, 1);
         SpriteRenderer.queueImageSubRegion(111, 160, 120 + centerY + 30, 0, 13, 24, 12, 3, (byte)0, 1);
      } else {
         if (this.moveDirection == 1) {
            SpriteRenderer.queueImageSubRegion(111, 160, 120 + centerY - 30, 0, 0, 24, 13, 3, (byte)0, 1);
            SpriteRenderer.queueImageSubRegion(111, 160, 120 + centerY + 30, 0, 13, 24, 12, 3, (byte)0, 1);
         }

         if (this.moveDirection == 2) {
            SpriteRenderer.queueImageSubRegion(111, 160, 120 + centerY - 30, 0, 13, 24, 12, 3, (byte)2, 1);
            SpriteRenderer.queueImageSubRegion(111, 160, 120 + centerY + 30, 0, 0, 24, 13, 3, (byte)2, 1);
         }
      }

      int textYOffset = 10;
      if (!this.menuMoving) {
         drawShadowText(this.pauseLabels[menuIndex], 160, 120 - textYOffset + centerY, 17, 1, 10171904, 16769839);
      } else {
         ++this.blinkPhase;
         if (this.blinkPhase > 1) {
            this.blinkPhase = 0;
         }

         ++this.blinkTimer;
         if (this.blinkTimer > 2) {
            this.blinkTimer = 0;
            this.moveDirection = 0;
            this.menuMoving = false;
         }

         SpriteRenderer.queueImageSubRegion(89, 160, 120 + centerY, 0, 9 * this.blinkPhase, 91, 9, 3, (byte)0, 1);
      }

   }

   /**
    * Fills the whole 320x240 area with one color directly on the Graphics, not through the sprite
    * queue.
    */
   public void fillScreen(Graphics unused, int color) {
      unused.setColor(color);
      unused.fillRect(0, 0, 320, 240);
   }

   /**
    * "Cleared" banner drops 5 pixels per paint until it rests at y 120 (frame 24). After frame 25
    * the main menu takes over.
    */
   private void drawLevelClear() {
      ++frame;
      if (frame > 25) {
         setState((byte)2);
      } else {
         SpriteRenderer.queueText((byte)4, "恭喜通关", 160, Math.min(frame * 5, 120), 17, 16777215, 0);
      }

   }

   /**
    * Splash sequence painted directly on the Graphics: image 90 for frames 1-14, image 108 for
    * frames 15-29, then on frame 30 the data loading state (23).
    */
   private void drawIntroAnim(Graphics unused, int mode) {
      Image img = null;
      ++frame;
      if (frame < 15) {
         img = SpriteRenderer.getImage(90);
      } else if (frame < 30) {
         img = SpriteRenderer.getImage(108);
      } else {
         img = SpriteRenderer.getImage(108);
         setState((byte)23);
      }

      this.fillScreen(unused, 16777215);
      // 1|2 is HCENTER|VCENTER in MIDP, so the image is centered on the 320x240 screen.
      unused.drawImage(img, 160, 120, 1 | 2);
   }

   /**
    * Title backdrop plus a blinking prompt. `frame` rises by two per call, so the values checked
    * here are odd, and the prompt shows on 21, 27, 33 and so on: every third paint.
    */
   public void drawPressKeyPrompt(int x, int y) {
      SpriteRenderer.queueImageRegion(96, 0, 0, 20, (byte)0, 1);
      ++frame;
      if (frame > 20 && frame % 3 == 0) {
         SpriteRenderer.queueImageRegion(97, 83, 147, 20, (byte)0, 20);
      }

      ++frame;
   }

   /**
    * Loading screen that does one piece of work per paint while a bar fills. `frame` is both the
    * bar length and the step number; step 16 moves on to the press-key prompt (17).
    */
   public void drawDataLoading(Graphics unused, int x, int y) {
      this.fillScreen(unused, 0);
      this.fillScreen(unused, 0);
      this.drawBackdrop();
      int barY = 60;
      SpriteRenderer.queueImageSubRegion(83, x + 57, y + 120 - 15 + barY, 0, 0, 206, 24, 20, (byte)0, 1);
      // Width is 193*frame/15, taken before the increment: 0 on the first paint and the full 193
      // pixels at frame 15.
      SpriteRenderer.queueImageSubRegion(83, x + 57 + 6, y + 120 - 15 + 8 + barY, 6, 25, 193 * frame / 15, 5, 20, (byte)0, 1);
      ++frame;
      // Resources are loaded one step per frame while the progress bar fills.
      switch(frame) {
      case 3:
         // Step 3 drops every cached image before the tables and images below are loaded.
         SpriteRenderer.clearAllImages();
         break;
      case 4:
      case 5:
      case 7:
      case 14:
      default:
         break;
      case 6:
         SpriteRenderer.getImage(96);
         break;
      case 8:
         // Each step stores frame and clip tables in GameEngine's static fields. The reader chosen
         // for each clip file (byte or short) must match that file's layout.
         GameEngine.carBigFrame = this.engine.readFrameTable("carbigframe.dat");
         GameEngine.carBigClip = this.engine.readByteTable("carbigclip.dat");
         GameEngine.carSmallFrame = this.engine.readFrameTable("carsmallframe.dat");
         GameEngine.carSmallClip = this.engine.readShortTable("carsmallclip.dat");
         break;
      case 9:
         GameEngine.enemy1BigFrame = this.engine.readFrameTable("enemy1bigframe.dat");
         GameEngine.enemy1BigClip = this.engine.readByteTable("enemy1bigclip.dat");
         GameEngine.enemy1SmallFrame = this.engine.readFrameTable("enemy1smallframe.dat");
         GameEngine.enemy1SmallClip = this.engine.readShortTable("enemy1smallclip.dat");
         break;
      case 10:
         GameEngine.enemy2BigFrame = this.engine.readFrameTable("enemy02bigframe.dat");
         GameEngine.enemy2BigClip = this.engine.readByteTable("enemy02bigclip.dat");
         GameEngine.enemy2SmallFrame = this.engine.readFrameTable("enemy02smallframe.dat");
         GameEngine.enemy2SmallClip = this.engine.readShortTable("enemy02smallclip.dat");
         break;
      case 11:
         GameEngine.enemy3BigFrame = this.engine.readFrameTable("enemy03bigframe.dat");
         GameEngine.enemy3BigClip = this.engine.readByteTable("enemy03bigclip.dat");
         GameEngine.enemy3SmallFrame = this.engine.readFrameTable("enemy03smallframe.dat");
         GameEngine.enemy3SmallClip = this.engine.readByteTable("enemy03smallclip.dat");
         break;
      case 12:
         GameEngine.enemy4Frame = this.engine.readFrameTable("enemy04frame.dat");
         GameEngine.enemy4Clip = this.engine.readByteTable("enemy04clip.dat");
         GameEngine.enemy5Frame = this.engine.readFrameTable("enemy05frame.dat");
         GameEngine.enemy5Clip = this.engine.readByteTable("enemy05clip.dat");
         GameEngine.enemy6Frame = this.engine.readFrameTable("enemy06frame.dat");
         GameEngine.enemy6Clip = this.engine.readByteTable("enemy06clip.dat");
         GameEngine.boss1Frame = this.engine.readFrameTable("boss1frame.dat");
         GameEngine.boss1Clip = this.engine.readShortTable("boss1clip.dat");
         GameEngine.boss4Frame = this.engine.readFrameTable("boss4frame.dat");
         GameEngine.boss4Clip = this.engine.readShortTable("boss4clip.dat");
         GameEngine.boss5Frame = this.engine.readFrameTable("boss5frame.dat");
         GameEngine.boss5Clip = this.engine.readByteTable("boss5clip.dat");
         GameEngine.boss6Frame = this.engine.readFrameTable("boss6frame.dat");
         GameEngine.boss6Clip = this.engine.readByteTable("boss6clip.dat");
         break;
      case 13:
         SpriteRenderer.getImage(97);
         break;
      case 15:
         SpriteRenderer.getImage(97);
         break;
      // setState zeroes frame, so the press-key prompt starts its own count from 0.
      case 16:
         setState((byte)17);
      }

   }

   /**
    * Same progress bar as drawDataLoading, but it preloads the menu and map images. It finishes on
    * the main menu with track 0.
    */
   public void drawMenuLoading(Graphics unused, int x, int y, boolean fromGame) {
      this.fillScreen(unused, 0);
      this.fillScreen(unused, 0);
      this.drawBackdrop();
      int barY = 60;
      SpriteRenderer.queueImageSubRegion(83, x + 57, y + 120 - 15 + barY, 0, 0, 206, 24, 20, (byte)0, 1);
      SpriteRenderer.queueImageSubRegion(83, x + 57 + 6, y + 120 - 15 + 8 + barY, 6, 25, 193 * frame / 15, 5, 20, (byte)0, 1);
      ++frame;
      switch(frame) {
      case 3:
         SpriteRenderer.clearAllImages();
         break;
      case 4:
         SpriteRenderer.getImage(85);
         break;
      case 5:
      case 9:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      default:
         break;
      case 6:
         SpriteRenderer.getImage(33);
         break;
      case 7:
         SpriteRenderer.getImage(34);
         break;
      case 8:
         SpriteRenderer.getImage(35);
         break;
      case 10:
         // Saved records are read only on the startup path (state 24). Returning from a game
         // (state 27) keeps what is in memory.
         if (!fromGame) {
            GameEngine.loadRecords();
         }
         break;
      // Step 16 hands over to the main menu and requests track 0, which playMusic ignores while
      // music is off.
      case 16:
         setState((byte)2);
         this.playMusic(0);
      }

   }

   /**
    * Maps the level in engine.state to a track: levels 0, 1 and 2 get tracks 1, 2 and 3, 4 and 5
    * get track 0, and 3 gets none. The player is stopped first in every case, so level 3 stays
    * silent.
    */
   public void playStageMusic() {
      if (!this.musicOff) {
         this.music.stopPlayer();
         switch(this.engine.state) {
         case 0:
            this.music.playTrack(1);
            break;
         case 1:
            this.music.playTrack(2);
            break;
         case 2:
            this.music.playTrack(3);
            break;
         case 3:
         default:
            break;
         case 4:
         case 5:
            this.music.playTrack(0);
         }
      }

   }

   /**
    * Stops the current track before starting another. Nothing plays while music is switched off
    * (`musicOff`).
    */
   public void playMusic(int track) {
      if (!this.musicOff) {
         this.music.stopPlayer();
         this.music.playTrack(track);
      }

   }

   /**
    * One frame of whatever screen `state` selects. Screens queue sprites, drawSprites flushes the
    * queue into `currentGraphics`, and when that was the back buffer a final
    * SpriteRenderer.drawSprite call with the screen Graphics follows.
    */
   protected void paint(Graphics unused) {
      // The music prompt (26) always draws straight to the screen, because it uses a 240x320
      // layout and not the 320x240 back buffer.
      if (!this.offscreen && state != 26) {
         this.currentGraphics = this.backGraphics;
      } else {
         this.currentGraphics = unused;
      }

      this.currentGraphics.setFont(FONT_DEFAULT);
      switch(state) {
      case 1:
         // The level start screen is drawn only when the camera is at y 0. TileMap.scrollY is then
         // set to 0, so at most one paint is skipped.
         if (TileMap.scrollY == 0) {
            this.drawLevelStart(TileMap.scrollX, TileMap.scrollY, this.currentGraphics);
         }

         TileMap.scrollY = 0;
         break;
      case 2:
         // While the main menu shows, the selected level is reset to 0 and previousState is pinned
         // to 2. Help, settings and about opened from here return to the menu.
         this.engine.state = 0;
         this.fillScreen(this.currentGraphics, 0);
         this.drawMainMenu(this.currentGraphics, 0, 0);
         previousState = 2;
         break;
      case 3:
         this.drawSubMenu(this.currentGraphics, TileMap.scrollX, TileMap.scrollY);
         // Pins the pause submenu as the return target for the help and settings screens it opens.
         previousState = 3;
         break;
      case 4:
         this.fillScreen(this.currentGraphics, 0);
         this.drawSettingsScreen(TileMap.scrollX, TileMap.scrollY, this.currentGraphics);
         this.drawSoftKeyLabels("", "返回");
         break;
      case 5:
         this.fillScreen(this.currentGraphics, 0);
         this.drawHelpScreen(this.currentGraphics, TileMap.scrollX, TileMap.scrollY);
         this.drawSoftKeyLabels("", "返回");
         break;
      case 6:
         this.fillScreen(this.currentGraphics, 0);
         this.drawAboutScreen(this.currentGraphics);
         this.drawSoftKeyLabels("", "返回");
         break;
      case 7:
         // Gameplay: the engine advances one tick and then draws itself into the buffer.
         this.engine.tick();
         this.engine.paint(this.currentGraphics, true);
         ++tickCount;
         break;
      case 8:
         this.fillScreen(this.currentGraphics, 0);
         this.drawPauseMenu();
         break;
      case 9:
         // Drawn with Graphics directly, not queued. 16|1 is TOP|HCENTER.
         this.currentGraphics.setColor(16711680);
         this.currentGraphics.drawString("暂     停", 160, 120, 16 | 1);
         this.needsRedraw = false;
         break;
      case 10:
         // Dialog over gameplay: only the player is updated, so the rest of the scene stays frozen
         // while text is revealed.
         this.engine.player.onUpdate();
         this.engine.paint(this.currentGraphics, true);
         this.drawDialog(this.currentGraphics, TileMap.scrollX, TileMap.scrollY);
         ++tickCount;
         break;
      case 12:
         this.fillScreen(this.currentGraphics, 0);
         this.drawIntroAnim(this.currentGraphics, 12);
         break;
      // Level fade-in. For frames 1-9 the scene gets a black overlay whose alpha falls from 229
      // (9*255/10) to 25 (1*255/10). From frame 10 it is drawn plainly, and after frame 20 play
      // begins.
      case 14:
         this.fillScreen(this.currentGraphics, 0);
         this.engine.tick();
         this.engine.paint(this.currentGraphics, true);
         ++frame;
         if (frame < 10) {
            this.drawSprites(this.backGraphics);
            fillRectAlpha(this.backGraphics, 0, 0, 320, 240, 10 - frame, 10, 0);
            if (!this.offscreen) {
               SpriteRenderer.drawSprite(unused, 2000, 0, 0, 0, 0, 320, 240, 20, 4);
            }
         } else {
            this.drawSprites(this.currentGraphics);
            if (frame > 20) {
               setState((byte)7);
            }
         }

         // Returns early because this case has already flushed the queue itself; falling through
         // would run drawSprites a second time.
         return;
      case 15:
         this.drawWipe(this.currentGraphics);
         break;
      case 16:
         this.drawPlaceholder(this.currentGraphics);
         break;
      case 17:
         this.fillScreen(this.currentGraphics, 0);
         this.drawPressKeyPrompt(0, 0);
         break;
      case 18:
         this.fillScreen(this.currentGraphics, 0);
         this.drawLevelClear();
         break;
      case 19:
         this.engine.tick();
         this.engine.paint(this.currentGraphics, true);
         this.onStageTick();
         break;
      case 20:
         this.fillScreen(this.currentGraphics, 0);
         this.drawEmptyOverlay(this.currentGraphics);
         break;
      case 21:
         this.fillScreen(this.currentGraphics, 0);
         this.drawExitScreen(this.currentGraphics);
         break;
      case 22:
         this.fillScreen(this.currentGraphics, 0);
         this.drawLevelSelect(0, 0);
         break;
      case 23:
         this.fillScreen(this.currentGraphics, 0);
         this.drawDataLoading(this.currentGraphics, 0, 0);
         break;
      case 24:
         this.fillScreen(this.currentGraphics, 0);
         this.drawMenuLoading(this.currentGraphics, 0, 0, false);
         break;
      case 25:
         this.fillScreen(this.currentGraphics, 0);
         this.drawRankingPage(25, 70);
         this.drawSoftKeyLabels("", "返回");
         break;
      case 26:
         this.currentGraphics.setColor(0);
         // Fills 240x320 rather than 320x240, matching the portrait soft key layout
         // drawSoftKeyLabels uses for this state.
         this.currentGraphics.fillRect(0, 0, 240, 320);
         this.drawMusicPrompt(this.currentGraphics);
         break;
      case 27:
         this.fillScreen(this.currentGraphics, 0);
         this.drawMenuLoading(this.currentGraphics, 0, 0, true);
         break;
      case 30:
         this.drawMissionResult(TileMap.scrollX, TileMap.scrollY);
         break;
      case 31:
         this.drawLogo(this.currentGraphics);
         break;
      case 32:
         this.drawContinuePrompt(this.currentGraphics);
         this.needsRedraw = false;
         break;
      case 99:
         this.fillScreen(this.currentGraphics, 0);
         // Hidden/paused overlay on high layers, so it covers everything queued earlier. FIRE in
         // keyPressed leaves this state.
         SpriteRenderer.queueShapeFilled((byte)1, TileMap.scrollX, TileMap.scrollY, 320, 240, true, 20, 0, 3333);
         SpriteRenderer.queueText((byte)4, "暂   停", TileMap.scrollX + 160, TileMap.scrollY + 120 - 10, 16 | 1, 16777215, 3333);
         SpriteRenderer.queueText((byte)4, "按中键继续", TileMap.scrollX + 160, TileMap.scrollY + 120 + 20, 16 | 1, 16777215, 3333);
      }

      // Flushes all queued sprites in layer order and empties the queue for the next paint.
      this.drawSprites(this.currentGraphics);
      if (!this.offscreen && state != 26) {
         SpriteRenderer.drawSprite(unused, 2000, 0, 0, 0, 0, 320, 240, 20, 4);
      }

   }

   public void drawEmptyOverlay(Graphics unused) {
   }

   /**
    * Continue prompt (state 32): a base picture with an overlay that slides and changes frame over
    * the first paints, plus a yes/no menu whose cursor position is `frame` (0 yes, 1 no).
    */
   public void drawContinuePrompt(Graphics unused) {
      int[][] regions = new int[][]{{0, 0, 258, 176}, {92, 177, 13, 16}, {74, 181, 14, 13}, {55, 177, 15, 16}, {44, 178, 9, 13}, {35, 177, 9, 14}, {27, 178, 8, 13}, {19, 179, 8, 13}, {10, 179, 7, 12}, {2, 178, 7, 13}};
      // Over the first 10 steps the overlay moves 130 pixels right and 80 down in total.
      if (this.step < 10) {
         this.slideX += 13;
         this.slideY += 8;
      }

      // Step ranges map to overlay frames 1..9, which index `regions`; frame 9 holds from step 21
      // on.
      if (this.step < 4) {
         this.sceneStep = 1;
      }

      if (this.step >= 4 && this.step < 8) {
         this.sceneStep = 2;
      }

      if (this.step >= 8 && this.step < 11) {
         this.sceneStep = 3;
      }

      if (this.step >= 11 && this.step < 13) {
         this.sceneStep = 4;
      }

      if (this.step >= 13 && this.step < 15) {
         this.sceneStep = 5;
      }

      if (this.step >= 15 && this.step < 17) {
         this.sceneStep = 6;
      }

      if (this.step >= 17 && this.step < 19) {
         this.sceneStep = 7;
      }

      if (this.step >= 19 && this.step < 21) {
         this.sceneStep = 8;
      }

      if (this.step >= 21) {
         this.sceneStep = 9;
      }

      // step stops at 25, so it stays bounded however long the prompt stays open.
      if (this.step < 25) {
         ++this.step;
      }

      // Centers the 258x176 base picture: (320-258)/2 = 31 and (240-176)/2 = 32.
      int centerX = (320 - regions[0][2]) / 2;
      int centerY = (240 - regions[0][3]) / 2;
      SpriteRenderer.queueShapeFilled((byte)1, TileMap.scrollX, TileMap.scrollY, 320, 240, true, 20, 3684408, 1);
      SpriteRenderer.queueImageInts(40, TileMap.scrollX + centerX, TileMap.scrollY + centerY, regions[0], 20, (byte)0, 1);
      SpriteRenderer.queueImageInts(40, TileMap.scrollX + this.slideX + centerX, TileMap.scrollY - 8 + this.slideY + centerY, regions[this.sceneStep], 20, (byte)1, 1);
      int textX = -60;
      int text = 30;
      SpriteRenderer.queueText((byte)4, "是否继续游戏", TileMap.scrollX + 160 + textX, TileMap.scrollY + 50 + text, 20, 16777215, 22);
      SpriteRenderer.queueText((byte)4, "是", TileMap.scrollX + 160 + textX + 30, TileMap.scrollY + 80 + text, 20, 16777215, 22);
      SpriteRenderer.queueText((byte)4, "否", TileMap.scrollX + 160 + textX + 30, TileMap.scrollY + 110 + text, 20, 16777215, 22);
      // Cursor y is 80 + frame*30 + 30: 110 on "yes" and 140 on "no", the same rows as those two
      // labels.
      SpriteRenderer.queueImageSubRegion(0, TileMap.scrollX + 160 - 30 + textX + 30, TileMap.scrollY + 80 + frame * 30 + text, 0, 0, 17, 17, 20, (byte)0, 100);
   }

   public void onStageTick() {
   }

   private void drawPlaceholder(Graphics unused) {
   }

   /**
    * Three fixed labels for state 8. keyPressed keeps the selected row in `frame` (0..2).
    */
   private void drawPauseMenu() {
      TileMap.setScroll(0, 0);
      SpriteRenderer.queueText((byte)4, "继续游戏", 160, 70, 17, 1193046, 1);
      SpriteRenderer.queueText((byte)4, "回主菜单", 160, 90, 17, 1193046, 1);
      SpriteRenderer.queueText((byte)4, "退出游戏", 160, 110, 17, 1193046, 1);
   }

   /**
    * Level intro: the engine loads the level step by step through handleEvent while a bar fills.
    * When it reports done, play fades in (14) and the stage track starts.
    */
   private void drawLevelStart(int x, int y, Graphics unused) {
      this.drawBackdrop();
      // Short-circuit: frame only rises while below 16, and handleEvent sees 1..16. If it never
      // returns true, the screen stays here with the bar still filling.
      if (frame < 16 && this.engine.handleEvent(++frame)) {
         setState((byte)14);
         firstRun = false;
         this.playStageMusic();
      }

      this.fillScreen(unused, 0);
      int barY = 60;
      drawShadowText("第" + (this.engine.state + 1) + "关", TileMap.scrollX + SCREEN_WIDTH / 2, TileMap.scrollY + SCREEN_HEIGHT - 20, 33, 50, 10171904, 16769839);
      SpriteRenderer.queueImageSubRegion(83, x + 57, y + 120 - 15 + barY, 0, 0, 206, 24, 20, (byte)0, 1);
      // Same bar formula as the loading screens, but driven by levelTimer, which callers reset to
      // 0 before entering state 1.
      SpriteRenderer.queueImageSubRegion(83, x + 57 + 6, y + 120 - 15 + 8 + barY, 6, 25, 193 * this.levelTimer / 15, 5, 20, (byte)0, 1);
      ++this.levelTimer;
   }

   /**
    * End-of-level wipe of growing black squares. Each call draws one frame until row 0 reaches
    * ringEnd. The completing call then resets the wipe and decides where the run goes.
    */
   private void drawWipe(Graphics unused) {
      TileMap.setScroll(0, 0);
      int k;
      int i;
      if (this.ringRadii[0] < this.ringEnd) {
         // Grid of growing squares; each row starts once the row above passes ringWidth.
         for(k = 0; k < this.cellRows; ++k) {
            for(i = 0; i < this.cellSize; ++i) {
               // Each square is centered on its 32-pixel cell, with side 2*radius capped at the
               // cell size, so a row is fully black once its radius passes 16.
               SpriteRenderer.queueShapeFilled((byte)1, TileMap.scrollX + this.cellPixels / 2 + i * this.cellPixels - (this.ringRadii[k] > this.cellPixels / 2 ? this.cellPixels / 2 : this.ringRadii[k]), TileMap.scrollY + this.cellPixels / 2 + k * this.cellPixels - (this.ringRadii[k] > this.cellPixels / 2 ? this.cellPixels / 2 : this.ringRadii[k]), this.ringRadii[k] * 2 > this.cellPixels ? this.cellPixels : this.ringRadii[k] * 2, this.ringRadii[k] * 2 > this.cellPixels ? this.cellPixels : this.ringRadii[k] * 2, true, 20, 0, 500);
            }
         }

         ++frame;
         // Row 0 grows one per frame. Row k+1 starts once row k exceeds ringWidth, giving about
         // one frame of lag per row: row k is at frame minus k.
         this.ringRadii[0]++;

         for(k = 0; k < this.ringRadii.length - 1; ++k) {
            if (this.ringRadii[k] > this.ringWidth) {
               this.ringRadii[k + 1]++;
            }
         }

         return;
      }

      // Music and cached images are dropped whatever comes next. Then the radii go back to 0, so
      // the next wipe starts from empty squares.
      this.music.stopPlayer();
      SpriteRenderer.clearAllImages();

      for(k = 0; k < this.cellRows; ++k) {
         this.ringRadii[k] = 0;
      }

      // A dead player (also forced by choosing "no" on the continue prompt) goes back to the main
      // menu with track 0.
      if (this.engine.player.health <= 0) {
         setState((byte)2);
         this.playMusic(0);
         return;
      }

      // Level index 3 is the last that can be cleared: it records the score and shows the level
      // clear screen instead of advancing.
      if (this.engine.state >= 3) {
         if (GameEngine.score > bestScores[this.engine.state]) {
            bestScores[this.engine.state] = GameEngine.score;
         }

         setState((byte)18);
      } else {
         if (GameEngine.score > bestScores[this.engine.state]) {
            bestScores[this.engine.state] = GameEngine.score;
         }

         // Advance before unlocking, so levelUnlocked marks the level the player moves on to.
         ++this.engine.state;

         try {
            // Failures while unlocking or saving are ignored, and the run still continues to the
            // next level intro.
            levelUnlocked[this.engine.state] = 1;
            this.engine.saveRecords();
         } catch (Exception e) {
         }

         this.levelTimer = 0;
         setState((byte)1);
      }

   }

   /**
    * Quick shrinking shape effect on the top layer: for frames 0-9 four shapes are queued whose
    * values are 90 apart and shrink by 9 per frame. Then play begins.
    */
   private void drawStageCircles(Graphics unused) {
      if (frame < 10) {
         for(int p = 0; p < 4; ++p) {
            SpriteRenderer.queueShapeChecked((byte)2, TileMap.scrollX - 150 + SCREEN_WIDTH / 2, TileMap.scrollY - 150 + SCREEN_HEIGHT / 2, 300, 300, 90 * p, (10 - frame) * 9, true, 20, 0, 3000);
         }
      } else {
         setState((byte)7);
      }

      ++frame;
   }

   /**
    * Title plus the fixed contact lines, 20 pixels apart, centered on the screen and offset by the
    * camera scroll.
    */
   private void drawAboutScreen(Graphics unused) {
      SpriteRenderer.queueImageRegion(109, TileMap.scrollX, TileMap.scrollY, 20, (byte)0, 1);
      this.fillScreen(unused, 0);
      unused.setFont(FONT_DEFAULT);
      int y = 10;
      SpriteRenderer.queueText((byte)4, "关      于", SCREEN_WIDTH / 2 + TileMap.scrollX, 4 + TileMap.scrollY + y, 16 | 1, 16777215, 1);
      unused.setFont(FONT_SMALL);

      for(int i = 0; i < contactLines.length; ++i) {
         SpriteRenderer.queueText((byte)4, contactLines[i], SCREEN_WIDTH / 2 + TileMap.scrollX, 25 + i * 20 + TileMap.scrollY + y, 16 | 1, 16777215, 1);
      }

   }

   /**
    * Cuts text into fixed-length chunks. The array has length/lineLength+1 slots. A 22-character
    * text at 11 fills two and leaves the third null, and an empty text returns one null slot.
    */
   public String[] splitText(String text, int lineLength) {
      int expectedLines = text.length() / lineLength + 1;
      String[] lines = new String[expectedLines];

      int index;
      for(index = 0; !text.equals(""); ++index) {
         if (text.length() > lineLength) {
            lines[index] = text.substring(0, lineLength);
            text = text.substring(lineLength);
         } else {
            lines[index] = text;
            text = "";
         }
      }

      return lines;
   }

   /**
    * Like splitText but into a Vector with no spare slots. Line length is 13 on the help screen
    * (state 5) and 11 elsewhere, and an empty text gives an empty Vector.
    */
   public Vector wrapText(String text) {
      Vector result = new Vector();
      if (state == 5) {
         this.maxLineLength = 13;
      } else {
         this.maxLineLength = 11;
      }

      while(!text.equals("")) {
         if (text.length() > this.maxLineLength) {
            result.addElement(text.substring(0, this.maxLineLength));
            text = text.substring(this.maxLineLength);
         } else {
            result.addElement(text);
            text = "";
         }
      }

      return result;
   }

   /**
    * Scrolls wrapped text upward one pixel per call, starting at y 220, spaced 20 pixels, using
    * the shared `frame` as the offset.
    */
   public void drawScrollingText(String text) {
      Vector lines = this.wrapText(text);
      // Keeps scrolling while frame < 100 + 20*lines. With 4 lines, frames 0-179 draw; frame 180
      // is reset to 0 and the text starts again from the bottom.
      if (220 - frame + lines.size() * 20 - 120 > 0) {
         for(int i = 0; i < lines.size(); ++i) {
            SpriteRenderer.queueText((byte)4, (String)lines.elementAt(i), SCREEN_WIDTH / 2, 220 - frame + i * 20, 17, 16777215, 5);
         }

         ++frame;
      } else {
         frame = 0;
      }

   }

   /**
    * Both width helpers measure in FONT_SMALL and return the same value.
    */
   public static int measureTextWidth(String text) {
      return FONT_SMALL.charsWidth(text.toCharArray(), 0, text.length());
   }

   public static int textWidth(String text) {
      return FONT_SMALL.charsWidth(text.toCharArray(), 0, text.length());
   }

   /**
    * Paged help: builds a list of (text, color) pairs from `helpLines` and shows five lines per
    * page. The page index is the shared `frame`, which keyPressed steps within 0..pageCount-1.
    */
   private void drawHelpScreen(Graphics unused, int x, int y) {
      this.fillScreen(unused, 0);
      this.drawBackdrop();
      helpLines = new String[]{"【描述】", "某日匪徒老大和特警老大在游戏室打机，几局下来匪徒老大完败，由于面子上过不去，匪徒老大决定真人PK，约定明日下午2点在某仓库进行团队PK，此时悍匪们和特警们已经整装待发，一场激烈的警匪大战拉开序幕.......", "【规则】", "消灭敌人,打败BOSS", "【操作】", "数字键6,4,2,8和", "方向键上,下,左", ",右:移动", "数字键7：火箭筒", "数字键9：挥刀", "数字键0：C4大炸弹", "C4消耗一定的", "怒气，怒气可通", "过消灭敌人获得", "左软键:菜单", "右软键:暂停"};
      int spacing = 10;
      // Entries are stored in pairs: line text followed by its color.
      Vector lines = new Vector();
      lines.addElement("" + helpLines[0]);
      lines.addElement(Integer.toString(this.rankColors[4]));
      Vector currentVec = this.wrapText(helpLines[1]);

      int i;
      for(i = 0; i < currentVec.size(); ++i) {
         lines.addElement("" + (String)currentVec.elementAt(i));
         lines.addElement(Integer.toString(this.rankColors[4]));
      }

      lines.addElement("" + helpLines[2]);
      lines.addElement(Integer.toString(this.rankColors[4]));
      currentVec = this.wrapText(helpLines[3]);

      for(i = 0; i < currentVec.size(); ++i) {
         lines.addElement("" + (String)currentVec.elementAt(i));
         lines.addElement(Integer.toString(this.rankColors[4]));
      }

      lines.addElement("" + helpLines[4]);
      lines.addElement(Integer.toString(this.rankColors[4]));

      for(i = 5; i < helpLines.length; ++i) {
         lines.addElement("" + helpLines[i]);
         lines.addElement(Integer.toString(this.rankColors[4]));
      }

      i = 5;
      // Five lines per page and two entries per line, so page p starts at entry 10p.
      int start = frame * i * 2;
      // Rounds the line count up to whole pages: 23 lines gives (23-1)/5+1 = 5 pages.
      pageCount = (lines.size() / 2 - 1) / 5 + 1;
      System.out.println("start:" + start + "   index:" + frame);

      // Stops after five lines or at the end of the list, so the last page may be short.
      for(i = 0; i / 2 < 5 && start + i < lines.size(); i += 2) {
         int colorCode = Integer.parseInt((String)lines.elementAt(start + i + 1));
         SpriteRenderer.queueText((byte)4, (String)lines.elementAt(start + i), x + 12, y + 25 * (i / 2) + 15, 20, colorCode, 30);
      }

      SpriteRenderer.queueText((byte)4, ">>", x + 160 + 40, 230, 40, 16777133, 111);
      SpriteRenderer.queueText((byte)4, "<<", x + 160 - 40, 230, 36, 16777133, 111);
      // Page number is shown 1-based, as frame+1 over pageCount.
      SpriteRenderer.queueText((byte)4, frame + 1 + "/" + pageCount, 160 + x, 230 + y, 33, 16777133, 111);
      this.drawSoftKeyLabels("", "返回");
   }

   /**
    * Exit screen: waits 10 paints, then asks the MIDlet to quit.
    */
   private void drawExitScreen(Graphics unused) {
      TileMap.setScroll(0, 0);
      String[] lines = new String[0];
      unused.setFont(FONT_SMALL);

      for(int i = 0; i < lines.length; ++i) {
         SpriteRenderer.queueText((byte)4, lines[i], 160, 40 + i * 20, 16 | 1, 16777215, 1);
      }

      ++frame;
      if (frame > 10) {
         GameMIDlet.exitApp();
      }

   }

   /**
    * Rotates keys to suit a screen drawn sideways, then dispatches on `state`. Several screens
    * only set a flag or change state here, and paint consumes the flag on its next call.
    */
   public void keyPressed(int keyCode) {
      int key = keyCode;
      // Remap keys for the rotated screen layout.
      switch(keyCode) {
      case KEY_RIGHT:
         key = KEY_UP;
         break;
      case KEY_LEFT:
         key = KEY_DOWN;
         break;
      case KEY_DOWN:
         key = KEY_RIGHT;
         break;
      case KEY_UP:
         key = KEY_LEFT;
         break;
      case KEY_2:
         key = KEY_4;
         break;
      case KEY_4:
         key = KEY_8;
         break;
      case KEY_6:
         key = KEY_2;
         break;
      case KEY_8:
         key = KEY_6;
      }

      // In offscreen mode the raw code is used, so the rotation above applies only to the
      // back-buffer layout.
      if (this.offscreen) {
         key = keyCode;
      }

      this.keyHeld = true;
      // Each case reads `key` after remapping. Physical right therefore arrives as KEY_UP and
      // moves a menu up.
      switch(state) {
      case 2:
         switch(key) {
         case KEY_SOFT_LEFT:
         case KEY_FIRE:
         case KEY_5:
            // Entries follow menuLabels order: start, continue, ranking, help, settings, about,
            // exit.
            switch(menuIndex) {
            case 0:
               this.music.stopPlayer();
               this.engine.state = 0;
               this.levelTimer = 0;
               setState((byte)1);
               break;
            case 1:
               // "Continue" starts the highest level marked open in levelUnlocked.
               for(int i = 0; i < levelUnlocked.length; ++i) {
                  if (levelUnlocked[i] == 1) {
                     this.engine.state = i;
                  }
               }

               this.music.stopPlayer();
               this.levelTimer = 0;
               setState((byte)1);
               break;
            case 2:
               setState((byte)25);
               break;
            case 3:
               setState((byte)5);
               break;
            case 4:
               setState((byte)4);
               break;
            case 5:
               setState((byte)6);
               break;
            case 6:
               setState((byte)21);
               this.music.stopPlayer();
            }
            break;
         // Down wraps from the last label back to 0. Up wraps from 0 to the last. Both set
         // `menuMoving` so drawMainMenu plays its short move animation.
         case KEY_DOWN:
         case KEY_8:
            this.moveDirection = 2;
            this.menuMoving = true;
            if (menuIndex < this.menuLabels.length - 1) {
               ++menuIndex;
            } else {
               menuIndex = 0;
            }
            break;
         case KEY_UP:
         case KEY_2:
            this.menuMoving = true;
            this.moveDirection = 1;
            if (menuIndex > 0) {
               --menuIndex;
            } else {
               menuIndex = this.menuLabels.length - 1;
            }
         case KEY_LEFT:
         case KEY_RIGHT:
         case KEY_3:
         case KEY_4:
         case KEY_6:
         default:
            break;
         }
         break;
      case 3:
         switch(key) {
         case KEY_SOFT_LEFT:
         case KEY_FIRE:
         case KEY_5:
            switch(menuIndex) {
            case 0:
               // Resuming puts the player at the middle of the current view before play restarts.
               this.engine.player.x = TileMap.scrollX + 320 / 2;
               this.engine.player.y = TileMap.scrollY + 240 / 2;
               setState((byte)7);
               break;
            case 1:
               setState((byte)5);
               break;
            case 2:
               setState((byte)4);
               break;
            case 3:
               // Back to the menu through state 27, which reloads menu images but keeps in-memory
               // records.
               setState((byte)27);
            }
            break;
         case KEY_DOWN:
         case KEY_8:
            this.moveDirection = 2;
            this.menuMoving = true;
            if (menuIndex < this.pauseLabels.length - 1) {
               ++menuIndex;
            } else {
               menuIndex = 0;
            }
            break;
         case KEY_UP:
         case KEY_2:
            this.menuMoving = true;
            this.moveDirection = 1;
            if (menuIndex > 0) {
               --menuIndex;
            } else {
               menuIndex = this.pauseLabels.length - 1;
            }
         case KEY_LEFT:
         case KEY_RIGHT:
         case KEY_3:
         case KEY_4:
         case KEY_6:
         default:
            break;
         }
         break;
      case 4:
         switch(key) {
         case KEY_SOFT_RIGHT:
            setState(previousState);
            break;
         case KEY_SOFT_LEFT:
         case KEY_FIRE:
         case KEY_5:
            // Toggling off stops playback at once. Toggling on restarts the menu track when
            // settings were opened from the main menu, and the current level's track otherwise.
            this.musicOff = !this.musicOff;
            if (this.musicOff) {
               this.music.stopPlayer();
            } else if (previousState == 2) {
               this.playMusic(0);
            } else {
               this.playStageMusic();
            }
         case KEY_RIGHT:
         case KEY_LEFT:
         case KEY_DOWN:
         case KEY_UP:
         case KEY_2:
         case KEY_3:
         case KEY_4:
         case KEY_6:
         case KEY_8:
         default:
            break;
         }
         break;
      case 5:
         switch(key) {
         case KEY_SOFT_RIGHT:
         case KEY_SOFT_LEFT:
            // Both soft keys leave help, returning to whichever screen opened it.
            frame = 0;
            setState(previousState);
         case KEY_FIRE:
         default:
            break;
         case KEY_RIGHT:
         case KEY_6:
            // `frame` is the help page here and is kept within 0..pageCount-1.
            if (frame < pageCount - 1) {
               ++frame;
            }
            break;
         case KEY_LEFT:
         case KEY_4:
            if (frame > 0) {
               --frame;
            }
         }
         break;
      case 6:
         switch(key) {
         case KEY_SOFT_RIGHT:
         case KEY_SOFT_LEFT:
            setState(previousState);
         default:
            break;
         }
         break;
      case 7:
         // Every key goes to the engine first. The soft keys below then also leave play: right
         // pauses (9) with music stopped, left opens the pause submenu (3).
         this.engine.handleCommand(key);
         switch(key) {
         case KEY_SOFT_RIGHT:
            setState((byte)9);
            this.music.stopPlayer();
            break;
         case KEY_SOFT_LEFT:
            setState((byte)3);
         case KEY_FIRE:
         case KEY_RIGHT:
         case KEY_LEFT:
         case KEY_DOWN:
         case KEY_UP:
         default:
            break;
         }
         break;
      case 8:
         switch(key) {
         case KEY_SOFT_LEFT:
         case KEY_FIRE:
         case KEY_5:
            // The selection is the cursor held in `frame`: 0 restarts the current level's intro, 1
            // opens the main menu, 2 exits.
            switch(frame) {
            case 0:
               this.levelTimer = 0;
               setState((byte)1);
               break;
            case 1:
               setState((byte)2);
               break;
            case 2:
               this.music.stopPlayer();
               setState((byte)21);
            }
            break;
         case KEY_DOWN:
         case KEY_8:
            // Cursor wraps over 0..2 in both directions.
            frame = frame + 1 >= 3 ? 0 : frame + 1;
            break;
         case KEY_UP:
         case KEY_2:
            frame = frame - 1 <= -1 ? 2 : frame - 1;
         case KEY_LEFT:
         case KEY_RIGHT:
         case KEY_3:
         case KEY_4:
         case KEY_6:
         default:
            break;
         }
         break;
      case 9:
         switch(key) {
         // Only the right soft key resumes from pause, restarting the stage track. Every other key
         // returns without effect.
         case KEY_SOFT_RIGHT:
            setState((byte)7);
            this.playStageMusic();
            break;
         case KEY_SOFT_LEFT:
         case KEY_FIRE:
         case KEY_RIGHT:
         case KEY_LEFT:
         case KEY_DOWN:
         case KEY_UP:
         case KEY_2:
         case KEY_3:
         case KEY_4:
         case KEY_5:
         case KEY_6:
         case KEY_8:
         default:
            return;
         }
         break;
      case 10:
         switch(key) {
         case KEY_FIRE:
         case KEY_5:
            // Only sets the flag; drawDialog acts on it on its next paint.
            this.advancePending = true;
         case KEY_SOFT_RIGHT:
         case KEY_SOFT_LEFT:
         case KEY_RIGHT:
         case KEY_LEFT:
         case KEY_DOWN:
         case KEY_UP:
         case KEY_2:
         case KEY_3:
         case KEY_4:
         case KEY_6:
         case KEY_7:
         case KEY_8:
         default:
            break;
         }
         break;
      case 11:
         // Any key on this state starts the current level's intro.
         this.levelTimer = 0;
         setState((byte)1);
         break;
      case 17:
         // Keys are ignored until the prompt has run past frame 20. The menu loader (24) then
         // starts with the image cache cleared.
         if (frame > 20) {
            setState((byte)24);
            SpriteRenderer.clearAllImages();
         }
         break;
      case 20:
         switch(key) {
         case KEY_SOFT_LEFT:
         case KEY_FIRE:
         case KEY_5:
            setState((byte)2);
            this.playMusic(0);
            break;
         case KEY_RIGHT:
         case KEY_LEFT:
         case KEY_DOWN:
         case KEY_UP:
         case KEY_2:
         case KEY_3:
         case KEY_4:
         case KEY_6:
         case KEY_8:
         default:
            return;
         }
         break;
      case 22:
         switch(key) {
         case KEY_SOFT_RIGHT:
            setState((byte)2);
            break;
         case KEY_SOFT_LEFT:
         case KEY_FIRE:
         case KEY_5:
            // Selection needs frame past 4, so a press right after moving or entering is ignored.
            // The flag is handled once by drawLevelSelect.
            if (frame > 4 && !this.selectPressed) {
               frame = 0;
               this.selectPressed = true;
            }
            break;
         case KEY_RIGHT:
         case KEY_6:
            // Wraps over the five map entries 0..4, and zeroes frame so the briefing text
            // restarts.
            if (menuIndex < 4) {
               ++menuIndex;
            } else {
               menuIndex = 0;
            }

            frame = 0;
            break;
         case KEY_LEFT:
         case KEY_4:
            if (menuIndex > 0) {
               --menuIndex;
            } else {
               menuIndex = 4;
            }

            frame = 0;
         case KEY_DOWN:
         case KEY_UP:
         case KEY_2:
         case KEY_3:
         default:
            break;
         }
         break;
      case 25:
         switch(key) {
         case KEY_SOFT_RIGHT:
            setState((byte)2);
            break;
         case KEY_SOFT_LEFT:
         case KEY_FIRE:
         case KEY_RIGHT:
         case KEY_LEFT:
         case KEY_DOWN:
         case KEY_UP:
         case KEY_2:
         case KEY_3:
         case KEY_4:
         case KEY_5:
         case KEY_6:
         case KEY_8:
         default:
            return;
         }
         break;
      case 26:
         switch(key) {
         // Right soft key means no music, while left soft key, FIRE or 5 mean music on. Both set
         // selectPressed, which drawMusicPrompt consumes.
         case KEY_SOFT_RIGHT:
            this.musicOff = true;
            frame = 0;
            this.selectPressed = true;
            break;
         case KEY_SOFT_LEFT:
         case KEY_FIRE:
         case KEY_5:
            this.musicOff = false;
            frame = 0;
            this.selectPressed = true;
         case KEY_RIGHT:
         case KEY_LEFT:
         case KEY_DOWN:
         case KEY_UP:
         case KEY_2:
         case KEY_3:
         case KEY_4:
         case KEY_6:
         case KEY_7:
         case KEY_8:
         default:
            break;
         }
         break;
      case 30:
         switch(key) {
         case KEY_SOFT_RIGHT:
            // Leaving the mission result goes through the wipe (15), which then picks the next
            // level or screen.
            setState((byte)15);
         case KEY_SOFT_LEFT:
         case KEY_FIRE:
         case KEY_RIGHT:
         case KEY_LEFT:
         case KEY_DOWN:
         case KEY_UP:
         case KEY_2:
         case KEY_3:
         case KEY_4:
         case KEY_5:
         case KEY_6:
         case KEY_8:
         default:
            break;
         }
         break;
      case 32:
         switch(key) {
         case KEY_SOFT_LEFT:
         case KEY_FIRE:
         case KEY_5:
            // "Yes" (frame 0) restores full health, 3 lives, 3 rockets and a bonus timer of 30,
            // resets the player for the current level and returns to play.
            if (frame == 0) {
               this.engine.player.idle = false;
               this.engine.player.health = 100;
               this.engine.player.setForm(0);
               this.engine.player.reset(this.engine.state);
               GameEngine.lives = 3;
               GameEngine.rocketCount = 3;
               setState((byte)7);
               this.engine.bonusTimer = 30;
               this.playStageMusic();
            } else {
               // "No" zeroes health, so the wipe that follows sends the player to the main menu.
               this.engine.player.maxHealth = 0;
               this.engine.player.health = 0;
               setState((byte)15);
            }
            break;
         case KEY_DOWN:
         case KEY_8:
            // Two-entry cursor that wraps in both directions.
            if (frame < 1) {
               ++frame;
            } else {
               frame = 0;
            }
            break;
         case KEY_UP:
         case KEY_2:
            if (frame > 0) {
               --frame;
            } else {
               frame = 1;
            }
         case KEY_RIGHT:
         case KEY_LEFT:
         case KEY_SOFT_RIGHT:
         default:
            break;
         }
         break;
      case 99:
         // Restores the state saved by hideNotify without setState, so `frame` and `menuIndex`
         // survive the interruption.
         if (key == KEY_FIRE) {
            this.playStageMusic();
            state = this.stateBeforeHide;
            this.wasHidden = false;
         }
      }

   }

   /**
    * Only gameplay forwards releases to the engine.
    */
   public void keyReleased(int keyCode) {
      this.keyHeld = false;
      if (state == 7) {
         this.engine.releaseKey();
      }

   }

   public void handlePointer(int x, int y, int chapter, int part) {
   }

   /**
    * Orders the queue by layer, draws each queued entry in that order, then empties the queue by
    * resetting historyHead.
    */
   private void drawSprites(Graphics unused) {
      this.sortSprites();

      for(int i = 0; i < SpriteRenderer.historyHead; ++i) {
         SpriteRenderer.drawQueued(unused, SpriteRenderer.historyRing[i]);
      }

      SpriteRenderer.historyHead = 0;
   }

   // Insertion sort of the queued sprites by layer.
   private void sortSprites() {
      int j = 0;

      // An entry moves only when its layer is lower than its predecessor's, so the sort is stable.
      // Equal layers keep queue order, which outline and shadow text rely on.
      for(int i = 1; i < SpriteRenderer.historyHead; ++i) {
         if (SpriteRenderer.layer[SpriteRenderer.historyRing[i]] < SpriteRenderer.layer[SpriteRenderer.historyRing[i - 1]]) {
            int temp = SpriteRenderer.historyRing[i];
            j = i - 1;

            // Shifts larger-layer entries one slot right until the held index fits.
            do {
               SpriteRenderer.historyRing[j + 1] = SpriteRenderer.historyRing[j];
            } while(--j >= 0 && SpriteRenderer.layer[temp] < SpriteRenderer.layer[SpriteRenderer.historyRing[j]]);

            SpriteRenderer.historyRing[j + 1] = temp;
         }
      }

   }

   public void drawFrame(Graphics unused, int x, int y) {
   }

   /**
    * Music is not restarted here. The FIRE key in state 99 restarts it when play resumes.
    */
   public void showNotify() {
      this.music.stopPlayer();
   }

   /**
    * Stops music and parks the canvas in state 99. A hidden pause (9) is recorded as play (7), so
    * resuming lands in gameplay.
    */
   public void hideNotify() {
      this.music.stopPlayer();
      // The guard keeps a repeated hide from saving state 99 itself.
      if (!this.wasHidden) {
         if (state != 9) {
            this.stateBeforeHide = state;
         } else {
            this.stateBeforeHide = 7;
         }
      }

      this.wasHidden = true;
      state = 99;
   }

   /**
    * Dialog box in two phases. For the first 5 frames the box slides in. After that, pending
    * advances are applied and the current line is revealed one character every other paint.
    */
   public void drawDialog(Graphics unused, int x, int y) {
      if (frame < 5) {
         ++frame;
         this.drawFrame(unused, x, TileMap.scrollY + SCREEN_HEIGHT - 5 * frame + 25);
         this.handlePointer(x + frame * 5 - 25, y + SCREEN_HEIGHT - 25, storyChapter, storyPart);
      } else {
         // An advance while text is still appearing jumps to the next line with its start
         // revealed. At the end of a part it moves to the next part. After the last part it ends
         // the story.
         if (this.advancePending) {
            if (storyFinished) {
               this.finishStory();
               storyFinished = false;
               this.advancePending = false;
               return;
            }

            if (lineFinished) {
               ++storyPart;
               storyLine = 0;
               revealTick = 0;
               charsRevealed = 0;
               lineFinished = false;
            } else {
               // Setting charsRevealed to the new line's start also means the next advance skips
               // the rest of that line.
               ++storyLine;
               charsRevealed = storyLine * charsPerLine;
            }

            this.advancePending = false;
         }

         this.drawFrame(unused, x, TileMap.scrollY + SCREEN_HEIGHT);
         this.handlePointer(x + frame * 5 - 25, y + SCREEN_HEIGHT - 25, storyChapter, storyPart);
         Font textFont = FONT_LARGE;
         // Line width is nine wide characters in FONT_LARGE, used to center the line.
         int totalChars = this.charLabels[storyChapter][storyPart].length();
         int lineWidth = textFont.charWidth('字') * charsPerLine;
         unused.setFont(textFont);
         byte lineIndex = storyLine;
         // Reveal one more character every second frame.
         if (charsRevealed < Math.min((storyLine + 1) * charsPerLine, totalChars) && ++revealTick % 2 == 1) {
            ++charsRevealed;
         }

         // Draws only the current line. lineIndex begins at storyLine.
         for(int lineNum = 0; lineNum < 1; ++lineNum) {
            if (lineIndex >= (totalChars + charsPerLine - 1) / charsPerLine - 1) {
               if (storyPart < this.charLabels[storyChapter].length - 1) {
                  lineFinished = true;
               } else {
                  storyFinished = true;
               }
            }

            // Nothing is drawn for a line whose start has not been revealed yet.
            if (charsRevealed < lineIndex * charsPerLine) {
               return;
            }

            // Shows the part from the line start up to what has been revealed, capped at the line
            // end. The x offset centers a full-width line on the 320-pixel screen.
            SpriteRenderer.queueText((byte)4, this.charLabels[storyChapter][storyPart].substring(lineIndex * charsPerLine, Math.min((lineIndex + 1) * charsPerLine, charsRevealed)), x + (SCREEN_WIDTH - lineWidth >>> 1), y + SCREEN_HEIGHT - 3, 36, 16777215, 1003);
            ++lineIndex;
         }

      }
   }

   /**
    * Every chapter from 0 to 14 returns to play with storyEnded cleared; other chapter values
    * leave the state unchanged.
    */
   public void finishStory() {
      switch(storyChapter) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
         storyEnded = false;
         setState((byte)7);
         break;
      default:
         break;
      }

   }

   /**
    * Soft key captions. In the rotated 320x240 layout the left label sits bottom-right and the
    * right label top-right; the music prompt (26) uses a portrait 240x320 layout with both at the
    * bottom.
    */
   public void drawSoftKeyLabels(String leftLabel, String rightLabel) {
      int softKeyOffset = 320;
      int softKeyY = 240;
      if (state == 26) {
         softKeyOffset = 240;
         softKeyY = 320;
      }

      if (state != 26) {
         if (leftLabel != "") {
            drawShadowText(leftLabel, TileMap.scrollX + softKeyOffset - 10, TileMap.scrollY + softKeyY - 10, 40, 50, 10171904, 16769839);
         }

         if (rightLabel != "") {
            drawShadowText(rightLabel, TileMap.scrollX + softKeyOffset - 10, TileMap.scrollY + 10, 24, 50, 10171904, 16769839);
         }
      } else {
         drawShadowText(leftLabel, TileMap.scrollX + 10, TileMap.scrollY + softKeyY - 10, 36, 50, 10171904, 16769839);
         drawShadowText(rightLabel, TileMap.scrollX + softKeyOffset - 10, TileMap.scrollY + softKeyY - 10, 40, 50, 10171904, 16769839);
      }

   }

   /**
    * Queues the two halves of image 117 in the bottom corners. Passing -1 for a side hides that
    * arrow.
    */
   public void drawArrows(int leftVisible, int rightVisible) {
      if (leftVisible != -1) {
         SpriteRenderer.queueImageSubRegion(117, TileMap.scrollX + 5, TileMap.scrollY + 240 - 5, 0, 0, 55, 28, 36, (byte)0, 50);
      }

      if (rightVisible != -1) {
         SpriteRenderer.queueImageSubRegion(117, TileMap.scrollX + 320 - 5, TileMap.scrollY + 240 - 5, 55, 0, 55, 28, 40, (byte)0, 50);
      }

   }

   /**
    * Draws 120 two-pixel strips, each cut from a band whose width scales with radius/maxRadius.
    * Each band is shifted vertically by a sine wobble that fades as radius nears maxRadius.
    */
   public void drawZoomTransition(Graphics unused, int x, int y, int progress, int radius, int maxRadius, boolean zoomIn) {
      if (zoomIn) {
         // Zooming in runs the radius backwards, so the same loop plays the effect in reverse.
         radius = maxRadius - radius;
      }

      for(int i = 0; i < 120; ++i) {
         // The product with sin is shifted right by 16 to drop the 16.16 fraction before the
         // damping factor is applied.
         SpriteRenderer.drawSprite(unused, x, y + 160 - (radius * 320 / maxRadius / 2 * sin(i * 12 + radius * 90) >> 16) * (maxRadius - radius) / maxRadius, progress + i * 2, 160 - radius * 320 / maxRadius / 2, i * 2, radius * 320 / maxRadius, 2, 17, 0);
      }

   }

   // Sine in 16.16 fixed point for whole degrees.
   public static int sin(int angle) {
      // Brings negative angles into range first. Then the symmetries below fold every quadrant
      // onto the 0..90 table.
      while(angle < 0) {
         angle += 360;
      }

      // Example: sin(150) reads sinTable[30]=32767 (about 0.5), sin(210) gives -32767, and
      // sin(-30) becomes 330, also -sinTable[30].
      int normalized = angle % 360;
      if (normalized <= 90) {
         return sinTable[normalized];
      } else if (normalized <= 180) {
         return sinTable[180 - normalized];
      } else {
         return normalized <= 270 ? -sinTable[normalized - 180] : -sinTable[360 - normalized];
      }
   }

   /**
    * Angle in whole degrees measured from the positive y axis: (y>0, x=0) gives 0 and (y=0, x>0)
    * gives 90. The other quadrants are folded from the first.
    */
   public static final int atan2Degrees(int y, int x) {
      // With y zero the answer is 90 for positive x and 270 otherwise, including the origin.
      if (y == 0) {
         return x > 0 ? 90 : 270;
      } else {
         // |x|/hypot is the sine of the angle from the y axis in 16.16. For y=3, x=4: hypot 5,
         // 4*65536/5 = 52428, which lies between sinTable[53] and sinTable[54], so 53.
         angleResult = findSinIndex(Math.abs(x * 65536 / isqrt(y * y + x * x)), 0);
         // Unfolds the quadrant: with y=-3, x=4 the first-quadrant 53 becomes 180-53 = 127.
         return y > 0 && x >= 0 ? angleResult : (y > 0 && x < 0 ? 360 - angleResult : (y < 0 && x >= 0 ? 180 - angleResult : 180 + angleResult));
      }
   }

   // Integer square root by Newton iteration.
   public static final int isqrt(int x) {
      // Non-positive input returns 0.
      if (x > 0) {
         // Scaling by 10000 makes the root 100 times larger, keeping two extra digits through the
         // iteration. For x=25, xx=250000 converges to 500, returned as 5.
         int xx = x * 10000;
         int rt = xx;

         int oldt;
         do {
            oldt = rt;
            // Newton step (a/r + r)/2, from xx itself, above the root. It stops as soon as the
            // estimate stops falling. `oldt` is the last value that did not grow.
            rt = xx / rt + rt >> 1;
         } while(rt < oldt);

         // Dropping the two extra digits truncates: x=2 gives 141/100 = 1.
         return oldt / 100;
      } else {
         return 0;
      }
   }

   /**
    * Linear search for the degree whose table interval holds `target`, starting at `start`. Values
    * at or above sinTable[90] run to the end and return 90.
    */
   public static int findSinIndex(int target, int start) {
      return start + 1 > 90 ? 90 : (target >= sinTable[start] && target < sinTable[start + 1] ? start : findSinIndex(target, start + 1));
   }

   /**
    * Shifts by 90 degrees into sin: cos(0)=sin(90)=65536 and cos(300)=sin(30)=32767. The +3600
    * keeps ordinary negative angles non-negative before the modulo.
    */
   public static int cos(int angle) {
      int normalized = (angle + 3600) % 360;
      return normalized <= 270 ? sin(90 + normalized) : sin(normalized - 270);
   }

   /**
    * Draws a solid rectangle whose alpha is i*255/j and whose RGB is the low 24 bits of `step`.
    * i=9, j=10 gives alpha 229.
    */
   public static void fillRectAlpha(Graphics g, int x, int y, int width, int height, int i, int j, int step) {
      for(int k = 0; k < pixelBuffer.length; ++k) {
         // The whole 320x240 buffer is refilled on every call, whatever size is drawn.
         pixelBuffer[k] = i * 255 / j << 24 | step & 16777215;
      }

      // Uses `width` as the scan length, so any width up to 320 reads consecutive rows from the
      // buffer.
      g.drawRGB(pixelBuffer, 0, width, x, y, width, height, true);
   }

   /**
    * Returns a copy of the image with every pixel's alpha set to i*255/j. Pixels that were
    * transparent get the same alpha as the rest.
    */
   public static Image applyAlpha(Image src, int i, int j) {
      int w = src.getWidth();
      int h = src.getHeight();
      int[] rgb = new int[w * h];
      src.getRGB(rgb, 0, w, 0, 0, w, h);

      for(int idx = 0; idx < rgb.length; ++idx) {
         rgb[idx] = i * 255 / j << 24 | rgb[idx] & 16777215;
      }

      return Image.createRGBImage(rgb, w, h, true);
   }

   /**
    * Maps a 0..100 score to an index into rankLetters in steps of ten: 90+ is 0 ("S"), 75 is 2
    * ("B"), and below 40 is 6 ("F").
    */
   byte rankFromScore(byte score) {
      if (score >= 90) {
         return 0;
      } else if (score >= 80) {
         return 1;
      } else if (score >= 70) {
         return 2;
      } else if (score >= 60) {
         return 3;
      } else if (score >= 50) {
         return 4;
      } else {
         return (byte)(score >= 40 ? 5 : 6);
      }
   }

   /**
    * Mission result: kill count, remaining health as a percentage, score and rank letter, laid out
    * as labels on the left and values on the right, 25 pixels apart.
    */
   void drawMissionResult(int x, int y) {
      SpriteRenderer.queueImageRegion(86, TileMap.scrollX, TileMap.scrollY, 20, (byte)0, 1);
      SpriteRenderer.queueImageRegion(85, x + 160, 22, 24, (byte)0, 1);
      SpriteRenderer.queueImageRegion(85, x + 160, 22, 20, (byte)1, 1);
      SpriteRenderer.queueText((byte)4, "任务结束", x + 160, y + 55, 33, 16777215, 1);
      // Kill ratio times health over 100, evaluated left to right: 8 of 10 killed with health 50
      // gives 80*50/100 = 40, rank 5, letter "E".
      this.rankText = this.rankLetters[this.rankFromScore((byte)(enemiesKilled * 100 / totalEnemies * this.engine.player.health / 100))];
      String[] labels = new String[]{"杀敌数：", "剩余血量：", "得分：", "评价："};

      int i;
      for(i = 0; i < labels.length; ++i) {
         SpriteRenderer.queueText((byte)4, labels[i], x + 55, y + 90 + i * 25, 36, 16777215, 1);
      }

      SpriteRenderer.queueText((byte)4, "" + enemiesKilled + "/" + totalEnemies, x + SCREEN_WIDTH - 55, y + 90 + 0, 40, 16777215, 1);
      // Shown as a percentage of maxHealth, so a maxHealth of 0 would leave nothing to divide by.
      SpriteRenderer.queueText((byte)4, "" + this.engine.player.health * 100 / this.engine.player.maxHealth + "%", x + SCREEN_WIDTH - 55, y + 90 + 25, 40, 16777215, 1);
      SpriteRenderer.queueText((byte)4, "" + GameEngine.score, x + SCREEN_WIDTH - 55, y + 90 + 50, 40, 16777215, 1);
      SpriteRenderer.queueText((byte)4, this.rankText, x + SCREEN_WIDTH - 55, y + 90 + 75, 40, 16777215, 1);
      this.drawSoftKeyLabels("", "返回");
   }

   static {
      // In MIDP terms these are the system face in plain style at small (8), medium (0) and large
      // (16) size.
      FONT_SMALL = Font.getFont(0, 0, 8);
      FONT_DEFAULT = Font.getFont(0, 0, 0);
      FONT_LARGE = Font.getFont(0, 0, 16);
      frame = 0;
      // Created before any instance, because the constructor takes its Graphics.
      backBuffer = Image.createImage(320, 240);
      charsPerLine = 9;
      // 91 entries, degrees 0..90, in 16.16 fixed point.
      sinTable = new int[]{0, 1143, 2287, 3429, 4571, 5711, 6850, 7986, 9120, 10252, 11380, 12504, 13625, 14742, 15854, 16961, 18064, 19160, 20251, 21336, 22414, 23486, 24550, 25606, 26655, 27696, 28729, 29752, 30767, 31772, 32767, 33753, 34728, 35693, 36647, 37589, 38521, 39440, 40347, 41243, 42125, 42995, 43852, 44695, 45525, 46340, 47142, 47929, 48702, 49460, 50203, 50931, 51643, 52339, 53019, 53683, 54331, 54963, 55577, 56175, 56755, 57319, 57864, 58393, 58903, 59395, 59870, 60326, 60763, 61183, 61583, 61965, 62328, 62672, 62997, 63302, 63589, 63856, 64103, 64331, 64540, 64729, 64898, 65047, 65176, 65286, 65376, 65446, 65496, 65526, 65536};
      // 320*240 words, enough for a full-screen fillRectAlpha.
      pixelBuffer = new int[76800];
      // Both start at 1 so the mission result divisions work before a level sets real counts.
      enemiesKilled = 1;
      totalEnemies = 1;
   }
}
