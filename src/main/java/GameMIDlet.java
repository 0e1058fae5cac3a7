import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: shows the Game canvas, starts a new game at level 1 and the loop thread.
 */
public final class GameMIDlet extends MIDlet
{
    private Game game;

    protected void startApp()
    {
        Game.paused = false;
        if(game != null)
            return;
        game = new Game();
        Game.newGame();
        Display.getDisplay(this).setCurrent(game);
        Game.running = true;
        new Thread(game).start();
    }

    protected void pauseApp()
    {
        Game.paused = true;
    }

    protected void destroyApp(boolean unconditional)
    {
        Game.running = false;
    }
}
