/*
 * Draws full-screen black fades as a state machine that is called once per frame. Each call to
 * updateFade advances the shared static stage and step and returns true when a sequence ends. Each
 * fade steps from 0 to 15, and fillRectAlpha turns each step into a translucent black fill. Calls
 * with different stageOffset values share stage and step, so one sequence should finish before
 * another starts.
 */
import javax.microedition.lcdui.Graphics;

public final class FadeEffect
{
    /**
     * This is the position in the current sequence, and it is reset to 0 whenever a sequence
     * returns true.
     */
    public static int stage = 0;
    public static int step = 0;
    public static boolean done;

    private static void fillRectAlpha(Graphics graphics, int x, int y, int width, int height, int fillcolor)
    {
        if(width <= 0 || height <= 0)
            return;
        if((fillcolor & 0xff000000) == 0xff000000)
        {
            graphics.setColor(fillcolor);
            graphics.fillRect(x, y, width, height);
            return;
        }
        if((fillcolor & 0xff000000) == 0)
            return;
        // Translucent colours go through drawRGB with alpha processing, which needs one ARGB int
        // per pixel.
        int[] pixels = new int[width * height];
        pixels[0] = fillcolor;
        // fill the buffer by repeatedly copying the already filled part
        for(int filled = 1; filled < pixels.length; filled += filled)
        {
            // The filled prefix doubles on each pass; for 5 pixels the copies are 1, 2, then a
            // trimmed 1.
            int count = filled;
            if(filled + count > pixels.length)
                count = pixels.length - filled;
            System.arraycopy(pixels, 0, pixels, filled, count);
        }

        graphics.drawRGB(pixels, 0, width, x, y, width, height, true);
    }

    public static final boolean updateFade(Graphics graphics, boolean fadeOutAfter, int stageOffset)
    {
        // stageOffset picks the entry stage; 4 starts the one-way fade-in.
        switch(stage + stageOffset)
        {
        case 0:
            // (15 - step) fills both alpha nibbles. Step 0 gives alpha 0xFF, which is opaque
            // black, and step 15 gives 0, which draws nothing, so 16 calls fade from black to
            // clear.
            fillRectAlpha(graphics, 0, 0, Game.viewWidth, Game.viewHeight, 15 - step << 28 | 15 - step << 24);
            if(step >= 15)
            {
                step = 0;
                stage++;
            } else
            {
                step++;
            }
            break;

        case 1:
            // Holds the screen for 6 FrameTimer ticks. Without fadeOutAfter the fade ends here.
            if(FrameTimer.tick(6))
                if(!fadeOutAfter)
                {
                    stage = 0;
                    return true;
                } else
                {
                    stage++;
                }
            break;

        case 2:
            fillRectAlpha(graphics, 0, 0, Game.viewWidth, Game.viewHeight, step << 28 | step << 24);
            if(step >= 15)
            {
                step = 0;
                stage++;
            } else
            {
                step++;
            }
            break;

        case 3:
            // Case 2 reset step to 0, so this draws opaque black once.
            fillRectAlpha(graphics, 0, 0, Game.viewWidth, Game.viewHeight, 15 - step << 28 | 15 - step << 24);
            stage = 0;
            return true;

        case 4:
            if(!done)
            {
                fillRectAlpha(graphics, 0, 0, Game.viewWidth, Game.viewHeight, 15 - step << 28 | 15 - step << 24);
                if(step >= 15)
                {
                    step = 0;
                    // After this, stage + 4 matches no case, so later calls return false.
                    stage++;
                    done = true;
                } else
                {
                    step++;
                }
            }
            break;
        }
        return false;
    }
}
