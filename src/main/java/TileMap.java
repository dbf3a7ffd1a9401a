/*
 * Loads a level's tile grid and per-tile flags from a packed resource, builds per-level lists of
 * animated decorations, and each frame queues background strips, visible tiles and decoration
 * sprites to SpriteRenderer. loadLevel drives setup: it records the level index, drops the old
 * arrays, rebuilds the decoration lists in resetLayers (which switches on that index, so the index
 * must be stored first), reads the map through loadMap and then pins the scroll to the bottom of
 * the map. paint then draws background, tiles and level sprites in that order. Scroll position,
 * view size, tile size and the background strip offset are static, so every instance and every
 * static helper shares them, and loadMap overwrites the tile size from each map file.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

    /**
     * Lower bound for scrollX in clampScroll and the sign test in toUnsigned.
     */
    static final int zeroValue = 0;

    /**
     * Set by the constructor; drawTiles, clampScroll and drawRepeatingLayer use them to size how
     * much of the map is covered.
     */
    static int viewWidth, viewHeight;

    /**
     * Start at 16 but are replaced by the header of each map file in loadMap, and all
     * pixel-to-cell math reads them.
     */
    static byte tileWidth = 16, tileHeight = 16;
    /**
     * Map size in cells: [0] is the number of columns and [1] the number of cells per column,
     * since cell index = column * mapDims[1] + row.
     */
    int[] mapDims = new int[2];
    /**
     * One entry per label read by loadMap, indexed by a tile's image index; isPassable tests bit
     * 15 of the entry.
     */
    short[] tileFlags;
    /**
     * Label strings read from the map file, handed to SpriteRenderer.loadMapPage right after
     * loading.
     */
    String[] mapLabels;
    /**
     * Camera origin in world pixels, shared by every drawing helper, including the static ones.
     */
    static int scrollX, scrollY;
    int counter;
    short step;
    byte flag;
    /**
     * One byte per cell in column order; -1 marks an empty cell, the low six bits pick the tile
     * image and bits 6 and 7 its transform.
     */
    byte[] tiles;
    byte levelIndex;
    short[][] coinPositions;
    short[][] coinCache;

    GameEngine game;

    /**
     * Set by checkTriggers when any zone fires and only cleared again by loadLevel.
     */
    boolean triggered;
    int delay;
    /**
     * Each row is read as [0] a scrollX threshold and [2] a fired mark that keeps the zone from
     * firing twice.
     */
    short[][] triggerZones;

    /**
     * Horizontal drift of drawScrollingBar, shared by all of its calls; it stays between -width
     * and 0 while the speed is not negative.
     */
    static int bgOffset = 0;

    /**
     * One state per crate: 1 to 5 add that many stages of small particles in drawCrates, 6 or more
     * swaps the crate body frame.
     */
    byte[] cloudState;
    int[][] crates;

    /**
     * Zero draws a ghost idle; any other value plays the timed sequence in drawGhosts, driven by
     * ghostTimer, which climbs to 10 and holds.
     */
    byte[] ghostState;
    int[][] ghostPos;
    byte[] ghostTimer;

    /**
     * Zero draws a banner still; any other value makes bannerFrame cycle 1, 2, 1, 2 on each draw.
     */
    byte[] flagState;
    int[][] bannerPos;
    byte[] bannerFrame;

    /**
     * Nonzero starts a one-shot blade animation; drawBlades sets it back to 0 once frame 2 has
     * been shown.
     */
    byte[] bladeState;
    int[][] bladePos;
    byte[] bladeFrame;

    /**
     * Chooses between the two 38-pixel-wide fish frames in drawFish.
     */
    byte[] fishState;
    int[][] fishPos;

    /**
     * Values 0 to 5 draw a growing set of dots on the bird; any other value plays the timed
     * sequence paced by birdTimer, which stops at 50.
     */
    byte[] birdState;
    int[][] birdPos;
    byte[] birdTimer;


    /**
     * Third-piece frame for ghosts whose timer has reached 6; cycles 5, 6, 7 and is shared by all
     * ghosts, so it advances once per active ghost drawn.
     */
    byte frameCycle = 5;
    /**
     * Shared tick for the image 107 and image 56 animations in drawLevelSprites; counts 0 to 100
     * and then wraps to 0.
     */
    byte animTick = 0;
    byte animStepA = 2;
    byte animStepB = 2;
    byte animIndex = 0;
    /**
     * Toggles between 0 and 1 to pick the left or right 80-pixel half of image 107.
     */
    byte animPhase = 0;
    /**
     * Frame index 0 to 3 for image 56 sprites, advanced when animTick is a multiple of 10.
     */
    byte barIndex = 0;
    public static byte layerDepth = 20;
    int frameRate = 60;

    /**
     * Drops the tile and coin arrays and asks for a collection, so the previous level's tiles can
     * be reclaimed before loadMap allocates the next array.
     */
    public void releaseImages() {
        coinPositions = null;
        coinCache = null;
        tiles = null;
        System.gc();
    }

    /**
     * View size is stored in statics, so building a second TileMap changes the view size seen by
     * the first.
     */
    public TileMap(int width, int height, GameEngine game) {
        viewWidth = width;
        viewHeight = height;
        setScroll(0, 0);
        this.game = game;
    }

    public static void setScroll(int x, int y) {
        scrollX = x;
        scrollY = y;
    }

    /**
     * Multiplies every entry by 16 in place; the column count is taken from row 0, so all rows
     * must be at least that long, and the compound assignment narrows back to short, so entries
     * above 2047 wrap (2048 * 16 = 32768).
     */
    public void scaleTiles(short[][] values) {
        for (int row = 0; row < values.length; ++row) {
            for (int col = 0; col < values[0].length; ++col) {
                values[row][col] *= 16;
            }
        }

    }

    /**
     * Levels 3, 4 and 5 reuse the maps of 0, 1 and 2, and resetLayers pairs them the same way; any
     * other index loads no map, so tiles stays null after releaseImages.
     */
    public void loadLevel(int level) {
        // A new level starts with no trigger having fired.
        this.triggered = false;
        // Must be stored before resetLayers, which picks the decoration set by this index.
        this.levelIndex = (byte) level;
        this.releaseImages();
        this.resetLayers();
        switch (levelIndex) {
            case 0:
                // These starting values are replaced by resetScroll at the end of this method.
                scrollX = 0;
                scrollY = 36;
                this.loadMap("map0.dat");
                // Uses the labels loadMap just read, so it has to follow loadMap.
                SpriteRenderer.loadMapPage(this.mapLabels, 1);
                break;
            case 1:
                scrollX = 0;
                scrollY = 36;
                this.loadMap("map1.dat");
                SpriteRenderer.loadMapPage(this.mapLabels, 1);
                break;
            case 2:
                scrollX = 0;
                scrollY = 36;
                this.loadMap("map2.dat");
                SpriteRenderer.loadMapPage(this.mapLabels, 1);
                break;
            case 3:
                scrollX = 0;
                scrollY = 36;
                this.loadMap("map0.dat");
                SpriteRenderer.loadMapPage(this.mapLabels, 1);
                break;
            case 4:
                scrollX = 0;
                scrollY = 36;
                this.loadMap("map1.dat");
                SpriteRenderer.loadMapPage(this.mapLabels, 1);
                break;
            case 5:
                scrollX = 0;
                scrollY = 36;
                this.loadMap("map2.dat");
                SpriteRenderer.loadMapPage(this.mapLabels, 1);
        }

        // resetScroll ignores the player position it is given and pins the camera to the
        // bottom-left of the map.
        this.resetScroll(this.game.player.x, this.game.player.y);
    }

    /**
     * scrollY puts the bottom 240 pixels of the map in view, using a fixed 16-pixel row height: a
     * map 20 cells tall gives 20 * 16 - 240 = 80.
     */
    public void resetScroll(int playerX, int playerY) {
        scrollX = 0;
        scrollY = (short)(this.mapDims[1] * 16 - 240);
    }

    /**
     * Moves bgOffset left by speed on every call and wraps it by one image width, then queues five
     * copies side by side. With width 100 and speed 1 the offset runs 0, -1, ... -99, and the step
     * that reaches -100 brings it back to 0. Each copy sits at scrollX + bgOffset + i * width, so
     * the strip follows the camera and only bgOffset makes it drift.
     */
    public static void drawScrollingBar(int imageId, int y, int speed, int depth) {
        Image image = SpriteRenderer.getImage(imageId);
        int width = image.getWidth();
        int height = image.getHeight();
        bgOffset -= speed;
        if (bgOffset <= -width) {
            bgOffset += width;
        }

        for (int i = 0; i < 5; ++i) {
            SpriteRenderer.queueImageSubRegion(imageId, bgOffset + i * width + scrollX, y, 0, 0, width, height, 20, (byte) 0, depth);
        }

    }

    /**
     * Image 9 holds four 120x20 frames in a 2x2 grid; frame / 2 % 4 holds each for two ticks, so
     * frame 5 picks index 2, the lower-left frame.
     */
    public void drawPanel(int x, int y) {
        int[][] frames = new int[][]{{0, 0, 120, 20}, {120, 0, 120, 20}, {0, 20, 120, 20}, {120, 20, 120, 20}};
        SpriteRenderer.queueImageInts(9, x, y, frames[GameEngine.frame / 2 % 4], 36, (byte) 0, 12);
    }

    /**
     * Same four-frame timing over 120x48 frames of image 7; the second copy sits 120 pixels to the
     * right and passes transform argument 1.
     */
    public void drawDoubleBanner(int x, int y) {
        int[][] frames = new int[][]{{0, 0, 120, 48}, {120, 0, 120, 48}, {0, 48, 120, 48}, {120, 48, 120, 48}};
        SpriteRenderer.queueImageInts(7, x, y, frames[GameEngine.frame / 2 % 4], 36, (byte) 0, 4);
        SpriteRenderer.queueImageInts(7, x + 120, y, frames[GameEngine.frame / 2 % 4], 36, (byte) 1, 4);
    }

    /**
     * fishPos is not null-checked, so this is only called for levels whose resetLayers built the
     * fish arrays; state 0 takes the frame at source x 37, any other state the one at x 0.
     */
    public void drawFish() {
        for (int i = 0; i < this.fishPos.length; ++i) {
            if (this.fishState[i] == 0) {
                SpriteRenderer.queueImageSubRegion(84, this.fishPos[i][0], this.fishPos[i][1], 37, 0, 38, 95, 36, (byte) 0, this.fishPos[i][1]);
            } else {
                SpriteRenderer.queueImageSubRegion(84, this.fishPos[i][0], this.fishPos[i][1], 0, 0, 38, 95, 36, (byte) 0, this.fishPos[i][1]);
            }
        }

    }

    /**
     * bannerFrame starts at 0, so the first animated draw moves it to 1. Frames 1 and 2 are wider
     * than frame 0, and the shifts of -9 and -10 pull them left to keep the banner anchored.
     */
    public void drawBanners() {
        int[][] frames = new int[][]{{0, 0, 24, 35}, {26, 0, 54, 35}, {80, 0, 53, 35}};

        for (int i = 0; i < this.bannerPos.length; ++i) {
            if (flagState[i] == 0) {
                SpriteRenderer.queueImageInts(116, this.bannerPos[i][0], this.bannerPos[i][1], frames[0], 36, (byte) 0, this.bannerPos[i][1]);
            } else {
                ++bannerFrame[i];
                if (bannerFrame[i] > 2) {
                    bannerFrame[i] = 1;
                }

                int[] shifts = new int[]{0, -9, -10};
                SpriteRenderer.queueImageInts(116, this.bannerPos[i][0] + shifts[bannerFrame[i]], this.bannerPos[i][1], frames[bannerFrame[i]], 36, (byte) 0, this.bannerPos[i][1]);
            }
        }

    }

    /**
     * Once triggered, the blade shows frame 1 and then frame 2; on the third call the counter
     * passes 2, state and frame reset to 0, and frame 0 is drawn that same call, so the animation
     * plays once.
     */
    public void drawBlades() {
        int[][] frames = new int[][]{{0, 0, 33, 32}, {33, 0, 46, 39}, {0, 37, 50, 45}};

        for (int i = 0; i < this.bladePos.length; ++i) {
            if (bladeState[i] == 0) {
                SpriteRenderer.queueImageInts(28, this.bladePos[i][0], this.bladePos[i][1], frames[0], 36, (byte) 0, this.bladePos[i][1]);
            } else {
                ++bladeFrame[i];
                if (bladeFrame[i] > 2) {
                    bladeState[i] = 0;
                    bladeFrame[i] = 0;
                }

                int[] shifts = new int[]{0, -7, -7};
                SpriteRenderer.queueImageInts(28, this.bladePos[i][0] + shifts[bladeFrame[i]], this.bladePos[i][1], frames[bladeFrame[i]], 36, (byte) 0, this.bladePos[i][1]);
            }
        }

    }

    /**
     * Clears every decoration array and then builds the set for levelIndex, so levels that lack a
     * kind keep it null; the draw methods for that kind are only reached from the matching level
     * branch in drawLevelSprites. Each state and timer array comes back as new zeroed bytes, so
     * every object starts idle.
     */
    public void resetLayers() {
        cloudState = null;
        crates = null;
        ghostState = null;
        ghostPos = null;
        ghostTimer = null;
        fishState = null;
        fishPos = null;
        birdState = null;
        birdPos = null;
        birdTimer = null;
        bladeState = null;
        bladePos = null;
        bladeFrame = null;
        flagState = null;
        bannerPos = null;
        bannerFrame = null;

        switch (levelIndex) {
            case 0:
            case 3: {
                // Rows are x, y, image 28 and 5; drawBlades reads only x and y and draws image 28
                // itself.
                int[][] blades = new int[][]{{11, 138, 28, 5}, {67, 138, 28, 5}, {123, 138, 28, 5}, {479, 137, 28, 5}, {547, 137, 28, 5}, {619, 137, 28, 5}, {986, 137, 28, 5}, {1058, 138, 28, 5}, {1137, 137, 28, 5}, {1211, 137, 28, 5}, {1680, 139, 28, 5}, {1747, 139, 28, 5}, {1810, 138, 28, 5}, {2157, 137, 28, 5}, {2243, 137, 28, 5}, {2336, 137, 28, 5}, {2831, 138, 28, 5}};
                this.bladeFrame = new byte[blades.length];
                this.bladeState = new byte[blades.length];
                // Each position list is copied from its literal, with the column count taken from
                // the first row.
                this.bladePos = new int[blades.length][blades[0].length];

                for (int row = 0; row < blades.length; ++row) {
                    for (int col = 0; col < blades[0].length; ++col) {
                        this.bladePos[row][col] = blades[row][col];
                    }
                }

                // Same row layout as the blades; drawFish reads only x and y.
                int[][] fish = new int[][]{{110, 127, 84, 5}, {581, 126, 84, 5}, {926, 126, 84, 5}, {1274, 129, 84, 5}, {1604, 126, 84, 5}, {2555, 129, 84, 5}, {2085, 128, 84, 5}};
                this.fishState = new byte[fish.length];
                this.fishPos = new int[fish.length][fish[0].length];

                for (int row = 0; row < fish.length; ++row) {
                    for (int col = 0; col < fish[0].length; ++col) {
                        this.fishPos[row][col] = fish[row][col];
                    }
                }

                int[][] birds = new int[][]{{378, 197, 29, 5}, {721, 155, 29, 5}, {1120, 161, 29, 5}, {1573, 198, 29, 5}, {1895, 155, 29, 5}, {2277, 156, 29, 5}, {2602, 197, 29, 5}};
                this.birdTimer = new byte[birds.length];
                this.birdState = new byte[birds.length];
                this.birdPos = new int[birds.length][birds[0].length];

                for (int row = 0; row < birds.length; ++row) {
                    for (int col = 0; col < birds[0].length; ++col) {
                        this.birdPos[row][col] = birds[row][col];
                    }
                }

                // Ghost rows in this level hold only x and y.
                int[][] ghosts = new int[][]{{1730, 124}, {2304, 124}, {2773, 129}, {157, 129}};
                this.ghostTimer = new byte[ghosts.length];
                this.ghostState = new byte[ghosts.length];
                this.ghostPos = new int[ghosts.length][ghosts[0].length];

                for (int row = 0; row < ghosts.length; ++row) {
                    for (int col = 0; col < ghosts[0].length; ++col) {
                        this.ghostPos[row][col] = ghosts[row][col];
                    }
                }

                int[][] crateList = new int[][]{{171, 62}, {1837, 60}, {730, 59}, {2584, 60}};
                // cloudState gets one entry per crate, all starting at 0, which draws the plain
                // crate.
                this.cloudState = new byte[crateList.length];
                this.crates = new int[crateList.length][crateList[0].length];

                for (int row = 0; row < crateList.length; ++row) {
                    for (int col = 0; col < crateList[0].length; ++col) {
                        this.crates[row][col] = crateList[row][col];
                    }
                }
                break;
            }
            case 1:
            case 4: {
                // Banners use the same four-column layout, but drawBanners reads only x and y.
                int[][] banners = new int[][]{{677, 130, 116, 5}, {1098, 135, 116, 5}, {1677, 130, 116, 5}, {2098, 135, 116, 5}};
                this.bannerFrame = new byte[banners.length];
                this.flagState = new byte[banners.length];
                this.bannerPos = new int[banners.length][banners[0].length];

                for (int row = 0; row < banners.length; ++row) {
                    for (int col = 0; col < banners[0].length; ++col) {
                        this.bannerPos[row][col] = banners[row][col];
                    }
                }

                int[][] ghosts = new int[][]{{730, 124}, {304, 124}, {773, 129}, {157, 129}};
                this.ghostTimer = new byte[ghosts.length];
                this.ghostState = new byte[ghosts.length];
                this.ghostPos = new int[ghosts.length][ghosts[0].length];

                for (int row = 0; row < ghosts.length; ++row) {
                    for (int col = 0; col < ghosts[0].length; ++col) {
                        this.ghostPos[row][col] = ghosts[row][col];
                    }
                }
                break;
            }
            case 2:
            case 5: {
                int[][] fish = new int[][]{{457, 126, 84, 5}, {18, 128, 84, 5}, {1145, 127, 84, 5}, {2361, 125, 84, 5}};
                this.fishState = new byte[fish.length];
                this.fishPos = new int[fish.length][fish[0].length];

                for (int row = 0; row < fish.length; ++row) {
                    for (int col = 0; col < fish[0].length; ++col) {
                        this.fishPos[row][col] = fish[row][col];
                    }
                }

                // The ghost entries here have a third column. drawGhosts reads only the first two.
                int[][] ghosts = new int[][]{{606, 136, 82}, {1101, 133, 82}, {1765, 133, 82}, {2337, 130, 82}};
                this.ghostTimer = new byte[ghosts.length];
                this.ghostState = new byte[ghosts.length];
                this.ghostPos = new int[ghosts.length][ghosts[0].length];

                for (int row = 0; row < ghosts.length; ++row) {
                    for (int col = 0; col < ghosts[0].length; ++col) {
                        this.ghostPos[row][col] = ghosts[row][col];
                    }
                }
                break;
            }
        }

    }

    /**
     * Every particle uses the 5x5 frame and an ordering value of y + 115, above the crate's own
     * value of y. States 1 to 5 draw 1, 2, 3, 5 and 6 particles at fixed offsets from the crate,
     * and 6 or more switches the body to the shorter 32x24 frame.
     */
    public void drawCrates() {
        int[][] frames = new int[][]{{0, 0, 32, 31}, {34, 0, 32, 24}, {31, 26, 5, 5}};
        int offset = 0;
        if (this.crates != null) {
            for (int i = 0; i < this.crates.length; ++i) {
                if (cloudState[i] == 1) {
                    SpriteRenderer.queueImageInts(98, this.crates[i][0] + 15, this.crates[i][1] - 20, frames[2], 36, (byte) 0, this.crates[i][1] + offset + 5 + 110);
                }

                if (cloudState[i] == 2) {
                    SpriteRenderer.queueImageInts(98, this.crates[i][0] + 5, this.crates[i][1] - 10, frames[2], 36, (byte) 0, this.crates[i][1] + offset + 5 + 110);
                    SpriteRenderer.queueImageInts(98, this.crates[i][0] + 7, this.crates[i][1] - 16, frames[2], 36, (byte) 0, this.crates[i][1] + offset + 5 + 110);
                }

                if (cloudState[i] == 3) {
                    SpriteRenderer.queueImageInts(98, this.crates[i][0] + 5, this.crates[i][1] - 10, frames[2], 36, (byte) 0, this.crates[i][1] + offset + 5 + 110);
                    SpriteRenderer.queueImageInts(98, this.crates[i][0] + 8, this.crates[i][1] - 14, frames[2], 36, (byte) 0, this.crates[i][1] + offset + 5 + 110);
                    SpriteRenderer.queueImageInts(98, this.crates[i][0] + 22, this.crates[i][1] - 7, frames[2], 36, (byte) 0, this.crates[i][1] + offset + 5 + 110);
                }

                if (cloudState[i] == 4) {
                    SpriteRenderer.queueImageInts(98, this.crates[i][0] + 5, this.crates[i][1] - 10, frames[2], 36, (byte) 0, this.crates[i][1] + offset + 5 + 110);
                    SpriteRenderer.queueImageInts(98, this.crates[i][0] + 8, this.crates[i][1] - 14, frames[2], 36, (byte) 0, this.crates[i][1] + offset + 5 + 110);
                    SpriteRenderer.queueImageInts(98, this.crates[i][0] + 22, this.crates[i][1] - 7, frames[2], 36, (byte) 0, this.crates[i][1] + offset + 5 + 110);
                    SpriteRenderer.queueImageInts(98, this.crates[i][0] + 15, this.crates[i][1] - 4, frames[2], 36, (byte) 0, this.crates[i][1] + offset + 5 + 110);
                    SpriteRenderer.queueImageInts(98, this.crates[i][0] + 9, this.crates[i][1] - 7, frames[2], 36, (byte) 0, this.crates[i][1] + offset + 5 + 110);
                }

                if (cloudState[i] == 5) {
                    SpriteRenderer.queueImageInts(98, this.crates[i][0] + 5, this.crates[i][1] - 10, frames[2], 36, (byte) 0, this.crates[i][1] + offset + 5 + 110);
                    SpriteRenderer.queueImageInts(98, this.crates[i][0] + 8, this.crates[i][1] - 14, frames[2], 36, (byte) 0, this.crates[i][1] + offset + 5 + 110);
                    SpriteRenderer.queueImageInts(98, this.crates[i][0] + 22, this.crates[i][1] - 7, frames[2], 36, (byte) 0, this.crates[i][1] + offset + 5 + 110);
                    SpriteRenderer.queueImageInts(98, this.crates[i][0] + 15, this.crates[i][1] - 4, frames[2], 36, (byte) 0, this.crates[i][1] + offset + 5 + 110);
                    SpriteRenderer.queueImageInts(98, this.crates[i][0] + 9, this.crates[i][1] - 7, frames[2], 36, (byte) 0, this.crates[i][1] + offset + 5 + 110);
                    SpriteRenderer.queueImageInts(98, this.crates[i][0] + 13, this.crates[i][1] - 13, frames[2], 36, (byte) 0, this.crates[i][1] + offset + 5 + 110);
                }

                if (cloudState[i] >= 6) {
                    SpriteRenderer.queueImageInts(98, this.crates[i][0], this.crates[i][1] + offset, frames[1], 36, (byte) 0, this.crates[i][1] + offset);
                } else {
                    SpriteRenderer.queueImageInts(98, this.crates[i][0], this.crates[i][1] + offset, frames[0], 36, (byte) 0, this.crates[i][1] + offset);
                }
            }

        }
    }

    /**
     * States 1 to 5 add 1, 2, 3, 4 and 6 six-pixel dots over the body. Any other state runs a
     * sequence keyed on birdTimer, which is raised before it is tested, so the first call sees 1.
     * Values 1 to 5 show flame frames 0, 1 and 2 two ticks each, 6 spawns one effect through
     * GameEngine.addEffect, 7 to 10 show the second body frame alone, and from 11 on the third
     * body frame stays, since the timer stops at 50.
     */
    public void drawBirds() {
        int[][] frames = new int[][]{{0, 0, 90, 44}, {0, 45, 91, 36}, {0, 81, 90, 37}, {91, 0, 6, 6}};
        int offset = 0;

        for (int i = 0; i < this.birdPos.length; ++i) {
            if (birdState[i] == 0) {
                SpriteRenderer.queueImageInts(29, this.birdPos[i][0], this.birdPos[i][1] + offset, frames[0], 36, (byte) 0, this.birdPos[i][1] + offset);
            } else if (birdState[i] == 1) {
                SpriteRenderer.queueImageInts(29, this.birdPos[i][0], this.birdPos[i][1] + offset, frames[0], 36, (byte) 0, this.birdPos[i][1] + offset);
                SpriteRenderer.queueImageInts(29, this.birdPos[i][0] + 47, this.birdPos[i][1] + offset - 24, frames[3], 36, (byte) 0, this.birdPos[i][1] + offset);
            } else if (birdState[i] == 2) {
                SpriteRenderer.queueImageInts(29, this.birdPos[i][0], this.birdPos[i][1] + offset, frames[0], 36, (byte) 0, this.birdPos[i][1] + offset);
                SpriteRenderer.queueImageInts(29, this.birdPos[i][0] + 47, this.birdPos[i][1] + offset - 24, frames[3], 36, (byte) 0, this.birdPos[i][1] + offset);
                SpriteRenderer.queueImageInts(29, this.birdPos[i][0] + 45, this.birdPos[i][1] + offset - 11, frames[3], 36, (byte) 0, this.birdPos[i][1] + offset);
            } else if (birdState[i] == 3) {
                SpriteRenderer.queueImageInts(29, this.birdPos[i][0], this.birdPos[i][1] + offset, frames[0], 36, (byte) 0, this.birdPos[i][1] + offset);
                SpriteRenderer.queueImageInts(29, this.birdPos[i][0] + 47, this.birdPos[i][1] + offset - 24, frames[3], 36, (byte) 0, this.birdPos[i][1] + offset);
                SpriteRenderer.queueImageInts(29, this.birdPos[i][0] + 45, this.birdPos[i][1] + offset - 11, frames[3], 36, (byte) 0, this.birdPos[i][1] + offset);
                SpriteRenderer.queueImageInts(29, this.birdPos[i][0] + 60, this.birdPos[i][1] + offset - 16, frames[3], 36, (byte) 0, this.birdPos[i][1] + offset);
            } else if (birdState[i] == 4) {
                SpriteRenderer.queueImageInts(29, this.birdPos[i][0], this.birdPos[i][1] + offset, frames[0], 36, (byte) 0, this.birdPos[i][1] + offset);
                SpriteRenderer.queueImageInts(29, this.birdPos[i][0] + 47, this.birdPos[i][1] + offset - 24, frames[3], 36, (byte) 0, this.birdPos[i][1] + offset);
                SpriteRenderer.queueImageInts(29, this.birdPos[i][0] + 45, this.birdPos[i][1] + offset - 11, frames[3], 36, (byte) 0, this.birdPos[i][1] + offset);
                SpriteRenderer.queueImageInts(29, this.birdPos[i][0] + 60, this.birdPos[i][1] + offset - 16, frames[3], 36, (byte) 0, this.birdPos[i][1] + offset);
                SpriteRenderer.queueImageInts(29, this.birdPos[i][0] + 28, this.birdPos[i][1] + offset - 21, frames[3], 36, (byte) 0, this.birdPos[i][1] + offset);
            } else if (birdState[i] == 5) {
                SpriteRenderer.queueImageInts(29, this.birdPos[i][0], this.birdPos[i][1] + offset, frames[0], 36, (byte) 0, this.birdPos[i][1] + offset);
                SpriteRenderer.queueImageInts(29, this.birdPos[i][0] + 47, this.birdPos[i][1] + offset - 24, frames[3], 36, (byte) 0, this.birdPos[i][1] + offset);
                SpriteRenderer.queueImageInts(29, this.birdPos[i][0] + 45, this.birdPos[i][1] + offset - 11, frames[3], 36, (byte) 0, this.birdPos[i][1] + offset);
                SpriteRenderer.queueImageInts(29, this.birdPos[i][0] + 60, this.birdPos[i][1] + offset - 16, frames[3], 36, (byte) 0, this.birdPos[i][1] + offset);
                SpriteRenderer.queueImageInts(29, this.birdPos[i][0] + 28, this.birdPos[i][1] + offset - 21, frames[3], 36, (byte) 0, this.birdPos[i][1] + offset);
                SpriteRenderer.queueImageInts(29, this.birdPos[i][0] + 41, this.birdPos[i][1] + offset - 18, frames[3], 36, (byte) 0, this.birdPos[i][1] + offset);
                SpriteRenderer.queueImageInts(29, this.birdPos[i][0] + 72, this.birdPos[i][1] + offset - 24, frames[3], 36, (byte) 0, this.birdPos[i][1] + offset);
            } else {
                int[][] flameFrames = new int[][]{{0, 0, 16, 29}, {18, 1, 20, 29}, {0, 31, 21, 34}};
                // The cap keeps the byte from wrapping back below 11 and replaying the sequence.
                if (this.birdTimer[i] < 50) {
                    ++birdTimer[i];
                }

                if (this.birdTimer[i] < 2) {
                    SpriteRenderer.queueImageInts(29, this.birdPos[i][0], this.birdPos[i][1] + offset, frames[1], 36, (byte) 0, this.birdPos[i][1] + offset);
                    SpriteRenderer.queueImageInts(15, this.birdPos[i][0] + 28, this.birdPos[i][1] + offset - 20, flameFrames[0], 36, (byte) 0, this.birdPos[i][1] + offset);
                } else if (this.birdTimer[i] >= 2 && this.birdTimer[i] < 4) {
                    SpriteRenderer.queueImageInts(29, this.birdPos[i][0], this.birdPos[i][1] + offset, frames[1], 36, (byte) 0, this.birdPos[i][1] + offset);
                    SpriteRenderer.queueImageInts(15, this.birdPos[i][0] + 28, this.birdPos[i][1] + offset - 20, flameFrames[1], 36, (byte) 0, this.birdPos[i][1] + offset);
                } else if (this.birdTimer[i] >= 4 && this.birdTimer[i] < 6) {
                    SpriteRenderer.queueImageInts(29, this.birdPos[i][0], this.birdPos[i][1] + offset, frames[1], 36, (byte) 0, this.birdPos[i][1] + offset);
                    SpriteRenderer.queueImageInts(15, this.birdPos[i][0] + 28, this.birdPos[i][1] + offset - 20, flameFrames[2], 36, (byte) 0, this.birdPos[i][1] + offset);
                } else if (this.birdTimer[i] == 6) {
                    SpriteRenderer.queueImageInts(29, this.birdPos[i][0], this.birdPos[i][1] + offset, frames[1], 36, (byte) 0, this.birdPos[i][1] + offset);
                    // The timer passes 6 only once unless something else lowers it, so this effect
                    // is added once per sequence.
                    GameEngine.addEffect(this.birdPos[i][0] + 44, this.birdPos[i][1] - 4, 5, 0);
                } else if (6 < this.birdTimer[i] && this.birdTimer[i] < 11) {
                    SpriteRenderer.queueImageInts(29, this.birdPos[i][0], this.birdPos[i][1] + offset, frames[1], 36, (byte) 0, this.birdPos[i][1] + offset);
                } else {
                    SpriteRenderer.queueImageInts(29, this.birdPos[i][0], this.birdPos[i][1] + offset, frames[2], 36, (byte) 0, this.birdPos[i][1] + offset);
                }
            }
        }

    }

    /**
     * Active ghosts draw a body plus two pieces chosen by ghostTimer: ticks 0-1, 2-3 and 4-5 have
     * their own piece frames, and from 6 on the upper piece cycles frames 5 to 7 through the
     * shared frameCycle. The timer is raised after drawing, so the first active draw uses tick 0,
     * and it holds at 10.
     */
    public void drawGhosts() {
        if (this.ghostPos != null) {
            int[][] frames = new int[][]{{0, 0, 16, 21}, {16, 0, 17, 21}, {33, 0, 13, 11}, {0, 22, 12, 12}, {12, 21, 15, 11}, {34, 11, 11, 11}, {27, 22, 10, 13}, {37, 22, 11, 12}};
            int offset = 0;

            for (int i = 0; i < this.ghostPos.length; ++i) {
                if (ghostState[i] == 0) {
                    SpriteRenderer.queueImageInts(82, this.ghostPos[i][0], this.ghostPos[i][1] + offset, frames[0], 36, (byte) 0, this.ghostPos[i][1] + offset);
                } else {
                    if (this.ghostTimer[i] < 2) {
                        SpriteRenderer.queueImageInts(82, this.ghostPos[i][0], this.ghostPos[i][1] + offset, frames[1], 36, (byte) 0, this.ghostPos[i][1] + offset);
                        SpriteRenderer.queueImageInts(82, this.ghostPos[i][0] + 3, this.ghostPos[i][1] + offset - 17, frames[5], 36, (byte) 0, this.ghostPos[i][1] + offset);
                        SpriteRenderer.queueImageInts(82, this.ghostPos[i][0] + 15, this.ghostPos[i][1] + offset - 23, frames[2], 36, (byte) 0, this.ghostPos[i][1] + offset);
                    }

                    if (this.ghostTimer[i] >= 2 && this.ghostTimer[i] < 4) {
                        SpriteRenderer.queueImageInts(82, this.ghostPos[i][0], this.ghostPos[i][1] + offset, frames[1], 36, (byte) 0, this.ghostPos[i][1] + offset);
                        SpriteRenderer.queueImageInts(82, this.ghostPos[i][0] + 3, this.ghostPos[i][1] + offset - 17, frames[6], 36, (byte) 0, this.ghostPos[i][1] + offset);
                        SpriteRenderer.queueImageInts(82, this.ghostPos[i][0] + 23, this.ghostPos[i][1] + offset - 14, frames[3], 36, (byte) 0, this.ghostPos[i][1] + offset);
                    }

                    if (this.ghostTimer[i] >= 4 && this.ghostTimer[i] < 6) {
                        SpriteRenderer.queueImageInts(82, this.ghostPos[i][0], this.ghostPos[i][1] + offset, frames[1], 36, (byte) 0, this.ghostPos[i][1] + offset);
                        SpriteRenderer.queueImageInts(82, this.ghostPos[i][0] + 3, this.ghostPos[i][1] + offset - 17, frames[7], 36, (byte) 0, this.ghostPos[i][1] + offset);
                        SpriteRenderer.queueImageInts(82, this.ghostPos[i][0] + 23, this.ghostPos[i][1] + offset, frames[4], 36, (byte) 0, this.ghostPos[i][1] + offset);
                    }

                    if (this.ghostTimer[i] >= 6) {
                        ++frameCycle;
                        if (frameCycle > 7) {
                            frameCycle = 5;
                        }

                        SpriteRenderer.queueImageInts(82, this.ghostPos[i][0], this.ghostPos[i][1] + offset, frames[1], 36, (byte) 0, this.ghostPos[i][1] + offset);
                        SpriteRenderer.queueImageInts(82, this.ghostPos[i][0] + 3, this.ghostPos[i][1] + offset - 17, frames[frameCycle], 36, (byte) 0, this.ghostPos[i][1] + offset);
                        SpriteRenderer.queueImageInts(82, this.ghostPos[i][0] + 23, this.ghostPos[i][1] + offset, frames[4], 36, (byte) 0, this.ghostPos[i][1] + offset);
                    }

                    ++this.ghostTimer[i];
                    if (this.ghostTimer[i] > 10) {
                        this.ghostTimer[i] = 10;
                    }
                }
            }

        }
    }

    /**
     * Each level branch first queues its dynamic decorations and then a fixed list of scenery
     * entries, picking special drawing by the entry's image id. The offset is always 0 here, so
     * every position is used as written.
     */
    public void drawLevelSprites() {
        switch (levelIndex) {
            case 0:
            case 3: {
                int offset = 0;
                this.drawCrates();
                this.drawGhosts();
                this.drawBirds();
                this.drawFish();
                this.drawBlades();
                // Each entry: x, y, image id, layer
                short[][] sprites = new short[][]{{22, 97, 112, 5}, {636, 95, 112, 5}, {1001, 95, 112, 5}, {1495, 100, 112, 5}, {145, 107, 113, 5}, {361, 96, 113, 5}, {1228, 93, 113, 5}, {2772, 97, 113, 5}, {2472, 97, 113, 5}, {1801, 95, 113, 5}, {2051, 100, 113, 5}, {376, 129, 41, 5}, {698, 128, 41, 5}, {1473, 127, 41, 5}, {1556, 127, 41, 5}, {2037, 129, 41, 5}, {1091, 120, 41, 5}, {1167, 120, 41, 5}, {2195, 123, 41, 5}, {2370, 123, 41, 5}, {204, 131, 54, 5}, {1311, 131, 54, 5}, {763, 131, 55, 5}, {2615, 131, 55, 5}, {1870, 130, 55, 5}, {0, 240, 107, 5}, {282, 240, 107, 5}, {351, 234, 107, 5}, {687, 240, 107, 5}, {753, 233, 107, 5}, {993, 237, 107, 5}, {1361, 240, 107, 5}, {1741, 240, 107, 5}, {2801, 240, 107, 5}, {2523, 240, 107, 5}, {2454, 240, 107, 5}, {2273, 240, 107, 5}, {2084, 240, 107, 5}, {2016, 240, 107, 5}, {2519, 139, 103, 5}, {2482, 140, 103, 5}, {2444, 140, 103, 5}, {1502, 139, 103, 5}, {1540, 139, 103, 5}, {1578, 138, 103, 5}, {1616, 139, 103, 5}, {2014, 140, 103, 5}, {2052, 140, 103, 5}, {112, 187, 115, 5}, {143, 187, 115, 5}, {127, 158, 115, 5}, {598, 186, 115, 5}, {629, 186, 115, 5}, {984, 192, 115, 5}, {1015, 192, 115, 5}, {1046, 192, 115, 5}, {1399, 187, 115, 5}, {1430, 187, 115, 5}, {1414, 160, 115, 5}, {1986, 187, 115, 5}, {2016, 187, 115, 5}, {2470, 186, 115, 5}, {2501, 186, 115, 5}, {2482, 160, 115, 5}, {2224, 198, 115, 5}, {360, 128, 118, 5}, {1266, 125, 118, 5}, {2586, 127, 118, 5}};

                for (int i = 0; i < sprites.length; ++i) {
                    switch (sprites[i][2]) {
                        case 28: {
                            int[][] frames = new int[][]{{0, 0, 32, 33}, {34, 0, 45, 39}, {0, 38, 49, 44}};
                            SpriteRenderer.queueImageInts(sprites[i][2], sprites[i][0], sprites[i][1] + offset, frames[0], 36, (byte) 0, sprites[i][1] + offset);
                            break;
                        }
                        case 29: {
                            int[][] frames = new int[][]{{0, 0, 90, 44}, {0, 44, 91, 36}, {0, 81, 92, 37}};
                            SpriteRenderer.queueImageInts(sprites[i][2], sprites[i][0], sprites[i][1] + offset, frames[0], 36, (byte) 0, sprites[i][1] + offset + 60);
                            break;
                        }
                        case 54:
                        case 55:
                            // Images 54 and 55 are drawn twice, the second copy 72 pixels to the
                            // right with transform argument 1, and both are ordered by y - 50.
                            SpriteRenderer.queueImageRegion(sprites[i][2], sprites[i][0], sprites[i][1] + offset, 36, (byte) 0, sprites[i][1] + offset - 50);
                            SpriteRenderer.queueImageRegion(sprites[i][2], sprites[i][0] + 72, sprites[i][1] + offset, 36, (byte) 1, sprites[i][1] + offset - 50);
                            break;
                        case 84: {
                            int[][] frames = new int[][]{{0, 0, 37, 95}, {37, 0, 38, 95}};
                            SpriteRenderer.queueImageInts(sprites[i][2], sprites[i][0], sprites[i][1] + offset, frames[0], 36, (byte) 0, sprites[i][1] + offset);
                            break;
                        }
                        case 99: {
                            int[][] frames = new int[][]{{0, 0, 33, 31}, {33, 0, 32, 25}, {65, 0, 5, 5}};
                            SpriteRenderer.queueImageInts(sprites[i][2], sprites[i][0], sprites[i][1] + offset, frames[0], 36, (byte) 0, sprites[i][1] + offset);
                            break;
                        }
                        // animTick advances once per image 107 entry drawn, not once per frame, so
                        // how fast animPhase flips depends on how many such entries the list
                        // holds.
                        case 107:
                            ++animTick;
                            if (animTick > 100) {
                                animTick = 0;
                            }

                            if (animTick % 5 == 0) {
                                ++animPhase;
                                if (animPhase > 1) {
                                    animPhase = 0;
                                }
                            }

                            SpriteRenderer.queueImageSubRegion(sprites[i][2], sprites[i][0], sprites[i][1] + offset, 80 * animPhase, 0, 80, 45, 36, (byte) 0, sprites[i][1] + offset);
                            break;
                        default:
                            SpriteRenderer.queueImageRegion(sprites[i][2], sprites[i][0], sprites[i][1] + offset, 36, (byte) 0, sprites[i][1] + offset);
                    }
                }
                break;
            }
            case 1:
            case 4: {
                this.drawGhosts();
                this.drawBanners();
                short[][] sprites = new short[][]{{95, 91, 112, 5}, {485, 91, 112, 5}, {2590, 90, 112, 5}, {1762, 91, 112, 5}, {1344, 91, 112, 5}, {961, 91, 112, 5}, {666, 90, 113, 5}, {324, 88, 113, 5}, {1182, 90, 113, 5}, {2145, 90, 113, 5}, {2068, 90, 113, 5}, {2432, 88, 113, 5}, {5, 129, 42, 5}, {1293, 128, 42, 5}, {2352, 131, 42, 5}, {53, 128, 78, 5}, {101, 128, 78, 5}, {608, 128, 78, 5}, {741, 128, 78, 5}, {1004, 128, 78, 5}, {1052, 128, 78, 5}, {2783, 132, 78, 5}, {2735, 132, 78, 5}, {2243, 131, 78, 5}, {2149, 132, 78, 5}, {1757, 131, 78, 5}, {1570, 131, 78, 5}, {266, 129, 79, 5}, {314, 129, 79, 5}, {362, 129, 79, 5}, {1100, 127, 79, 5}, {1148, 127, 79, 5}, {2195, 131, 79, 5}, {1428, 131, 79, 5}, {1476, 131, 79, 5}, {1523, 131, 79, 5}, {410, 140, 103, 5}, {448, 140, 103, 5}, {486, 140, 103, 5}, {524, 139, 103, 5}, {842, 138, 103, 5}, {880, 139, 103, 5}, {918, 139, 103, 5}, {956, 139, 103, 5}, {1888, 139, 103, 5}, {1926, 139, 103, 5}, {1964, 139, 103, 5}, {2002, 139, 103, 5}, {346, 187, 115, 5}, {377, 187, 115, 5}, {1095, 186, 115, 5}, {1125, 186, 115, 5}, {1156, 186, 115, 5}, {2178, 188, 115, 5}, {2207, 188, 115, 5}, {2194, 162, 115, 5}, {2702, 164, 115, 5}, {2732, 164, 115, 5}, {1526, 195, 115, 5}, {1556, 195, 115, 5}, {1586, 195, 115, 5}, {1115, 159, 115, 5}, {1145, 159, 115, 5}, {85, 168, 56, 5}, {249, 208, 56, 5}, {503, 168, 56, 5}, {749, 169, 56, 5}, {983, 208, 56, 5}, {1215, 210, 56, 5}, {1383, 156, 56, 5}, {1661, 208, 56, 5}, {1997, 197, 56, 5}, {2290, 159, 56, 5}, {2509, 168, 56, 5}, {2791, 208, 56, 5}};
                int offset = 0;

                for (int i = 0; i < sprites.length; ++i) {
                    switch (sprites[i][2]) {
                        // Shares animTick with the image 107 path; barIndex steps through the four
                        // frames of image 56 each time the tick lands on a multiple of 10, 0
                        // included.
                        case 56: {
                            int[][] frames = new int[][]{{0, 0, 44, 42}, {0, 43, 40, 39}, {45, 0, 41, 42}, {43, 42, 40, 40}};
                            ++animTick;
                            if (animTick > 100) {
                                animTick = 0;
                            }

                            if (animTick % 10 == 0) {
                                ++barIndex;
                                if (barIndex > 3) {
                                    barIndex = 0;
                                }
                            }

                            SpriteRenderer.queueImageInts(sprites[i][2], sprites[i][0], sprites[i][1] + offset, frames[barIndex], 36, (byte) 0, sprites[i][1] + offset);
                            break;
                        }
                        default:
                            SpriteRenderer.queueImageRegion(sprites[i][2], sprites[i][0], sprites[i][1] + offset, 36, (byte) 0, sprites[i][1] + offset);
                    }
                }
                break;
            }
            case 2:
            case 5: {
                this.drawFish();
                this.drawGhosts();
                short[][] sprites = new short[][]{{3, 100, 112, 5}, {1129, 103, 112, 5}, {1595, 103, 112, 5}, {472, 97, 113, 5}, {1917, 100, 113, 5}, {2339, 99, 113, 5}, {2811, 101, 113, 5}, {278, 127, 114, 5}, {342, 127, 114, 5}, {531, 127, 114, 5}, {900, 128, 114, 5}, {1473, 125, 114, 5}, {2154, 126, 114, 5}, {2683, 125, 114, 5}, {469, 138, 103, 5}, {507, 139, 103, 5}, {964, 138, 103, 5}, {1002, 139, 103, 5}, {1040, 138, 103, 5}, {1547, 137, 103, 5}, {1585, 138, 103, 5}, {1623, 138, 103, 5}, {129, 187, 115, 5}, {160, 187, 115, 5}, {191, 187, 115, 5}, {584, 159, 115, 5}, {614, 159, 115, 5}, {644, 159, 115, 5}, {1006, 191, 115, 5}, {1037, 191, 115, 5}, {1023, 164, 115, 5}, {1393, 168, 115, 5}, {1424, 168, 115, 5}, {1454, 168, 115, 5}, {1918, 192, 115, 5}, {1949, 192, 115, 5}, {1980, 192, 115, 5}, {2440, 159, 115, 5}, {2473, 159, 115, 5}};
                int offset = 0;

                for (int i = 0; i < sprites.length; ++i) {
                    switch (sprites[i][2]) {
                        // Image 114 is drawn as a pair, the second copy 32 pixels to the right
                        // with transform argument 1.
                        case 114:
                            SpriteRenderer.queueImageRegion(sprites[i][2], sprites[i][0], sprites[i][1] + offset, 36, (byte) 0, sprites[i][1] + offset);
                            SpriteRenderer.queueImageRegion(sprites[i][2], sprites[i][0] + 32, sprites[i][1] + offset, 36, (byte) 1, sprites[i][1] + offset);
                            break;
                        default:
                            SpriteRenderer.queueImageRegion(sprites[i][2], sprites[i][0], sprites[i][1] + offset, 36, (byte) 0, sprites[i][1] + offset);
                    }
                }
                break;
            }
        }

    }

    /**
     * The sky strip drifts by 1 per frame while player.scrollSpeed is nonzero and stands still
     * otherwise. The ground strip repeats enough times to cover the map width: 180 columns of 16
     * pixels give 2880 / 176 + 1 = 17 copies of image 7, or 2992 pixels.
     */
    public void drawBackground(Graphics graphics) {
        switch (this.levelIndex) {
            case 0:
            case 3:
                TileMap.drawScrollingBar(6, scrollY, this.game.player.scrollSpeed == 0 ? 0 : 1, 1);

                for (int i = 0; i < this.mapDims[0] * tileWidth / 176 + 1; ++i) {
                    SpriteRenderer.queueImageRegion(7, i * 176, scrollY + 240, 36, (byte) 0, 20);
                }
                break;
            case 1:
            case 4:
                TileMap.drawScrollingBar(8, scrollY, this.game.player.scrollSpeed == 0 ? 0 : 1, 1);

                for (int i = 0; i < this.mapDims[0] * tileWidth / 160 + 1; ++i) {
                    SpriteRenderer.queueImageRegion(9, i * 160, scrollY + 240, 36, (byte) 0, 20);
                }
                break;
            case 2:
            case 5:
                TileMap.drawScrollingBar(10, scrollY, this.game.player.scrollSpeed == 0 ? 0 : 1, 1);

                for (int i = 0; i < this.mapDims[0] * tileWidth / 80 + 1; ++i) {
                    SpriteRenderer.queueImageRegion(11, i * 80, scrollY + 240, 36, (byte) 0, 20);
                }
        }

    }

    /**
     * A zone fires the first time scrollX reaches its threshold; its [2] entry is set so it never
     * fires again, and triggered stays true until the next loadLevel.
     */
    public void checkTriggers() {
        if (this.triggerZones != null) {
            for (int i = 0; i < this.triggerZones.length; ++i) {
                if (scrollX >= this.triggerZones[i][0] && this.triggerZones[i][2] == 0) {
                    this.triggered = true;
                    this.triggerZones[i][2] = 1;
                }
            }
        }

    }

    /**
     * Walks the visible part of the column-ordered grid and queues one sub-image per non-empty
     * cell, with the tile image at 250 plus its six-bit index and an ordering value of 10.
     */
    public void drawTiles() {
        // Tiles are stored column by column, mapDims[1] entries per column
        int start = scrollX / tileWidth * this.mapDims[1] + scrollY / tileHeight;
        // Two extra columns and rows cover partly visible tiles at both edges: a 240-pixel view
        // with 16-pixel tiles walks 17 columns.
        int columns = viewWidth / tileWidth + 2;
        int rows = viewHeight / tileHeight + 2;

        for (int column = 0; column < columns; ++column) {
            int first = start + column * this.mapDims[1];

            // A run can pass the bottom of a column into the next column's top cells; drawX and
            // drawY are recomputed from cell, so those tiles still land at their own positions.
            for (int cell = first; cell < first + rows; ++cell) {
                // The bounds check skips cells before the start or past the end of the array when
                // the camera sits near a map edge.
                if (cell < this.tiles.length && cell >= 0 && this.tiles[cell] != -1) {
                    int tileIndex = TileMap.getTileIndex(this.tiles[cell]);
                    int drawX = cell / this.mapDims[1] * tileWidth;
                    int drawY = cell % this.mapDims[1] * tileHeight;
                    int transform = 0;

                    // getTileType returns only 0 to 3, so the transform always equals the tile's
                    // top two bits.
                    switch (TileMap.getTileType(this.tiles[cell])) {
                        case 0:
                            transform = 0;
                            break;
                        case 1:
                            transform = 1;
                            break;
                        case 2:
                            transform = 2;
                            break;
                        case 3:
                            transform = 3;
                    }

                    SpriteRenderer.queueImageSubRegion(250 + tileIndex, drawX, drawY, 0, 0, tileWidth, tileHeight, 20, (byte) transform, 10);
                }
            }
        }

    }

    /**
     * The order sets the layering of the three passes, and graphics is passed only to
     * drawBackground.
     */
    public void paint(Graphics graphics) {
        this.drawBackground(graphics);
        this.drawTiles();
        this.drawLevelSprites();
    }

    /**
     * Only the static scroll is changed: scrollX is clamped to [0, map width in pixels -
     * viewWidth] and scrollY is pinned to the bottom 240 pixels. With 180 columns of 16 pixels and
     * a 240-pixel view, scrollX stays within 0 to 2640. The upper bound is applied last, so a map
     * narrower than the view gives a negative scrollX.
     */
    public void clampScroll(Camera camera, int x, int y, boolean force) {
        scrollX = (short) Math.max(scrollX, zeroValue);
        scrollX = (short) Math.min(scrollX, this.mapDims[0] * tileWidth - viewWidth);
        scrollY = this.mapDims[1] * tileHeight - 240;
    }

    /**
     * With no map loaded everything is passable. row and col are passed as the x and y pixel
     * coordinates of getTileAt, so cells outside the array read as -1 and are passable too.
     * Otherwise the result is bit 15 of the flags stored for the tile's image index.
     */
    public boolean isPassable(int row, int col) {
        if (this.tiles == null) {
            return true;
        } else {
            return this.getTileAt(row, col) == -1 || SpriteRenderer.testBit(this.tileFlags[TileMap.getTileIndex(this.getTileAt(row, col))], (byte) 15);
        }
    }

    /**
     * Converts a pixel position to a column-ordered cell index and returns -1 when it falls
     * outside the array. Division truncates toward zero, so x from -15 to -1 maps to column 0, and
     * a y at or past the bottom of a column reads the top of the next column.
     */
    private byte getTileAt(int x, int y) {
        byte tile = -1;
        int cell = x / tileWidth * this.mapDims[1] + y / tileHeight;
        if (cell >= 0 && cell < this.tiles.length) {
            tile = this.tiles[cell];
        }

        return tile;
    }

    // Bits 6 and 7 of a tile hold its transform
    public static int getTileType(int tile) {
        return tile >> 6 & 3;
    }

    /**
     * Shifting left by 1 and then right by 7 leaves bit 6 of the tile in the lowest place: 64
     * becomes 128, then 1.
     */
    public static int getFlagBit(int tile) {
        return tile << 1 >> 7 & 1;
    }

    // The low six bits of a tile select its image
    public static int getTileIndex(int tile) {
        return tile & 63;
    }

    /**
     * Reads a signed byte as 0 to 255, so -1 becomes 255 and map sizes up to 255 cells per side
     * can be stored.
     */
    static int toUnsigned(byte value) {
        int result = value;
        if (value < zeroValue) {
            result = 256 + result;
        }

        return result;
    }

    /**
     * Starts the strip at scrollX * parallax / 100 and moves it right one image width at a time
     * until its left edge is less than one width behind scrollX. With scrollX 500, parallax 50 and
     * width 120 the start goes 250, 370, 490 and stops, and viewWidth / width + 2 copies are
     * queued from there.
     */
    public static void drawRepeatingLayer(int imageId, int y, int parallax, int depth) {
        int width = SpriteRenderer.getImage(imageId).getWidth();
        int height = SpriteRenderer.getImage(imageId).getHeight();
        int count = viewWidth / width + 2;
        int start;

        for (start = scrollX * parallax * 10 / 1000; scrollX - start >= width; start += width) {
        }

        for (int i = 0; i < count; ++i) {
            SpriteRenderer.queueImageSubRegion(imageId, start + i * width, y, 0, 0, width, height, 20, (byte) 0, depth);
        }

    }

    /**
     * Expects two unsigned size bytes, signed tile width and height bytes, columns * rows tile
     * bytes, a short label count, then for each label a length byte, its bytes and a short of
     * flags. On an IOException the trace is printed and the fields keep whatever was read so far;
     * the stream is closed in every case.
     */
    public void loadMap(String name) {
        this.tiles = null;
        this.tileFlags = null;
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/mapdat/" + name));
        try {
            this.mapDims[0] = toUnsigned(stream.readByte());
            this.mapDims[1] = toUnsigned(stream.readByte());
            tileWidth = stream.readByte();
            tileHeight = stream.readByte();
            // The array size follows the header just read, so every later cell computation depends
            // on mapDims being set before this line.
            this.tiles = new byte[this.mapDims[0] * this.mapDims[1]];
            stream.read(this.tiles);
            short labelCount = stream.readShort();
            this.mapLabels = new String[labelCount];
            this.tileFlags = new short[labelCount];
            for (int i = 0; i < labelCount; ++i) {
                byte[] label = new byte[stream.readByte()];
                stream.read(label);
                // Uses the platform default character encoding to turn the label bytes into text.
                this.mapLabels[i] = new String(label);
                this.tileFlags[i] = stream.readShort();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    // Integer square root via Newton's method on the value scaled by 10000
    public static final int sqrt(int value) {
        // 10000 doubles as the scale factor and, for non-positive input, as the value that sends
        // control to the return 0 branch.
        int guess = 10000;

        if (value > 0) {
            // Scaling by 10000 makes the loop find 100 times the root, which is divided back out
            // at the end; value * 10000 leaves int range above 214748, so inputs must stay at or
            // below that.
            int scaled = value * guess, previous;

            guess = scaled;
            do {
                previous = guess;
                // Newton steps fall toward the root and stop when a step no longer decreases. For
                // value 2 the guesses go 20000, 10000, 5001 and on down to 141, repeat 141 and
                // end; 141 / 100 returns 1.
                guess = scaled / guess + guess >> 1;
            } while (guess < previous);

            return previous / 100;
        } else {
            return 0;
        }
    }

}
