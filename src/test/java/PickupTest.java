/*
 * Checks pickup scoring. A collection places the player on a sprite's x at ground height and runs
 * two updates, then reads the score change, which Game.update also shows as a popup above the
 * player.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class PickupTest extends EmulatorTest
{
    private int collect(int slot)
    {
        int before = Game.score;
        place(Level.entities[0], Level.sprites[slot].posX, 143, 0);
        updates(2);
        return Game.score - before;
    }

    @Test
    public void pickupsScoreOnceAndDoubleInBonusMode()
    {
        // Sprites 0, 2 and 4 are worth 5, 10 and 20 and go inactive once taken; after
        // Game.activate(1) each pays double, while sprite 3 scores nothing and stays active.
        int[] slots = {0, 2, 4};
        int[] points = {5, 10, 20};
        for(int i = 0; i < slots.length; i++)
        {
            assertEquals(points[i], collect(slots[i]));
            assertFalse(Level.sprites[slots[i]].active);
        }
        Game.newGame();
        Game.activate(1);
        for(int i = 0; i < slots.length; i++)
            assertEquals(points[i] * 2, collect(slots[i]));
        assertEquals(0, collect(3));
        assertTrue(Level.sprites[3].active);
    }

    @Test
    public void spriteApartFromThePlayerOnEitherAxisDoesNotScore()
    {
        Sprite sprite = Level.sprites[2];
        // Around the sprite at 460, 14 pixels sideways, 11 up or 21 down from feet y 143 is apart;
        // 13 sideways and 10 up scores its 10.
        int[][] apart = {{460 - 14, 143}, {460 + 14, 143}, {460, 132}, {460, 164}};
        for(int i = 0; i < apart.length; i++)
            sprite.checkCollision(apart[i][0], apart[i][1]);
        assertEquals(0, Game.score);
        sprite.checkCollision(460 - 13, 133);
        assertEquals(10, Game.score);
    }

    @Test
    public void popupRisesAndIsClearedAfterElevenDraws()
    {
        Entity player = Level.entities[0];
        collect(2);
        // The 10 points go into the player's first effect slot; ten paints raise its counter to
        // 30, three per draw, then the eleventh clears the slot and the next hides the effects.
        assertEquals(10, player.effects[0]);
        assertTrue(player.showEffects);
        Game game = game();
        Image screen = Image.createImage(128, 160);
        for(int i = 0; i < 10; i++)
            game.paint(screen.getGraphics());
        assertEquals(30, player.effects[3]);
        game.paint(screen.getGraphics());
        assertEquals(0, player.effects[0]);
        game.paint(screen.getGraphics());
        assertFalse(player.showEffects);
    }
}
