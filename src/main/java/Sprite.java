/*
 * Represents an animated, collectible level item whose kind selects its frame count and score.
 * When checkCollision finds the player's box overlapping, collect deactivates the sprite and adds
 * its score to Game.score. isInRange limits drawing to items near the camera. draw renders the
 * current animation frame and pins kind 1 to the bottom of the view.
 */
import javax.microedition.lcdui.Image;

public final class Sprite
{
    public int kind;
    public int posX;
    public int posY;
    public int frameWidth;
    public int frameHeight;
    public int frameCount;
    public Image image;
    public boolean active;
    public int[] frameCounts;
    public int[] scoreValues;

    public Sprite(int kind, int posX, int posY, Image image)
    {
        // Both arrays are indexed by kind, so kind must be 0 to 3.
        frameCounts = (new int[] {
            4, 1, 4, 4
        });
        scoreValues = (new int[] {
            5, 0, 10, 20
        });
        this.kind = kind;
        this.posX = posX;
        this.posY = posY;
        frameCount = frameCounts[this.kind];
        // The image is a horizontal strip of equal frames; for example, 64 pixels wide with 4
        // frames gives a frameWidth of 16.
        frameWidth = image.getWidth() / frameCount;
        frameHeight = image.getHeight();
        this.image = image;
        active = true;
    }

    private void collect()
    {
        // Kind 1 is never collected and stays active.
        if(kind == 1)
            return;
        active = false;
        int multiplier = 1;
        if(Game.bonusMode != 0)
            multiplier = 2;
        // With bonusMode nonzero, kind 3 adds 20 * 2 = 40.
        Game.score += scoreValues[kind] * multiplier;
    }

    public final void checkCollision(int x, int y)
    {
        // A collected sprite never scores again.
        if(!active)
            return;
        // Separation on either axis means no hit.
        if(x + Game.playerWidth <= posX - frameWidth || x - Game.playerWidth >= posX + frameWidth || y <= posY - frameHeight || y - Game.playerHeight >= posY + frameHeight)
        {
            return;
        } else
        {
            collect();
            return;
        }
    }

    public final boolean isInRange(boolean checkX, boolean checkY)
    {
        if(!active)
            return false;
        if(checkX && checkY)
        {
            // The margin is 100 pixels around the view. checkX tests only x and checkY
            // only y. With both false the method returns false.
            if(posX + frameWidth <= Level.cameraX + Game.viewWidth + 100 && posX + frameWidth >= Level.cameraX - 100 && posY + frameHeight <= Level.cameraY + Game.viewHeight + 100 && posY + frameHeight >= Level.cameraY - 100)
                return true;
        } else
        if(checkX)
        {
            if(posX + frameWidth <= Level.cameraX + Game.viewWidth + 100 && posX + frameWidth >= Level.cameraX - 100)
                return true;
        } else
        if(checkY && posY + frameHeight <= Level.cameraY + Game.viewHeight + 100 && posY + frameHeight >= Level.cameraY - 100)
            return true;
        return false;
    }

    public final void draw(int playerY)
    {
        if(!active)
            return;
        // The frame advances every 3 frames: frameCounter 7 with 4 frames gives 7 / 3 % 4 = 2, so
        // the source x is 2 * frameWidth. The -10 lifts the drawing by 10 pixels.
        if(kind != 1 && isInRange(true, true))
            Game.drawRegion(image, posX - Level.cameraX - frameWidth / 2, (posY - Level.cameraY - frameHeight) + -10, frameWidth, frameHeight, (Game.frameCounter / 3 % frameCount) * frameWidth, 0);
        if(kind == 1 && isInRange(true, false) && Level.entities[0].state != 0 && playerY <= 250)
        {
            // Kind 1 is pinned to the bottom of the view. It is drawn only while the player's state
            // is nonzero and playerY is at most 250.
            posY = Level.cameraY + Game.viewHeight - frameHeight / 2;
            Game.drawRegion(image, posX - Level.cameraX, (posY - Level.cameraY - frameHeight) + -10, frameWidth, frameHeight, (Game.frameCounter / 3 % frameCount) * frameWidth, 0);
        }
    }
}
