/*
 * Drives the player with key events on the Game canvas and checks jumps from the ground and in the
 * air, the ammo each special move spends, sideways moves near the room's ends, and which keys act
 * while paused or transitioning. Before each test the player stands on level 1 ground at feet y
 * 143 and one update runs.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class InputTest extends EmulatorTest
{
    private Game game;
    private Entity player;

    @Before
    public void standOnGround()
    {
        game = game();
        player = Level.entities[0];
        place(player, 598, 143, 0);
        Game.update();
    }

    /**
     * keyReleased clears only held; pressed keeps the bit until the end of the next Game.update,
     * so that update still sees the press.
     */
    private void press(int keyCode)
    {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
    }

    @Test
    public void jumpKeysJumpFromGroundAndAgainInTheAir()
    {
        // Key 2 from the ground enters jump state 1.
        press(Canvas.KEY_NUM2);
        Game.update();
        assertEquals(1, player.state);
        for(int i = 0; i < 60 && player.state != 0; i++)
            Game.update();
        assertEquals(143, player.posY >> 8);

        // FIRE jumps from the ground, then key 5 jumps again in the air, spending ammo[0] from 3
        // to 2 and setting velY to -1536, six pixels an update upward.
        press(game.getKeyCode(Canvas.FIRE));
        updates(3);
        press(Canvas.KEY_NUM5);
        Game.update();
        assertEquals(2, Game.ammo[0]);
        assertEquals(-1536, player.velY);

        // With ammo[0] at 0, an UP press in the air starts no new jump: velY only grows by 128
        // over the update.
        Game.ammo[0] = 0;
        updates(2);
        int velY = player.velY;
        press(game.getKeyCode(Canvas.UP));
        Game.update();
        assertEquals(velY + 128, player.velY);
    }

    @Test
    public void downSpendsASpecialJumpAndOneWithFireHeldAnItem()
    {
        // DOWN held over one update gives state 3, spends ammo[1] from 3 to 2 and sets velY to
        // -2304, nine pixels an update upward.
        game.keyPressed(game.getKeyCode(Canvas.DOWN));
        Game.update();
        game.keyReleased(game.getKeyCode(Canvas.DOWN));
        assertEquals(3, player.state);
        assertEquals(2, Game.ammo[1]);
        assertEquals(-2304, player.velY);

        // With 5 held, key 1 spends ammo[2]; a second key 1 press after 5 is released leaves it at
        // 2.
        game.keyPressed(Canvas.KEY_NUM5);
        Game.update();
        press(Canvas.KEY_NUM1);
        Game.update();
        game.keyReleased(Canvas.KEY_NUM5);
        assertEquals(2, Game.ammo[2]);
        press(Canvas.KEY_NUM1);
        Game.update();
        assertEquals(2, Game.ammo[2]);
    }

    @Test
    public void leftAndRightMoveFourPixelsInsideTheView()
    {
        // The @Before update has already run the player to 600; one update with RIGHT held adds
        // the 2-pixel base run and 4 more, giving 606.
        game.keyPressed(game.getKeyCode(Canvas.RIGHT));
        Game.update();
        assertEquals(606, player.posX >> 8);
        // Close to the right end of the 1280-pixel room, only the base run is left: 1262 + 2 =
        // 1264.
        place(player, 1262, 143, 0);
        Game.update();
        assertEquals(1264, player.posX >> 8);
        game.keyReleased(game.getKeyCode(Canvas.RIGHT));

        // Key 4 steps 4 against the base run, 600 + 2 - 4 = 598; close to the left end only the
        // base run applies, 18 + 2 = 20.
        game.keyPressed(Canvas.KEY_NUM4);
        place(player, 600, 143, 0);
        Game.update();
        assertEquals(598, player.posX >> 8);
        place(player, 18, 143, 0);
        Game.update();
        assertEquals(20, player.posX >> 8);
        game.keyReleased(Canvas.KEY_NUM4);
    }

    @Test
    public void noKeyActsWhilePausedNorButTheJumpWhileTransitioning()
    {
        // player.update is called directly, which bypasses the run loop's paused check; the
        // expected 602, the base run alone, shows keys 6 and 2 being ignored while paused.
        GameMIDlet midlet = (GameMIDlet)MIDletBridge.getCurrentMIDlet();
        midlet.pauseApp();
        assertTrue(Game.paused);
        game.keyPressed(Canvas.KEY_NUM6);
        press(Canvas.KEY_NUM2);
        player.update();
        assertEquals(602, player.posX >> 8);
        assertEquals(0, player.state);
        midlet.startApp();
        assertFalse(Game.paused);

        // pressed still holds key 2, since only Game.update clears it; while transitioning the
        // held key 6 still adds nothing (604 is the base run again) but the jump is taken.
        Game.transitioning = true;
        player.update();
        Game.transitioning = false;
        game.keyReleased(Canvas.KEY_NUM6);
        assertEquals(604, player.posX >> 8);
        assertEquals(1, player.state);
    }
}
