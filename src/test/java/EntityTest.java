/*
 * Checks Entity on the level 1 slots that each test's new game loads: how save writes the flag
 * byte, how difficulty 2 swaps the player's type, how walker stats scale by level, when changeType
 * frees a shared animation image, and how setFacing mirrors a walker.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class EntityTest extends EmulatorTest
{
    @Test
    public void saveWritesBackTheFlagsThatLoadRead()
    {
        // A 19-byte buffer matches one record as Level.load reads it; offset 2 is the flags byte,
        // whose low bit Level.load takes as the facing.
        byte[] data = new byte[19];
        Level.entities[3].save(data, 0);
        assertEquals(9, data[2]);
        Level.entities[3].flags[1] = true;
        Level.entities[3].save(data, 0);
        // 9 becoming 11 means flags[1] maps to the bit worth 2 in that byte.
        assertEquals(11, data[2]);
    }

    @Test
    public void difficultyTwoLoadsThePlayerAsType17()
    {
        // A second newGame is needed because the @Before one ran at difficulty 0; at 2, Level.load
        // also loads animation 17 instead of 0.
        Game.difficulty = 2;
        Game.newGame();
        assertEquals(17, Level.entities[0].type);
        assertEquals(17, Level.types[0]);
        assertSame(Level.animations[17], Level.entities[0].animation);
    }

    @Test
    public void walkersGetTheStatsOfLoadsComment()
    {
        Entity walker = Level.entities[3];
        // The stat base s is random within a range, 3 to 5 on level 1, so it is read back; with s
        // = 4, stats[1] is (60 + 60) * 2 = 240, stats[2] is 19 + 12 + 4 = 35 and stats[3] is 8 + 6
        // + 4 = 18.
        int s = walker.stats[0];
        assertTrue(s >= 3 && s <= 5);
        assertEquals(s, walker.args[3]);
        assertEquals((60 + 20 * (s - 1)) * 2, walker.stats[1]);
        assertEquals(19 + 4 * (s - 1) + s, walker.stats[2]);
        assertEquals(8 + 2 * (s - 1) + s, walker.stats[3]);

        // Level 2's type 7 walker gets s from 6 to 8, a factor of 5 on stats[1] and 50 more on
        // stats[2]; with s = 6 these are 1600 and 95.
        Game.levelNumber = 2;
        Level.load(false);
        walker = Level.entities[1];
        s = walker.stats[0];
        assertEquals(7, walker.type);
        assertTrue(s >= 6 && s <= 8);
        assertEquals((60 + 20 * (s - 1)) * 5 * 2, walker.stats[1]);
        assertEquals(19 + 4 * (s - 1) + s + 50, walker.stats[2]);
    }

    @Test
    public void changeTypeReleasesTheOldImageOnlyWhenNoSlotHoldsIt()
    {
        // Images are shared by type through Level.animations; the image of type 5 is expected to
        // go only once neither slot 1 nor slot 3 holds that type.
        Level.entities[1].changeType(5, 0, true);
        assertNotNull(Level.animations[1].image);
        Level.entities[3].changeType(1, 2, true);
        assertNotNull(Level.animations[5].image);
        Level.entities[1].changeType(1, 1, true);
        assertNull(Level.animations[5].image);
        assertEquals(1, Level.types[1]);
        // reset returns early only while an image is set, so here it loads /anim5.png again.
        Level.animations[5].reset();
        assertNotNull(Level.animations[5].image);
    }

    @Test
    public void setFacingFlipsSpeedsTiltAndBounds()
    {
        Entity walker = Level.entities[3];
        // Speeds are 8.8 fixed point like posX, so -256 is one pixel an update to the left; facing
        // right negates it, sets tilt 44 and moves the bounds' left edge from -7 to -8, with the
        // right edge at 7.
        assertEquals(-256, walker.velX);
        assertEquals(-7, walker.bounds[0]);
        walker.setFacing(false);
        assertEquals(256, walker.velX);
        assertEquals(44, walker.tilt);
        assertEquals(-8, walker.bounds[0]);
        assertEquals(7, walker.bounds[2]);
    }
}
