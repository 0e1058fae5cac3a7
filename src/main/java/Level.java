import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Image;

/**
 * The level that is loaded, from /level&lt;n&gt;.bin: the room's width and height in tiles (shorts),
 * its tiles row by row (bytes), the count of entity records (a byte) and the 19-byte records, the
 * count of pickups (a byte) and each pickup's kind (a byte), x and y (shorts) in pixels.
 */
public final class Level
{
    public static int cameraX;
    public static int cameraY;
    public static int levelLeft;
    public static int levelRight;
    public static byte[] tiles;
    public static Entity[] entities;
    public static int[] types;
    public static Animation[] animations = new Animation[18];
    public static Sprite[] sprites;
    private static Image[] spriteImages = new Image[4];

    /**
     * Loads level Game.levelNumber. A new game first places slot 0 from the level's own record.
     */
    public static void load(boolean newGame)
    {
        try
        {
            DataInputStream in = new DataInputStream(Level.class.getResourceAsStream("/level" + Game.levelNumber + ".bin"));
            Game.roomSize[0] = in.readShort();
            Game.roomSize[1] = in.readShort();
            tiles = new byte[Game.roomSize[0] * Game.roomSize[1]];
            in.readFully(tiles);
            byte[] records = new byte[in.readUnsignedByte() * 19];
            in.readFully(records);
            types = new int[records.length / 19];
            for(int i = 0; i < types.length; i++)
            {
                types[i] = records[i * 19];
                loadAnimation(types[i]);
            }
            loadAnimation(Game.difficulty == 2 ? 17 : 0);
            if(newGame)
            {
                Game.exitData[0] = records[2] & 1;
                Game.exitData[1] = Game.readShort(records, 7);
                Game.exitData[2] = Game.readShort(records, 9);
            }
            entities = new Entity[types.length];
            for(int i = 0; i < entities.length; i++)
            {
                entities[i] = new Entity();
                entities[i].reset();
                entities[i].load(records, i * 19);
            }
            sprites = new Sprite[in.readUnsignedByte()];
            for(int i = 0; i < sprites.length; i++)
            {
                int kind = in.readUnsignedByte();
                if(spriteImages[kind] == null)
                    spriteImages[kind] = Image.createImage("/sprite" + kind + ".png");
                sprites[i] = new Sprite(kind, in.readShort(), in.readShort(), spriteImages[kind]);
            }
            in.close();
        }
        catch(IOException e)
        {
            throw new RuntimeException(e.toString());
        }
        levelLeft = 0;
        levelRight = Game.roomSize[0] * Game.tileWidth - Game.viewWidth;
        follow();
    }

    private static void loadAnimation(int type) throws IOException
    {
        if(animations[type] == null)
            animations[type] = new Animation(type);
    }

    /**
     * Keeps the player in view and the view inside the room.
     */
    public static void follow()
    {
        Entity player = entities[Game.playerIndex];
        cameraX = Math.min(Math.max((player.posX >> 8) - Game.viewWidth / 3, levelLeft), levelRight);
        cameraY = Math.min(Math.max((player.posY >> 8) - Game.viewHeight / 2, 0), Game.roomSize[1] * Game.tileHeight - Game.viewHeight);
    }

    /**
     * True when no slot holds the type any more, so its image can go.
     */
    public static boolean isCleanupType(int type)
    {
        for(int i = 0; i < types.length; i++)
            if(types[i] == type)
                return false;
        return true;
    }
}
