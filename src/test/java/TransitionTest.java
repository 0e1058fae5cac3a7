/*
 * Checks the door from level 1 to level 2, the fade drawn over it, and the level's trigger
 * entities: followers linked to the player, and a trigger that sets and clears bonus mode. Fade
 * results are recorded as letter strings, sampling one corner pixel on a white screen after each
 * FadeEffect.updateFade call.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class TransitionTest extends EmulatorTest
{
    private Image screen = Image.createImage(128, 160);
    private int[] pixel = new int[1];

    /**
     * One letter a call: B where the fade drew black, W where it drew nothing on white, and ! after
     * a call that returned true. MicroEmulator's drawRGB keeps no alpha, so every partly clear
     * black is drawn as B.
     */
    private String fade(boolean fadeOutAfter, int stageOffset, int calls)
    {
        String seen = "";
        for(int i = 0; i < calls; i++)
        {
            Graphics g = screen.getGraphics();
            g.setColor(0xffffff);
            g.fillRect(0, 0, 128, 160);
            boolean ended = FadeEffect.updateFade(g, fadeOutAfter, stageOffset);
            // 127, 159 is the last pixel of the 128 x 160 screen.
            screen.getRGB(pixel, 0, 1, 127, 159, 1, 1);
            seen += (pixel[0] & 0xffffff) == 0 ? "B" : "W";
            if(ended)
                seen += "!";
        }
        return seen;
    }

    private void runTo(int x)
    {
        // Whole updates run until the player's pixel x passes x; the base run carries it there.
        while(Level.entities[0].posX >> 8 <= x)
            Game.update();
    }

    @Test
    public void doorLeadsToLevelTwoThroughTheFade()
    {
        Entity player = Level.entities[0];
        Entity door = Level.entities[7];
        // In fall state 2 the door does nothing; in jump state 1 with args[1] at 1 it sets
        // transitioning, puts the player in state 0 and fills exitData with facing 1 and x 24, y
        // 100, where slot 0 appears on level 2.
        place(player, 1184, 120, 2);
        door.update();
        assertFalse(Game.transitioning);

        place(player, 1184, 120, 1);
        door.args[1] = 1;
        door.update();
        assertTrue(Game.transitioning);
        assertEquals(0, player.state);
        assertArrayEquals(new int[] {1, 24, 100}, Game.exitData);

        // One Game.update loads level 2 at once and replaces Level.entities, so the player must be
        // looked up again.
        Game.update();
        player = Level.entities[0];
        assertEquals(2, Game.levelNumber);
        assertEquals(24, player.posX >> 8);
        assertEquals(100, player.posY >> 8);
        assertTrue(player.flags[0]);
        Game game = game();
        // ticks is zeroed so the fade starts from a known count; 21 paints keep transitioning set
        // and the 22nd ends it, like the 22 calls recorded below.
        FrameTimer.ticks = 0;
        for(int i = 0; i < 21; i++)
            game.paint(screen.getGraphics());
        assertTrue(Game.transitioning);
        game.paint(screen.getGraphics());
        assertFalse(Game.transitioning);
    }

    @Test
    public void fadeDrawsItsStepsAndEndsWhereItsCommentsSay()
    {
        // Fading in, the corner is black for 15 calls and clear from the 16th; without fade-out,
        // true comes on the 22nd call, and with fade-out, 16 calls darken again and the 39th
        // returns true.
        String fadeIn = "BBBBBBBBBBBBBBBW";
        FrameTimer.ticks = 0;
        assertEquals(fadeIn + "WWWWWW!", fade(false, 0, 22));
        FrameTimer.ticks = 0;
        assertEquals(fadeIn + "WWWWWW" + "WBBBBBBBBBBBBBBB" + "B!", fade(true, 0, 39));
        // With stage offset 4 and ticks not reset, twenty calls return no true yet leave done set.
        assertEquals(fadeIn + "WWWW", fade(false, 4, 20));
        assertTrue(FadeEffect.done);
        // The fade state is static and is also used by Game.paint, so it is reset for later tests.
        FadeEffect.stage = 0;
        FadeEffect.done = false;
    }

    @Test
    public void followersAndTriggersActOnce()
    {
        Entity player = Level.entities[0];
        Entity follower = Level.entities[2];
        place(player, 740, 143, 0);
        Game.update();
        // Slots 1 and 2 take the player's x within the same update.
        assertEquals(player.posX, Level.entities[1].posX);
        assertEquals(player.posX, follower.posX);
        runTo(770);
        // Passing 770 links the follower to slot 4 through args[1]; once that is cleared, passing
        // 800 does not set it again. With the link restored, the follower is found at 768.
        assertEquals(4, follower.args[1]);
        follower.args[1] = 0;
        runTo(800);
        assertEquals(0, follower.args[1]);
        follower.args[1] = 4;
        runTo(810);
        assertEquals(768, follower.posX >> 8);

        runTo(866);
        // The trigger at 866 sets bonus mode 1 and drops its args[0] to 0; a mode of 5 set
        // afterwards survives an update, and past 994 the mode returns to 0.
        assertEquals(1, Game.bonusMode);
        assertEquals(0, Level.entities[6].args[0]);
        Game.bonusMode = 5;
        Game.update();
        assertEquals(5, Game.bonusMode);
        runTo(994);
        assertEquals(0, Game.bonusMode);
        assertEquals(60, Game.score);
    }

    @Test
    public void levelTwoFollowerRunsAtTheBaseSpeedAtThePlayersHeight()
    {
        // On level 2 the follower is expected to move exactly baseSpeed << 8, 2 pixels, in one
        // update and to share the player's y.
        Game.levelNumber = 2;
        Level.load(false);
        Entity follower = Level.entities[2];
        updates(20);
        int x = follower.posX;
        Game.update();
        assertEquals(Game.baseSpeed << 8, follower.posX - x);
        assertEquals(Level.entities[0].posY, follower.posY);
    }
}
