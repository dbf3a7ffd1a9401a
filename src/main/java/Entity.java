/**
 * entity基类：描述游戏中的基本实体。
 */
public abstract class Entity
{

    /**
     * Byte codes whose names carry their own numeric value; the shown code gives none of them a
     * meaning, and values such as 4, 11 and 14 are not in the set.
     */
    public static final byte ENTITY_CODE_5 = 5;
    public static final byte ENTITY_CODE_6 = 6;
    public static final byte ENTITY_CODE_7 = 7;
    public static final byte ENTITY_CODE_8 = 8;
    public static final byte ENTITY_CODE_9 = 9;
    public static final byte ENTITY_CODE_10 = 10;
    public static final byte ENTITY_CODE_12 = 12;
    public static final byte ENTITY_CODE_13 = 13;
    public static final byte ENTITY_CODE_15 = 15;
    public static final byte ENTITY_CODE_17 = 17;
    public static final byte ENTITY_CODE_18 = 18;
    public static final byte ENTITY_CODE_25 = 25;
    public static final byte ENTITY_CODE_34 = 34;
    public static final byte ENTITY_CODE_35 = 35;
    public static final byte ENTITY_CODE_0 = 0;
    public static final byte ENTITY_CODE_1 = 1;
    public static final byte ENTITY_CODE_2 = 2;
    public static final byte ENTITY_CODE_3 = 3;
    /**
     * Holds the same value as ENTITY_CODE_5, so a value of 5 matches both constants.
     */
    public static final byte ENTITY_ALT_5 = 5;

    public int flags;
    public byte kind;
    public int x, y;//相对Map的坐标
    /**
     * Collision box size read by SpriteRenderer.collides; overlaps subtracts boxH from y, so y is
     * the bottom edge and the box spans y - boxH to y, and x to x + boxW.
     */
    public int boxW, boxH;
    public int attr1, attr2;
    /**
     * extra collision width on the left side (mirrored when facing left)
     */
    public int offsetLeft;
    /**
     * extra collision width on the right side (mirrored when facing left)
     */
    public int offsetRight;
    public int attr3, attr4, attr5, attr6, attr7, attr8, attr9, attr10, attr11, attr12, attr13;
    public int attr14;

    //方向:朝左
    public boolean facing;
    public byte attr15;
    public int attr16;
    public int attr17;
    public byte attr18;
    public short attr19;

    public byte attr20;
    public short attr21;
    public byte attr22;
    /**
     * Read through Entity references by Camera.updatePlatform and moveHorizontally.
     */
    public int health, state, speed;
    public int patrolLeft, patrolRange;
    /**
     * Empty in this base class, as are onUpdate and reset, so calling any of them on an Entity
     * that does not override it has no effect.
     */
    public void setType( byte n )
    {
    }

    public void onUpdate()
    {
    }

    public void reset()
    {
    }
}
