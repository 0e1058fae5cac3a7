/*
 * Shares one small, plain, proportional font and its pixel height as constants.
 */
import javax.microedition.lcdui.Font;

public interface FontHolder
{
    public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final short fontHeight = (short)FontHolder.font.getHeight();
}
