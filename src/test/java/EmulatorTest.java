import javax.microedition.lcdui.Display;
import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once in MicroEmulator's headless host, as a user's start does, then stops its
 * loop so that each test drives Game.update itself from a new game.
 */
public abstract class EmulatorTest
{
    @BeforeClass
    public static void startEmulator() throws Exception
    {
        if(Level.entities != null)
            return;
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "128", "160", "GameMIDlet"});
        Game.running = false;
        Thread.sleep(300);
    }

    @Before
    public void newGame()
    {
        Game.difficulty = 0;
        Game.newGame();
    }

    static Game game()
    {
        return (Game)Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static void updates(int n)
    {
        for(int i = 0; i < n; i++)
            Game.update();
    }

    static void place(Entity e, int x, int y, int state)
    {
        e.posX = x << 8;
        e.posY = y << 8;
        e.setState(state, 1);
        // handleInput leaves the player running at the base speed after each update.
        if(e == Level.entities[Game.playerIndex])
        {
            e.velX = Game.baseSpeed << 8;
            Level.follow();
        }
    }
}
