import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One entity type's animation, from /anim&lt;type&gt;.bin: the count of frames, a frame's width and
 * height and the count of states (bytes); 8 hitbox bytes a frame; then for each state the count of
 * its frames (a byte), a frame number and a length in updates (bytes) for each, and its 4 speeds
 * (shorts). The frames are a horizontal strip in /anim&lt;type&gt;.png.
 */
public final class Animation
{
    public Image image;
    public int[] frameCounts;
    public int[] speeds;
    public byte[] hitboxes;
    private int type;
    private int frameWidth;
    private int frameHeight;
    private byte[][] sequences;

    public Animation(int type) throws IOException
    {
        this.type = type;
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/anim" + type + ".bin"));
        hitboxes = new byte[in.readUnsignedByte() * 8];
        frameWidth = in.readUnsignedByte();
        frameHeight = in.readUnsignedByte();
        frameCounts = new int[in.readUnsignedByte()];
        in.readFully(hitboxes);
        speeds = new int[frameCounts.length * 4];
        sequences = new byte[frameCounts.length][];
        for(int state = 0; state < frameCounts.length; state++)
        {
            frameCounts[state] = in.readUnsignedByte();
            sequences[state] = new byte[frameCounts[state] * 2];
            in.readFully(sequences[state]);
            for(int i = 0; i < 4; i++)
                speeds[state * 4 + i] = in.readShort();
        }
        in.close();
        reset();
    }

    /**
     * Loads the image again when it was released.
     */
    public void reset()
    {
        if(image != null)
            return;
        try
        {
            image = Image.createImage("/anim" + type + ".png");
        }
        catch(IOException e)
        {
            throw new RuntimeException(e.toString());
        }
    }

    public int frameAt(int state, int i)
    {
        return sequences[state][i * 2];
    }

    public int frameLength(int state, int i)
    {
        return sequences[state][i * 2 + 1];
    }

    /**
     * The frame's hitbox is also where it is drawn: its left and up edges from x, y, or the mirrored
     * right and down edges.
     */
    public void draw(int x, int y, boolean mirrorX, boolean mirrorY, int frame, int slot)
    {
        if(frame == -1)
            return;
        frame &= 0xff;
        int left = mirrorX ? x - hitboxes[frame * 8 + 2] : x + hitboxes[frame * 8];
        int top = mirrorY ? y - hitboxes[frame * 8 + 3] : y + hitboxes[frame * 8 + 1];
        // Transforms 2 and 1 mirror in x and in y; 3 does both.
        Game.graphics.drawRegion(image, frame * frameWidth, 0, frameWidth, frameHeight, (mirrorX ? 2 : 0) | (mirrorY ? 1 : 0), left, top, Graphics.TOP | Graphics.LEFT);
    }
}
