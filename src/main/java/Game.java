import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas and its loop, with the static game state that Entity and Sprite read.
 */
public final class Game extends Canvas implements FontHolder, Runnable
{
    public static final int viewWidth = 128;
    public static final int viewHeight = 160;
    /**
     * The player's half width and height in pixels, the box of Sprite.checkCollision.
     */
    public static final int playerWidth = 6;
    public static final int playerHeight = 16;
    public static final int tileWidth = 16;
    public static final int tileHeight = 16;
    /**
     * The room's width and height in tiles.
     */
    public static int[] roomSize = new int[2];
    public static int held;
    public static int pressed;
    public static boolean paused;
    public static boolean transitioning;
    public static boolean running;
    public static int phase = 7;
    public static int frameCounter;
    public static int levelNumber;
    public static int difficulty = 0;
    public static Random random = new Random();
    public static int lives;
    public static int[] ammo = new int[3];
    /**
     * The player runs by itself at this many pixels per update.
     */
    public static int baseSpeed = 2;
    public static int playerIndex = 0;
    public static int solidLimit = 0;
    /**
     * Facing, x and y in pixels of slot 0 at the next load.
     */
    public static int[] exitData = new int[3];
    public static int score;
    public static int bonusMode;
    public static Image effectsImage;
    static Graphics graphics;
    /**
     * The level behind a door is loaded and fading in.
     */
    private static boolean fading;

    public Game()
    {
        setFullScreenMode(true);
        try
        {
            effectsImage = Image.createImage("/digits.png");
        }
        catch(IOException e)
        {
            throw new RuntimeException(e.toString());
        }
    }

    public static void newGame()
    {
        levelNumber = 1;
        score = 0;
        bonusMode = 0;
        lives = 3;
        ammo[0] = ammo[1] = ammo[2] = 3;
        held = 0;
        pressed = 0;
        transitioning = false;
        fading = false;
        Level.load(true);
    }

    /**
     * Every cell outside the room is solid.
     */
    public static int tileAt(int x, int y)
    {
        if(x < 0 || y < 0 || x >= roomSize[0] || y >= roomSize[1])
            return 3;
        return Level.tiles[y * roomSize[0] + x];
    }

    public static int readShort(byte[] data, int i)
    {
        return (short)(data[i] << 8 | data[i + 1] & 0xff);
    }

    /**
     * A fire key, 5 or FIRE, is held.
     */
    public static boolean isFirePressedAlt()
    {
        return (held & 16416) != 0;
    }

    public static void activate(int mode)
    {
        bonusMode = mode;
    }

    /**
     * Entity n follows entity slot from now on (interact state 9 follows args[1]).
     */
    public static void setLink(int n, int slot)
    {
        Level.entities[n].args[1] = slot;
    }

    protected void keyPressed(int keyCode)
    {
        int bit = keyBit(keyCode);
        held |= bit;
        pressed |= bit;
    }

    protected void keyReleased(int keyCode)
    {
        held &= ~keyBit(keyCode);
    }

    /**
     * Digit key d is bit d; the game actions UP, DOWN, LEFT, RIGHT and FIRE are bits 10 to 14.
     */
    private int keyBit(int keyCode)
    {
        if(keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
            return 1 << keyCode - KEY_NUM0;
        int action = getGameAction(keyCode);
        int[] actions = {UP, DOWN, LEFT, RIGHT, FIRE};
        for(int i = 0; i < actions.length; i++)
            if(action == actions[i])
                return 1 << 10 + i;
        return 0;
    }

    public void run()
    {
        while(running)
        {
            long start = System.currentTimeMillis();
            if(!paused)
                update();
            repaint();
            serviceRepaints();
            long wait = 50 - (System.currentTimeMillis() - start);
            try
            {
                Thread.sleep(wait > 0 ? wait : 1);
            }
            catch(InterruptedException e)
            {
                return;
            }
        }
    }

    public static void update()
    {
        for(int i = 0; i < Level.entities.length; i++)
            Level.entities[i].update();
        if(transitioning && !fading)
        {
            // A door set transitioning: the next level loads at once, then fades in.
            fading = true;
            levelNumber++;
            Level.load(false);
            FadeEffect.stage = 0;
        }
        Entity player = Level.entities[playerIndex];
        for(int i = 0; i < Level.sprites.length; i++)
        {
            int before = score;
            Level.sprites[i].checkCollision(player.posX >> 8, player.posY >> 8);
            if(score != before)
                popup(player, score - before);
        }
        frameCounter++;
        Level.follow();
        pressed = 0;
    }

    /**
     * Shows the points rising above the player from a free slot of its effects, 0 to 7.
     */
    private static void popup(Entity player, int points)
    {
        for(int i = 0; i < 8; i++)
        {
            if(player.effects[i * 4] == 0)
            {
                player.effects[i * 4] = points;
                player.effects[i * 4 + 1] = (player.posX >> 8) - playerWidth;
                player.effects[i * 4 + 2] = (player.posY >> 8) - playerHeight;
                player.effects[i * 4 + 3] = 0;
                player.showEffects = true;
                return;
            }
        }
    }

    protected void paint(Graphics g)
    {
        graphics = g;
        g.setColor(0x80c0ff);
        g.fillRect(0, 0, viewWidth, viewHeight);
        g.setColor(0x806040);
        for(int y = Level.cameraY / tileHeight; y <= (Level.cameraY + viewHeight) / tileHeight; y++)
        {
            for(int x = Level.cameraX / tileWidth; x <= (Level.cameraX + viewWidth) / tileWidth; x++)
            {
                int left = x * tileWidth - Level.cameraX;
                int top = y * tileHeight - Level.cameraY;
                switch(tileAt(x, y))
                {
                case 3:
                    g.fillRect(left, top, tileWidth, tileHeight);
                    break;

                case 4:
                    g.fillRect(left, top, tileWidth, 4);
                    break;

                case 5:
                    g.fillTriangle(left, top + tileHeight, left + tileWidth, top, left + tileWidth, top + tileHeight);
                    break;

                case 6:
                    g.fillTriangle(left, top, left, top + tileHeight, left + tileWidth, top + tileHeight);
                    break;
                }
            }
        }

        for(int i = 0; i < Level.entities.length; i++)
            Level.entities[i].render(Level.cameraX, Level.cameraY);
        for(int i = 0; i < Level.sprites.length; i++)
            Level.sprites[i].draw(Level.entities[playerIndex].posY >> 8);
        g.setColor(0);
        g.setFont(font);
        g.drawString("SCORE " + score, 2, fontHeight, Graphics.LEFT | Graphics.BOTTOM);
        if(transitioning && FadeEffect.updateFade(g, false, 0))
        {
            transitioning = false;
            fading = false;
        }
    }

    public static void drawRegion(Image img, int x, int y, int w, int h, int srcX, int srcY)
    {
        graphics.drawRegion(img, srcX, srcY, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws value's decimal digits from a strip of the ten digits, each w x h, gap pixels apart.
     */
    public static void drawEffect(Image img, int value, int x, int y, int w, int h, int gap)
    {
        String digits = Integer.toString(value);
        for(int i = 0; i < digits.length(); i++)
            drawRegion(img, x + i * (w + gap), y, w, h, (digits.charAt(i) - '0') * w, 0);
    }
}
