/*
 * Checks level 1 as read from its resource, along with the tile collision entities meet on it:
 * room size and tiles, entity and pickup counts, a painted screen, a fall, a slope, a one-way
 * floor, a wall and a walker's stopping points.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class LevelTest extends EmulatorTest
{
    @Test
    public void startShowsLevelOneFromItsResource()
    {
        Game game = game();
        assertEquals(1, Game.levelNumber);
        assertEquals(80, Game.roomSize[0]);
        assertEquals(10, Game.roomSize[1]);
        assertEquals(0, Game.tileAt(20, 9));
        assertEquals(4, Game.tileAt(18, 7));
        // tileAt reports 3, a solid cell, at -1 and at 80, one cell past each end of the
        // 80-tile-wide room.
        assertEquals(3, Game.tileAt(-1, 0));
        assertEquals(3, Game.tileAt(80, 9));
        assertEquals(8, Level.entities.length);
        assertEquals(5, Level.types[3]);
        assertEquals(608, Level.entities[3].posX >> 8);
        assertEquals(7, Level.sprites.length);
        assertEquals(460, Level.sprites[2].posX);
        // levelRight is 80 tiles * 16 pixels minus the 128-pixel view, where the camera stops.
        assertEquals(1280 - 128, Level.levelRight);

        // Painting into an offscreen image lets the test read pixels back: the sky colour, the
        // tile colour near the ground and two colours from drawn images.
        Image screen = Image.createImage(128, 160);
        game.paint(screen.getGraphics());
        int[] rgb = new int[1];
        int[][] pixels = {{120, 5, 0x80c0ff}, {5, 150, 0x806040}, {24, 90, 0x2850dc}, {95, 125, 0xfac800}};
        for(int i = 0; i < pixels.length; i++)
        {
            screen.getRGB(rgb, 0, 1, pixels[i][0], pixels[i][1], 1, 1);
            assertEquals(pixels[i][2], rgb[0] & 0xffffff);
        }
    }

    @Test
    public void playerFallsOntoGroundThenRunsUpAndDownTheSlope()
    {
        Entity player = Level.entities[0];
        Game.update();
        // The player starts in the air in state 2 and lands in state 0 at feet y 143, with hitDown
        // reporting solid tile 3.
        assertEquals(2, player.state);
        updates(30);
        assertEquals(0, player.state);
        assertEquals(143, player.posY >> 8);
        assertEquals(3, player.hitDown);

        // Running on over the slope, the feet rise to 127, one 16-pixel tile above the ground, and
        // change height in more than 8 updates, so the climb is made in steps; the player then
        // ends back at 143.
        int highest = 143;
        int heights = 0;
        for(int i = 0; i < 70; i++)
        {
            int feet = player.posY >> 8;
            Game.update();
            if(player.posY >> 8 != feet)
                heights++;
            highest = Math.min(highest, player.posY >> 8);
        }
        assertEquals(127, highest);
        assertTrue(heights > 8);
        assertEquals(143, player.posY >> 8);
        assertEquals(0, player.state);
    }

    @Test
    public void oneWayFloorIsPassedFromBelowAndLandedOnFromAbove()
    {
        Entity player = Level.entities[0];
        // Starting in jump state 1 below the one-way floor at x 296, the player rises through it
        // and lands on its top at 111 with hitDown 4, the tile painted as a 4-pixel strip.
        place(player, 296, 143, 1);
        for(int i = 0; i < 60 && player.state != 0; i++)
            Game.update();
        assertEquals(111, player.posY >> 8);
        assertEquals(4, player.hitDown);
    }

    @Test
    public void solidTileStopsTheRunner()
    {
        Entity player = Level.entities[0];
        place(player, 480, 143, 0);
        updates(30);
        // 506 plus the 6-pixel half width is 512, the left edge of tile column 32, where the solid
        // tile stops the runner with hitRight 3.
        assertEquals(506, player.posX >> 8);
        assertEquals(3, player.hitRight);
    }

    @Test
    public void walkerStopsAtAWallALedgeAndItsPatrolLimit()
    {
        Entity player = Level.entities[0];
        Entity walker = Level.entities[3];
        player.flags[3] = false;
        place(player, 560, 143, 0);
        updates(100);
        assertEquals(535, walker.posX >> 8);

        place(player, 380, 143, 0);
        place(walker, 370, 143, 0);
        // leftLimit is in 8.8 fixed point like posX; at 0 it is out of the way, and the walker is
        // expected to stop at 343.
        walker.leftLimit = 0;
        updates(40);
        assertEquals(343, walker.posX >> 8);

        place(player, 690, 143, 0);
        walker.setFacing(false);
        place(walker, 690, 143, 0);
        // In the third run, leftLimit is set to pixel 480 and the walker faces right from 690; it
        // is expected to stop at 705.
        walker.leftLimit = 480 << 8;
        updates(40);
        assertEquals(705, walker.posX >> 8);
    }
}
