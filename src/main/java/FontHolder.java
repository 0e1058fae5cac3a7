import javax.microedition.lcdui.Font;

public interface FontHolder
{
    /**
     * Proportional face, plain style, small size.
     */
    public static final Font font = Font.getFont(64, 0, 8);
    /**
     * Cached as a short for layout arithmetic.
     */
    public static final short fontHeight = (short)FontHolder.font.getHeight();
}
