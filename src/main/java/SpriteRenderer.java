/*
 * Loads PNG images from the jar, caches them, and records draw calls into a fixed ring of 400
 * entries that are painted later. Each queue method first culls with isInView against a 320x240
 * view shifted by TileMap.scrollX and scrollY. It then writes one entry across the parallel arrays
 * at poolIndex and logs that index in historyRing through recordPoolIndex. drawQueued(g, i)
 * replays a single entry, subtracting the current scroll and choosing a branch by shapeType. Image
 * entries go through drawSprite, which picks the cached, paged or back-buffer image by id. The
 * overlaps helpers compare bottom-anchored boxes.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteRenderer
{

    /**
     * In drawSprite, image ids below 250 index imageCache and ids from 250 to 999 go to
     * pagedImages, split as page = id / 250 and slot = id % 250. For example, id 530 is page 2,
     * slot 30. Ids of 1000 or more draw GameCanvas.backBuffer.
     */
    public static final int PAGE_SIZE = 250;
    public static final int MAX_SPRITES = 2000;
    /**
     * Each name loads from /images/<name>.png. The IMG_ constants below are positions in this
     * array, so inserting or reordering a name shifts every later constant and the image it
     * selects.
     */
    public static final String IMAGE_NAMES[] =
            {
                    "aim1", "aim2", "aim3", "aim4", "aim5", "attmark", "bg", "bg12", "bg2", "bg22",
                    "bg3", "bg33", "blood", "bomb", "bomb02", "bomb03", "bombeft", "bombshandow", "boom4", "boss1",
                    "boss2", "boss4", "boss4shot", "BOSS5", "BOSS6", "burnenemybig", "burnenemysmall", "c4", "cao1", "car1",
                    "carbig", "cardust", "carsmall", "choose", "choose2", "choose3", "cloth", "cloud", "cp", "dead_effect",
                    "deadbg", "desk", "dianhuating", "dust", "enemy1big", "enemy1small", "enemy2big", "enemy2small", "enemy3big",
                    "enemy3small", "enemy4", "enemy5", "enemy6", "enemy7", "fangzi1", "fangzi2", "fire", "firegun", "fireshot",
                    "gun6", "hit", "hit2", "hit3", "hit5", "hitnumber", "hitnumber2", "hitnumber3", "hitstring", "hitstring2",
                    "hitstring3", "interface", "isno", "isnostring", "item12", "item2", "item3", "item4", "itemeff", "jiazi1",
                    "jiazi2", "knife", "knifeblood", "ljt", "load", "ludeng1", "menubg", "menubg1", "menubg2", "menuborder",
                    "menumovie", "monternet", "number1", "number2", "number3", "number4", "numborder", "open1", "open14", "paizi1",
                    "paizi2", "posui", "setupborder", "setupstring", "shaobao", "shoteff", "shouji", "shoulei", "shuye1", "sp",
                    "stringbg", "throw", "trangle", "wallicon1", "wallicon2", "wang", "xiangzi", "xiaofan", "yesno", "youtong",
                    "zhuangtou"
            };
    //indexes into IMAGE_NAMES
    public static final byte IMG_AIM1 = 0;
    public static final byte IMG_AIM2 = 1;
    public static final byte IMG_AIM3 = 2;
    public static final byte IMG_AIM4 = 3;
    public static final byte IMG_AIM5 = 4;
    public static final byte IMG_ATTMARK = 5;
    public static final byte IMG_BG = 6;
    public static final byte IMG_BG12 = 7;
    public static final byte IMG_BG2 = 8;
    public static final byte IMG_BG22 = 9;
    public static final byte IMG_BG3 = 10;
    public static final byte IMG_BG33 = 11;
    public static final byte IMG_BLOOD = 12;
    public static final byte IMG_BOMB = 13;
    public static final byte IMG_BOMB02 = 14;
    public static final byte IMG_BOMB03 = 15;
    public static final byte IMG_BOMBEFT = 16;
    public static final byte IMG_BOMBSHANDOW = 17;
    public static final byte IMG_BOOM4 = 18;
    public static final byte IMG_BOSS1 = 19;
    public static final byte IMG_BOSS2 = 20;
    public static final byte IMG_BOSS4 = 21;
    public static final byte IMG_BOSS4SHOT = 22;
    public static final byte IMG_BOSS5 = 23;
    public static final byte IMG_BOSS6 = 24;
    public static final byte IMG_BURNENEMYBIG = 25;
    public static final byte IMG_BURNENEMYSMALL = 26;
    public static final byte IMG_C4 = 27;
    public static final byte IMG_CAO1 = 28;
    public static final byte IMG_CAR1 = 29;
    public static final byte IMG_CARBIG = 30;
    public static final byte IMG_CARDUST = 31;
    public static final byte IMG_CARSMALL = 32;
    public static final byte IMG_CHOOSE = 33;
    public static final byte IMG_CHOOSE2 = 34;
    public static final byte IMG_CHOOSE3 = 35;
    public static final byte IMG_CLOTH = 36;
    public static final byte IMG_CLOUD = 37;
    public static final byte IMG_CP = 38;
    public static final byte IMG_DEAD_EFFECT = 39;
    public static final byte IMG_DEADBG = 40;
    public static final byte IMG_DESK = 41;
    public static final byte IMG_DIANHUATING = 42;
    public static final byte IMG_DUST = 43;
    public static final byte IMG_ENEMY1BIG = 44;
    public static final byte IMG_ENEMY1SMALL = 45;
    public static final byte IMG_ENEMY2BIG = 46;
    public static final byte IMG_ENEMY2SMALL = 47;
    public static final byte IMG_ENEMY3BIG = 48;
    public static final byte IMG_ENEMY3SMALL = 49;
    public static final byte IMG_ENEMY4 = 50;
    public static final byte IMG_ENEMY5 = 51;
    public static final byte IMG_ENEMY6 = 52;
    public static final byte IMG_ENEMY7 = 53;
    public static final byte IMG_FANGZI1 = 54;
    public static final byte IMG_FANGZI2 = 55;
    public static final byte IMG_FIRE = 56;
    public static final byte IMG_FIREGUN = 57;
    public static final byte IMG_FIRESHOT = 58;
    public static final byte IMG_GUN6 = 59;
    public static final byte IMG_HIT = 60;
    public static final byte IMG_HIT2 = 61;
    public static final byte IMG_HIT3 = 62;
    public static final byte IMG_HIT5 = 63;
    public static final byte IMG_HITNUMBER = 64;
    public static final byte IMG_HITNUMBER2 = 65;
    public static final byte IMG_HITNUMBER3 = 66;
    public static final byte IMG_HITSTRING = 67;
    public static final byte IMG_HITSTRING2 = 68;
    public static final byte IMG_HITSTRING3 = 69;
    public static final byte IMG_INTERFACE = 70;
    public static final byte IMG_ISNO = 71;
    public static final byte IMG_ISNOSTRING = 72;
    public static final byte IMG_ITEM12 = 73;
    public static final byte IMG_ITEM2 = 74;
    public static final byte IMG_ITEM3 = 75;
    public static final byte IMG_ITEM4 = 76;
    public static final byte IMG_ITEMEFF = 77;
    public static final byte IMG_JIAZI1 = 78;
    public static final byte IMG_JIAZI2 = 79;
    public static final byte IMG_KNIFE = 80;
    public static final byte IMG_KNIFEBLOOD = 81;
    public static final byte IMG_LJT = 82;
    public static final byte IMG_LOAD = 83;
    public static final byte IMG_LUDENG1 = 84;
    public static final byte IMG_MENUBG = 85;
    public static final byte IMG_MENUBG1 = 86;
    public static final byte IMG_MENUBG2 = 87;
    public static final byte IMG_MENUBORDER = 88;
    public static final byte IMG_MENUMOVIE = 89;
    public static final byte IMG_MONTERNET = 90;
    public static final byte IMG_NUMBER1 = 91;
    public static final byte IMG_NUMBER2 = 92;
    public static final byte IMG_NUMBER3 = 93;
    public static final byte IMG_NUMBER4 = 94;
    public static final byte IMG_NUMBORDER = 95;
    public static final byte IMG_OPEN1 = 96;
    public static final byte IMG_OPEN14 = 97;
    public static final byte IMG_PAIZI1 = 98;
    public static final byte IMG_PAIZI2 = 99;
    public static final byte IMG_POSUI = 100;
    public static final byte IMG_SETUPBORDER = 101;
    public static final byte IMG_SETUPSTRING = 102;
    public static final byte IMG_SHAOBAO = 103;
    public static final byte IMG_SHOTEFF = 104;
    public static final byte IMG_SHOUJI = 105;
    public static final byte IMG_SHOULEI = 106;
    public static final byte IMG_SHUYE1 = 107;
    public static final byte IMG_SP = 108;
    public static final byte IMG_STRINGBG = 109;
    public static final byte IMG_THROW = 110;
    public static final byte IMG_TRANGLE = 111;
    public static final byte IMG_WALLICON1 = 112;
    public static final byte IMG_WALLICON2 = 113;
    public static final byte IMG_WANG = 114;
    public static final byte IMG_XIANGZI = 115;
    public static final byte IMG_XIAOFAN = 116;
    public static final byte IMG_YESNO = 117;
    public static final byte IMG_YOUTONG = 118;
    public static final byte IMG_ZHUANGTOU = 119;
    /**
     * Equal to Graphics.TOP | Graphics.LEFT (16 | 4); ANCHOR_BOTTOM_LEFT is Graphics.BOTTOM |
     * Graphics.LEFT (32 | 4). isInView and the shape branches of drawQueued treat these two values
     * differently.
     */
    public static final int ANCHOR_TOP_LEFT = 20;
    public static final int ANCHOR_BOTTOM_LEFT = 36;

    //image cache by index; pagedImages holds up to 10 pages of images
    private static Image imageCache[] = new Image[IMAGE_NAMES.length];
    /**
     * Each page array is built by loadMapPage or slicePage; until then the page is null and
     * getPagedImage on it throws.
     */
    private static Image pagedImages[][] = new Image[10][];

    public static final byte FLIP_0 = 0;
    public static final byte FLIP_1 = 1;
    public static final byte FLIP_2 = 2;
    public static final byte FLIP_3 = 3;
    public static final byte FLIP_4 = 4;
    public static final byte ROT_0 = 0;
    public static final byte ROT_1 = 1;
    public static final byte ROT_2 = 2;
    public static final byte ROT_3 = 3;
    public static final byte ROT_4 = 4;
    public static final byte ROT_5 = 5;
    //draw queue related
    public static final int POOL_SIZE = 400;
    static int poolIndex = 0;
    /**
     * recordPoolIndex stores each accepted entry's pool index at slot historyHead and then
     * advances historyHead, so the ring lists entries in the order they were queued. Nothing in
     * this class resets or wraps historyHead.
     */
    public static int historyRing[] = new int[POOL_SIZE];
    public static short historyHead = 0;

    /**
     * Parallel arrays: entry i's fields sit at index i in each of them. Image entries use srcX,
     * srcY, srcW and srcH for the source rectangle. Shape entries use drawW and drawH, plus
     * arcWidth and arcHeight, which for arcs are the start angle and the sweep angle.
     */
    static short srcX[] = new short[POOL_SIZE];
    static short srcY[] = new short[POOL_SIZE];
    static short srcW[] = new short[POOL_SIZE];

    static short srcH[] = new short[POOL_SIZE];
    static short posX[] = new short[POOL_SIZE];
    static short posY[] = new short[POOL_SIZE];
    static short drawW[] = new short[POOL_SIZE];
    static short drawH[] = new short[POOL_SIZE];
    static short arcWidth[] = new short[POOL_SIZE];
    static short arcHeight[] = new short[POOL_SIZE];
    /**
     * Written from the visible or layer argument of every queue method, but drawQueued does not
     * read it.
     */
    static short layer[] = new short[POOL_SIZE];
    static short imageId[] = new short[POOL_SIZE];
    static int anchorMode[] = new int[POOL_SIZE];
    static byte flipMode[] = new byte[POOL_SIZE];
    /**
     * Chooses fill over outline in the round rect, rect and arc branches of drawQueued.
     */
    static boolean filled[] = new boolean[POOL_SIZE];
    static int color[] = new int[POOL_SIZE];
    /**
     * drawQueued sets a text slot back to null after drawing it, so the string is not held until
     * the slot is reused.
     */
    static String text[] = new String[POOL_SIZE];
    /**
     * Selects the drawQueued branch: 0 round rect, 1 rect, 2 arc, 4 text, 5 image region. Any
     * other value draws nothing.
     */
    static byte shapeType[] = new byte[POOL_SIZE];
    public static final byte SHAPE_15 = 15;
    public static final byte SHAPE_14 = 14;

    public static final byte SHAPE_13 = 13;
    public static final byte SHAPE_12 = 12;
    public static final byte SHAPE_11 = 11;
    public static final byte SHAPE_10 = 10;
    public static final byte SHAPE_9 = 9;
    public static final byte SHAPE_8 = 8;

    //queue a filled ellipse for drawing later
    public static void queueFilledEllipse( int x, int y, int width, int height, int layer )
    {
        // Type 2 is the arc branch. Start 0 and sweep 360 give a whole ellipse, bottom-left
        // anchored so y is the bottom edge, in color 0, which is black.
        queueShapeChecked( (byte)2, x, y, width, height, 0, 360, true, ANCHOR_BOTTOM_LEFT, 0, layer );
    }

    /**
     * frame is a flat list of 5-byte records: rect index, x offset, y offset, mirrored x offset,
     * flip mode. When flipped, the mirrored offset is used and XOR 1 toggles the low bit of the
     * flip mode (0 and 1, 2 and 3). Rect bytes go through toUnsigned, so a stored -56 reads as
     * 200. Example: record {2, 10, -5, -30, 0} at base (100, 80) queues rects[2] at (110, 75) with
     * flip 0, or at (70, 75) with flip 1 when flipped.
     */
    public static void queueFrameParts( byte imageId, int baseX, int baseY, boolean flipped, byte rects[][], byte frame[], int layer )
    {
        for ( int i = 0; i < frame.length; i += 5 )
            queueImageSubRegion( imageId, baseX + frame[i + ( flipped ? 3 : 1 )], baseY + frame[i + 2], toUnsigned( rects[frame[i]][0] ), toUnsigned( rects[frame[i]][1] ), toUnsigned( rects[frame[i]][2] ), toUnsigned( rects[frame[i]][3] ), ANCHOR_BOTTOM_LEFT, flipped ? (byte)( frame[i + 4] ^ 1 ) : frame[i + 4], layer );

    }

    /**
     * Same record walk as the byte overload, but the short rect values are used as stored, with no
     * unsigned conversion.
     */
    public static void queueFrameParts( byte imageId, int baseX, int baseY, boolean flipped, short rects[][], byte frame[], int layer )
    {
        for ( int i = 0; i < frame.length; i += 5 )
            queueImageSubRegion( imageId, baseX + frame[i + ( flipped ? 3 : 1 )], baseY + frame[i + 2], rects[frame[i]][0], rects[frame[i]][1], rects[frame[i]][2], rects[frame[i]][3], ANCHOR_BOTTOM_LEFT, flipped ? (byte)( frame[i + 4] ^ 1 ) : frame[i + 4], layer );

    }

    /**
     * Same record walk as the byte overload of queueFrameParts; the rect index is read once into j
     * and its bytes go through toUnsigned.
     */
    public static void queueFramePartsScaled( byte imageId, int baseX, int baseY, boolean flipped, byte rects[][], byte frame[], int layer, int visible )
    {
        for ( int i = 0; i < frame.length; i += 5 )
        {
            int j = frame[i];
            queueImageSubRegion( imageId, baseX + frame[i + ( flipped ? 3 : 1 )], baseY + frame[i + 2], toUnsigned( rects[j][0] ), toUnsigned( rects[j][1] ), toUnsigned( rects[j][2] ), toUnsigned( rects[j][3] ), ANCHOR_BOTTOM_LEFT, flipped ? (byte)( frame[i + 4] ^ 1 ) : frame[i + 4], visible );
        }

    }

    /**
     * Loads lazily on first use. When loadImage fails, the slot stays null and each later call
     * tries the load again.
     */
    public static Image getImage( int index )
    {
        Image image = imageCache[index];
        if ( image == null )
        {
            imageCache[index] = loadImage( IMAGE_NAMES[index] );
            image = imageCache[index];
        }
        return image;
    }

    /**
     * Transform 2 is Sprite.TRANS_MIRROR, a left-right flip. Each call creates a new image.
     */
    public static Image mirrorImage( Image source )
    {
        return Image.createImage( source, 0, 0, source.getWidth(), source.getHeight(), 2 );
    }

    /**
     * Transform 1 is Sprite.TRANS_MIRROR_ROT180, which flips the image top to bottom.
     */
    public static Image flipImage( Image source )
    {
        return Image.createImage( source, 0, 0, source.getWidth(), source.getHeight(), 1 );
    }

    /**
     * Transform 3 is Sprite.TRANS_ROT180, a half turn.
     */
    public static Image rotateImage( Image source )
    {
        return Image.createImage( source, 0, 0, source.getWidth(), source.getHeight(), 3 );
    }

    public static Image getTransformedImage( int imageId, int type )
    {
        Image image = getImage( imageId );
        // The transformed copy is returned, and the cached image stays as it was loaded; a failed
        // load returns null.
        if ( image != null )
            switch ( type )
            {

                // Types other than 1 to 3 return the cached image unchanged, as case 0 does.
                default:
                    break;

                case 1: // '\001'
                    image = mirrorImage( image );
                    break;

                case 2: // '\002'
                    image = flipImage( image );
                    break;

                case 3: // '\003'
                    image = rotateImage( image );
                    break;

                case 0: // '\0'
                    return image;
            }
        return image;
    }

    /**
     * Splits index into page index / 250 and slot index % 250. For example, 530 gives page 2, slot
     * 30. That page must already be built by loadMapPage or slicePage.
     */
    public static Image getPagedImage( int index, int slot )
    {
        int pageIndex = index / PAGE_SIZE;
        int subIndex = index % PAGE_SIZE;
        return pagedImages[pageIndex][subIndex];
    }

    /**
     * Builds page page from /images/map/<name>.png for each entry of path. A file that throws
     * IOException leaves its slot null, and the remaining files still load.
     */
    public static Image[] loadMapPage( String path[], int page )
    {
        pagedImages[page] = null;
        pagedImages[page] = new Image[path.length];
        for ( int i = 0; i < path.length; i++ )
            try
            {
                pagedImages[page][i] = Image.createImage( new StringBuffer().append( "/images/map/" ).append( path[i] ).append( ".png" ).toString() );
            }
            catch ( IOException ioexception )
            {
            }

        return null;
    }

    /**
     * On any failure, prints the stack trace and returns null.
     */
    public static Image loadImage( String path )
    {
        try
        {
            return Image.createImage( new StringBuffer().append( "/images/" ).append( path ).append( ".png" ).toString() );
        }
        catch ( Exception exception )
        {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Each row of data is x, y, width and height, read as unsigned bytes (0 to 255), cut from the
     * cached sheet pageC with no transform. The sheet stays in the cache during the loop and is
     * dropped only afterwards, so it loads at most once per call. A later getImage(pageC) loads it
     * again.
     */
    public static void slicePage( int pageC, byte data[][], int pageIndex )
    {
        pagedImages[pageIndex] = new Image[data.length];
        for ( int i = 0; i < data.length; i++ )
            pagedImages[pageIndex][i] = Image.createImage( getImage( pageC ), toUnsigned( data[i][0] ), toUnsigned( data[i][1] ), toUnsigned( data[i][2] ), toUnsigned( data[i][3] ), 0 );

        clearImage( pageC );
    }

    public static void clearImage( int index )
    {
        imageCache[index] = null;
    }

    /**
     * Clears every imageCache slot; pagedImages is left as it is.
     */
    public static void clearAllImages()
    {
        for ( int i = 0; i < imageCache.length; i++ )
            clearImage( i );

    }

    //DRAWING methods
    public static void queueText( byte shapeType, String str, int x, int y, int anchorMode, int color, int visible )
    {
        text[poolIndex] = str;
        SpriteRenderer.shapeType[poolIndex] = shapeType;
        posX[poolIndex] = (short)x;
        posY[poolIndex] = (short)y;
        SpriteRenderer.anchorMode[poolIndex] = anchorMode;
        SpriteRenderer.color[poolIndex] = color;
        SpriteRenderer.layer[poolIndex] = (short)visible;
        recordPoolIndex();
    }

    /**
     * Entries outside the view are dropped before any array is written, so poolIndex and
     * historyRing advance only for accepted entries.
     */
    public static void queueShapeChecked( byte shapetype, int x, int y, int width, int height, int arcwidth, int archeight, boolean filled, int anchormode, int color, int visible )
    {
        if ( isInView( x, y, width, height, anchormode ) )
        {
            SpriteRenderer.shapeType[poolIndex] = shapetype;
            posX[poolIndex] = (short)x;
            posY[poolIndex] = (short)y;
            drawW[poolIndex] = (short)width;
            drawH[poolIndex] = (short)height;
            arcWidth[poolIndex] = (short)arcwidth;
            arcHeight[poolIndex] = (short)archeight;
            SpriteRenderer.filled[poolIndex] = filled;
            anchorMode[poolIndex] = anchormode;
            SpriteRenderer.color[poolIndex] = color;
            SpriteRenderer.layer[poolIndex] = (short)visible;
            recordPoolIndex();
        }
    }

    /**
     * Sets neither filled nor the arc fields. drawQueued reads those slots for types 0, 1 and 2 as
     * the last entry in this slot left them.
     */
    public static void queueShapeSimple( byte shapetype, int x, int y, int width, int height, int anchormode, int color, int visible )
    {
        if ( isInView( x, y, width, height, anchormode ) )
        {
            SpriteRenderer.shapeType[poolIndex] = shapetype;
            posX[poolIndex] = (short)x;
            posY[poolIndex] = (short)y;
            drawW[poolIndex] = (short)width;
            drawH[poolIndex] = (short)height;
            anchorMode[poolIndex] = anchormode;
            SpriteRenderer.color[poolIndex] = color;
            SpriteRenderer.layer[poolIndex] = (short)visible;
            recordPoolIndex();
        }
    }

    /**
     * Sets filled but not arcWidth or arcHeight, which only the round rect and arc branches read.
     */
    public static void queueShapeFilled( byte shapetype, int x, int y, int width, int height, boolean filled, int anchormode, int color, int visible )
    {
        if ( isInView( x, y, width, height, anchormode ) )
        {
            SpriteRenderer.shapeType[poolIndex] = shapetype;
            posX[poolIndex] = (short)x;
            posY[poolIndex] = (short)y;
            drawW[poolIndex] = (short)width;
            drawH[poolIndex] = (short)height;
            SpriteRenderer.filled[poolIndex] = filled;
            anchorMode[poolIndex] = anchormode;
            SpriteRenderer.color[poolIndex] = color;
            SpriteRenderer.layer[poolIndex] = (short)visible;
            recordPoolIndex();
        }
    }

    /**
     * Culls and sizes by the whole image through getImage, so imageId must index IMAGE_NAMES here,
     * even though drawSprite also takes paged ids.
     */
    public static void queueImageRegion( int imageId, int x, int y, int anchormode, byte flipmode, int visible )
    {
        if ( isInView( x, y, getImage( imageId ).getWidth(), getImage( imageId ).getHeight(), anchormode ) )
        {
            SpriteRenderer.imageId[poolIndex] = (short)imageId;
            posX[poolIndex] = (short)x;
            posY[poolIndex] = (short)y;
            srcX[poolIndex] = 0;
            srcY[poolIndex] = 0;
            srcW[poolIndex] = (short)getImage( imageId ).getWidth();
            srcH[poolIndex] = (short)getImage( imageId ).getHeight();
            anchorMode[poolIndex] = anchormode;
            flipMode[poolIndex] = flipmode;
            SpriteRenderer.layer[poolIndex] = (short)visible;
            shapeType[poolIndex] = 5;
            recordPoolIndex();
        }
    }

    /**
     * Culls with the source width and height, since the region is drawn at its own size.
     */
    public static void queueImageSubRegion( int imageId, int x, int y, int srcx, int srcy, int srcw, int srch, int anchormode, byte flipmode, int visible )
    {
        if ( isInView( x, y, srcw, srch, anchormode ) )
        {
            SpriteRenderer.imageId[poolIndex] = (short)imageId;
            posX[poolIndex] = (short)x;
            posY[poolIndex] = (short)y;
            srcX[poolIndex] = (short)srcx;
            srcY[poolIndex] = (short)srcy;
            srcW[poolIndex] = (short)srcw;
            srcH[poolIndex] = (short)srch;
            anchorMode[poolIndex] = anchormode;
            flipMode[poolIndex] = flipmode;
            SpriteRenderer.layer[poolIndex] = (short)visible;
            shapeType[poolIndex] = 5;
            recordPoolIndex();
        }
    }

    /**
     * rect bytes are used signed here, unlike in queueFrameParts, so a value above 127 becomes
     * negative, and drawSprite then skips the entry.
     */
    public static void queueImageBytes( int imageId, int x, int y, byte rect[], int anchormode, byte flipmode, int visible )
    {
        if ( isInView( x, y, rect[2], rect[3], anchormode ) )
        {
            SpriteRenderer.imageId[poolIndex] = (short)imageId;
            posX[poolIndex] = (short)x;
            posY[poolIndex] = (short)y;
            srcX[poolIndex] = (short)rect[0];
            srcY[poolIndex] = (short)rect[1];
            srcW[poolIndex] = (short)rect[2];
            srcH[poolIndex] = (short)rect[3];
            anchorMode[poolIndex] = anchormode;
            flipMode[poolIndex] = flipmode;
            SpriteRenderer.layer[poolIndex] = (short)visible;
            shapeType[poolIndex] = 5;
            recordPoolIndex();
        }
    }

    /**
     * Same as queueImageBytes, but rect holds ints that are cut down to short.
     */
    public static void queueImageInts( int imageId, int x, int y, int rect[], int anchorType, byte flipMode, int layer )
    {
        if ( isInView( x, y, rect[2], rect[3], anchorType ) )
        {
            SpriteRenderer.imageId[poolIndex] = (short)imageId;
            posX[poolIndex] = (short)x;
            posY[poolIndex] = (short)y;
            srcX[poolIndex] = (short)rect[0];
            srcY[poolIndex] = (short)rect[1];
            srcW[poolIndex] = (short)rect[2];
            srcH[poolIndex] = (short)rect[3];
            anchorMode[poolIndex] = anchorType;
            SpriteRenderer.flipMode[poolIndex] = flipMode;
            SpriteRenderer.layer[poolIndex] = (short)layer;
            shapeType[poolIndex] = 5;
            recordPoolIndex();
        }
    }

    /**
     * Same as queueImageBytes, but the short rect values are stored as they are.
     */
    public static void queueImageShorts( int imageId, int x, int y, short rect[], int anchorType, byte flipMode, int visible )
    {
        if ( isInView( x, y, rect[2], rect[3], anchorType ) )
        {
            SpriteRenderer.imageId[poolIndex] = (short)imageId;
            posX[poolIndex] = (short)x;
            posY[poolIndex] = (short)y;
            srcX[poolIndex] = rect[0];
            srcY[poolIndex] = rect[1];
            srcW[poolIndex] = rect[2];
            srcH[poolIndex] = rect[3];
            anchorMode[poolIndex] = anchorType;
            SpriteRenderer.flipMode[poolIndex] = flipMode;
            layer[poolIndex] = (short)visible;
            shapeType[poolIndex] = 5;
            recordPoolIndex();
        }
    }

    /**
     * Draws one source rectangle at a screen position. Before drawing, it trims the rectangle to
     * the image bounds and returns without drawing if it is empty or starts at a negative
     * coordinate.
     */
    public static void drawSprite( Graphics g, int imageId, int destX, int destY, int srcX, int srcY, int srcW, int srcH, int anchor, int type )
    {
        int flip = 0;
        // Ids below 250 come from the cache, ids from 250 to 999 from pagedImages, and ids of 1000
        // or more from GameCanvas.backBuffer.
        Image image = imageId >= PAGE_SIZE ? imageId < 1000 ? getPagedImage( imageId, 0 ) : GameCanvas.backBuffer : getImage( imageId );
        // Type 1 gives TRANS_MIRROR, 2 TRANS_MIRROR_ROT180, 3 TRANS_ROT180 and 4 TRANS_ROT90; any
        // other type keeps 0, TRANS_NONE.
        switch ( type )
        {
            default:
                break;

            case 1: // '\001'
                flip = Sprite.TRANS_MIRROR;
                break;

            case 2: // '\002'
                flip = Sprite.TRANS_MIRROR_ROT180;
                break;

            case 3: // '\003'
                flip = Sprite.TRANS_ROT180;
                break;

            case 4: // '\004'
                flip = Sprite.TRANS_ROT90;
                break;
        }

        // Trims the width to the image edge. For example, an image 100 wide with srcX 90 and srcW
        // 20 gives srcW 10.
        if ( srcX + srcW >= image.getWidth() )
            srcW = image.getWidth() - srcX;
        if ( srcY + srcH >= image.getHeight() )
            srcH = image.getHeight() - srcY;
        // drawRegion throws IllegalArgumentException for a region outside the image, so such
        // regions are skipped here instead.
        if ( srcW <= 0 || srcH <= 0 || srcX < 0 || srcY < 0 )
            return;
        g.drawRegion( image, srcX, srcY, srcW, srcH, flip, destX, destY, anchor );
    }

    /**
     * 判断矩形是否在当前屏幕可见区域内
     */
    public static final boolean isInView( int x, int y, int width, int height, int anchor )
    {
        // Anchors other than 20 and 36, including every case listed below, count as visible and
        // are never culled.
        boolean inView = false;
        switch ( anchor )
        {
            case ANCHOR_BOTTOM_LEFT:
                // The view is 320x240 in map coordinates offset by TileMap.scroll. With a bottom
                // anchor, y is the bottom edge, so a shape stays visible up to 240 + height below
                // the top.
                inView = x - TileMap.scrollX > -width && x - TileMap.scrollX < 320 && y - TileMap.scrollY > 0 && y - TileMap.scrollY < 240 + height;
                break;

            // x and y are the top-left corner. For example, with scrollX 100, a shape at x 90 with
            // width 20 gives -10 > -20, so it is visible.
            case ANCHOR_TOP_LEFT:
                inView = x - TileMap.scrollX > -width && x - TileMap.scrollX < 320 && y - TileMap.scrollY > -height && y - TileMap.scrollY < 240;
                break;

            case 17: // '\021'
            case 18: // '\022'
            case 19: // '\023'
            case 21: // '\025'
            case 22: // '\026'
            case 23: // '\027'
            default:
                inView = true;
                break;
        }
        return inView;
    }

    /**
     * Both y values are bottom edges and are turned into top edges first. The edge tests are
     * inclusive, so touching boxes count: a box at x 0 with width 10 and a box at x 10 give 0 <=
     * 20 and 10 <= 10, so they overlap.
     */
    public static boolean overlaps( int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2 )
    {
        y1 -= h1;
        y2 -= h2;
        return x1 <= x2 + w2 && x2 <= x1 + w1 && y1 <= y2 + h2 && y2 <= y1 + h1;
    }

    public static boolean collides(Entity e0, Entity e2)
    {
        return overlaps(e0.x, e0.y, e0.boxW, e0.boxH, e2.x, e2.y, e2.boxW, e2.boxH);
    }

    /**
     * Widens the entity box by both offsets, and facing picks which offset goes to the left. For x
     * 50, boxW 20, offsetLeft 5 and offsetRight 10, facing false gives 45 to 80 and facing true
     * gives 40 to 75. The given rectangle is also bottom-anchored.
     */
    public static boolean collidesWithRect(Entity e0, int x, int y, int width, int height)
    {
        return overlaps(e0.x + (e0.facing ? -e0.offsetRight : -e0.offsetLeft), e0.y, e0.boxW + e0.offsetRight + e0.offsetLeft, e0.boxH, x, y, width, height);
    }

    /**
     * The color set here stays on g for any later draws that do not set their own.
     */
    public static void drawText(Graphics g, String str, int x, int y, int anchor, int color)
    {
        g.setColor(color);
        g.drawString(str, x, y, anchor);
    }


    /**************************************************************************
     **    DRAW CALL QUEUE RELATED
     *************************************************************************/
    private static void recordPoolIndex()
    {
        //keep the record of draw call queue
        //insert current pool index into history ring
        historyRing[historyHead++] = poolIndex;
        //wrap around
        if ( ++poolIndex == POOL_SIZE )
            poolIndex = 0;
    }


    /**
     * The scroll is subtracted at draw time, not at queue time, so a scroll change between
     * queueing and drawing moves every entry with it.
     */
    public static void drawQueued( Graphics g, int i )
    {
        int x = posX[i] - TileMap.scrollX;
        int y = posY[i] - TileMap.scrollY;
        switch ( shapeType[i] )
        {
            ///draw round rect
            case 0:
                int y1 = y;
                // Any anchor other than TOP | LEFT is treated as a bottom edge, so the height is
                // subtracted to get the top.
                if ( anchorMode[i] != ( Graphics.TOP | Graphics.LEFT ) )
                    y1 -= drawH[i];
                g.setColor( color[i] );
                if ( filled[i] )
                    g.fillRoundRect( x, y1, drawW[i], drawH[i], arcWidth[i], arcHeight[i] );
                else
                    g.drawRoundRect( x, y1, drawW[i], drawH[i], arcWidth[i], arcHeight[i] );
                break;


            ///draw rect
            case 1:
                // Resets the clip to the full 320x240 screen, and that clip stays on g for every
                // later draw.
                g.setClip( 0, 0, 320, 240 );
                int y2 = y;
                if ( anchorMode[i] != ( Graphics.TOP | Graphics.LEFT ) )
                    y2 -= drawH[i];
                g.setColor( color[i] );
                if ( filled[i] )
                    g.fillRect( x, y2, drawW[i], drawH[i] );
                else
                    g.drawRect( x, y2, drawW[i], drawH[i] );
                break;

            case 4: //draw text
                drawText(g, text[i], x, y, anchorMode[i], color[i]);
                text[i] = null;
                break;

            ///draw arc
            case 2:
                int y3 = y;
                // ANCHOR_TOP_LEFT has the same value as TOP | LEFT, so this test matches the other
                // shape branches.
                if ( anchorMode[i] != ANCHOR_TOP_LEFT )
                    y3 -= drawH[i];
                g.setColor( color[i] );
                if ( filled[i] )
                    g.fillArc( x, y3, drawW[i], drawH[i], arcWidth[i], arcHeight[i] );
                else
                    g.drawArc( x, y3, drawW[i], drawH[i], arcWidth[i], arcHeight[i] );
                break;

            ///draw image region
            case 5:
                // x and y are already screen coordinates, and the stored anchor goes to drawRegion
                // unchanged.
                drawSprite( g, imageId[i], x, y, srcX[i], srcY[i], srcW[i], srcH[i], anchorMode[i], flipMode[i] );
                break;
        }
    }

    /**
     * Example: val 10 (binary 1010) gives true for b 1 and false for b 2. The shift keeps the
     * sign, so a negative val gives true for any b of 15 or more.
     */
    public static boolean testBit( short val, byte b )
    {
        return ( val >> b & 1 ) == 1;
    }

    /**
     * Reads a byte as 0 to 255; for example, -56 becomes 200.
     */
    public static int toUnsigned( byte b )
    {
        int i = b;
        if ( b < 0 )
            i += 256;
        return i;
    }

}
