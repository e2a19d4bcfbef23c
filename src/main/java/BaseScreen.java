/*
 * Abstract base for popup screens. computeLayout sizes the popup from the screen size, insets,
 * text line height, soft-key labels and title. paint then draws either the whole popup or only its
 * list area, and drawSlider with drawScrollArrows draws a scrollbar along the popup's right edge.
 * padding and rowHeight are static, so they are shared by all screens. softKeys and titleIds must
 * be set, for example through setTitleIds, before computeLayout, which in turn must run before
 * getVisibleCount, drawSlider or paint.
 */
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen
{
    /**
     * The four insets are taken off maxWidth and maxHeight in computeLayout.
     */
    public byte leftInset;
    public byte rightInset;
    public byte topInset;
    public byte bottomInset;
    public byte type;
    
    public Object result;
    /**
     * selection[0] indexes ItemUtil.spriteRects and selection[1] is the frame drawn; with exactly
     * three entries, frame selection[2] is drawn first under it.
     */
    public int[] selection;
    public short[] titleIds;
    public short[] softKeys;
    
    /**
     * computeLayout sets this to true, and paint reads it to choose between drawing the whole
     * popup and clearing only the list.
     */
    public boolean fullRedraw = true;
    public static byte padding;
    public static byte rowHeight;
    public int maxWidth;
    public int maxHeight;
    public int width;
    public int height;
    public int top;
    public int left;
    public int anchorY;
    public int textX;
    public int charsPerRow;
    
    public int labelHeight;
    public int cellCount;
    public int selected;
    public int maxValue;
    public boolean scrollable;
    public static Game keyMap;
    
    public void reset()
    {
        this.leftInset = 0;
        this.rightInset = 0;
        this.topInset = 0;
        this.bottomInset = 0;
        this.result = null;
        this.selection = null;
        this.titleIds = null;
        this.softKeys = null;
        
        this.maxWidth = 0;
        this.maxHeight = 0;
        this.width = 0;
        this.height = 0;
        this.top = 0;
        this.left = 0;
        this.anchorY = 0;
        this.textX = 0;
        this.charsPerRow = 0;
        
        // padding and rowHeight are static. Resetting one screen clears them for every screen
        // until computeLayout runs again.
        this.padding = 0;
        this.rowHeight = 0;
        this.labelHeight = 0;
        this.cellCount = 0;
        this.selected = 0;
        this.maxValue = 0;
        this.scrollable = false;
    }
    
    public final void drawSlider(Graphics g, int shown, int first)
    {
        g.setColor(0);
        // The slider column sits 10 pixels (6 + 3 + 1) in from the popup's right edge, the same x
        // that drawScrollArrows uses.
        int sliderX = this.left + this.width - 6 - 3 - 1;
        // The track is the list height minus an arrow cell at each end. With rowHeight 12,
        // cellCount 5 and lineHeight 10 it is 60 - 24 = 36.
        int btnAreaHeight = this.rowHeight * this.cellCount - 2 * (ItemUtil.lineHeight + 2);
        drawScrollArrows(g, 0xFFFFFF);
        g.setClip(sliderX - 6, this.top, 13, this.height - this.labelHeight);
        ItemUtil.drawFrame(g, sliderX, this.top + ItemUtil.lineHeight + 1, ItemUtil.charWidth, btnAreaHeight, false, 0x977251);
        // Size and position go through whole percentages, so integer division rounds down, and
        // maxValue must be non-zero. With shown 5, first 15, maxValue 20 and track 36, thumbSize
        // is 25 * 36 / 100 = 9 and thumbY is 75 * 36 / 100 = 27.
        int thumbSize = Math.max((shown * 100 / this.maxValue) * btnAreaHeight / 100, 4);
        int thumbY = (first * 100 / this.maxValue) * btnAreaHeight / 100;
        // keep the thumb inside the track
        if (thumbY + thumbSize > btnAreaHeight - 1)
        {
            thumbY = btnAreaHeight - thumbSize - 1;
        }
        ItemUtil.drawFrame(g, sliderX, this.top + ItemUtil.lineHeight + 1 + 1 + thumbY, ItemUtil.charWidth, thumbSize, true, 0x977251);
    }
    
    public final void drawScrollArrows(Graphics g, int color)
    {
        int sliderX = this.left + this.width - 6 - 3 - 1;
        int btnAreaHeight = this.rowHeight * this.cellCount - 2 * (ItemUtil.lineHeight + 2);
        // The down-arrow cell starts just below the up-arrow cell and the whole track.
        int downY = this.top + ItemUtil.lineHeight + 1 + 2 + btnAreaHeight;
        g.setClip(sliderX, this.top, this.rowHeight, this.height);
        g.setColor(0x977251);
        g.fillRect(sliderX, this.top, ItemUtil.charWidth, ItemUtil.lineHeight);
        g.fillRect(sliderX, downY, ItemUtil.charWidth, ItemUtil.lineHeight);
        // arrowFrame wraps from above 10 back to 1. Frames 2 and 6 show the alternate glyph pairs,
        // and every other frame shows the plain glyphs plus arrows drawn in the given colour.
        if (Game.arrowFrame > 10)
        {
            Game.arrowFrame = 1;
        }
        if (Game.arrowFrame == 2)
        {
            ItemUtil.drawText(g, "3", sliderX, this.top);
            ItemUtil.drawText(g, "9", sliderX, downY);
        }
        else if (Game.arrowFrame == 6)
        {
            ItemUtil.drawText(g, "2", sliderX, this.top);
            ItemUtil.drawText(g, "8", sliderX, downY);
        }
        else
        {
            ItemUtil.drawText(g, "^", sliderX, this.top);
            ItemUtil.drawText(g, "_", sliderX, downY);
            // The clip is set again here because drawText may have changed it.
            g.setClip(sliderX, this.top, this.rowHeight, this.height);
            g.setColor(color);
            // The first three lines form an up arrow whose head widens downward, and the last
            // three form a down arrow that narrows downward.
            g.drawLine(sliderX + 2, this.top, sliderX + 2, this.top + 5);
            g.drawLine(sliderX + 1, this.top + 1, sliderX + 3, this.top + 1);
            g.drawLine(sliderX, this.top + 2, sliderX + 4, this.top + 2);
            g.drawLine(sliderX + 2, downY, sliderX + 2, downY + 5);
            g.drawLine(sliderX, downY + 3, sliderX + 4, downY + 3);
            g.drawLine(sliderX + 1, downY + 4, sliderX + 3, downY + 4);
        }
    }
    
    public final int getVisibleCount()
    {
        // The height left for rows is maxHeight minus the label, padding and 2 pixels. rowHeight
        // must be non-zero, so computeLayout must run before this.
        int availableHeight = this.maxHeight - this.labelHeight - this.padding - 2;
        int count = 0;
        count += availableHeight / this.rowHeight;
        // A partial row counts only as far as ItemUtil.remainderCarry adds for the leftover
        // height. With maxHeight 100, labelHeight 24, padding 18 and rowHeight 12, there are 56
        // pixels and 4 full rows.
        count += ItemUtil.remainderCarry(availableHeight, this.rowHeight);
        return count;
    }
    
    public void computeLayout()
    {
        this.fullRedraw = true;
        // This leaves a 4-pixel margin on each side and a 3-pixel margin top and bottom, and
        // screen mode 0 gives 4 pixels of width back.
        this.maxWidth = GameMap.screenWidth - 4 - 4;
        this.maxHeight = GameMap.screenHeight - 3 - 3;
        if (Game.screenMode == 0)
        {
            this.maxWidth += 4;
        }
        this.maxWidth -= this.leftInset + this.rightInset;
        this.maxHeight -= this.topInset + this.bottomInset;
        // The byte casts wrap if lineHeight grows too large. With lineHeight 10, rowHeight is 10 +
        // 2 = 12 and padding is 18.
        this.rowHeight = (byte)(ItemUtil.lineHeight + ItemUtil.lineHeight / 5);
        this.padding = (byte)(8 + ItemUtil.lineHeight);
        Game.redrawPending = false;
        // The label area is one row plus 8 pixels, which is 20 when rowHeight is 12.
        this.labelHeight = this.rowHeight + 4 + 4;
        if (this.selection != null)
        {
            // When a selection sprite is shown, the label grows by that sprite's height
            // (spriteRects column 3) plus 2.
            this.labelHeight += ItemUtil.spriteRects[this.selection[0]][3] + 2;
        }
        // softKeys must hold at least one entry, and titleIds must not be null. An empty softKeys
        // throws ArrayIndexOutOfBoundsException.
        int textLength = ItemUtil.loadString(this.softKeys[0]).length;
        for (int i = 1; i < this.softKeys.length; ++i)
        {
            textLength = Math.max(ItemUtil.loadString(this.softKeys[i]).length, textLength);
        }
        // Each label slot is the longest soft-key text plus 2 characters.
        textLength += 2;
        // Two soft keys whose longest label has 4 characters give 6 * 2 + 2 = 14, plus 2 * 12 / 6
        // = 4 when sprite 8 is 12 wide and charWidth is 6, so 18. A title of 8 characters gives
        // 14, so width is 18.
        this.width = Math.max(textLength * this.softKeys.length + this.softKeys.length + 2 * ItemUtil.spriteRects[8][2] / ItemUtil.charWidth, this.titleIds.length + 6);
    }
    
    public abstract void select(int index);
    
    /**
     * When fullRedraw is set, the full popup is drawn: frame, title, selection sprite and soft-key
     * labels. Otherwise only the list area is cleared with the background colour.
     */
    public void paint(Graphics g)
    {
        if (this.fullRedraw)
        {
            if (Game.screenMode == 0)
            {
                // In screen mode 0 the game screen is repainted behind the popup first, along with
                // its banner when its state is 4.
                GameScreen.paint(g);
                if (GameScreen.state == 4)
                {
                    GameScreen.paintBanner(g);
                }
            }
            g.setColor(0);
            // The frame starts half a row below anchorY + 4, less 2, so the title header drawn at
            // anchorY overlaps its top edge. popupHeight is what remains of height below frameY.
            int frameY = this.anchorY + 4 + (this.rowHeight >> 1) - 2;
            int popupHeight = this.height - (frameY - this.anchorY);
            g.setClip(this.left, this.anchorY, this.width + 4, this.height + 4);
            g.setStrokeStyle(Graphics.DOTTED);
            // Four dotted rectangles, each shifted one more pixel right and down and 2 pixels
            // smaller, are drawn before the frame covers most of them.
            for (int i = 1; i < 5; ++i)
            {
                g.drawRect(this.left + 4 + i, frameY + 4 + i, this.width - (i << 1), popupHeight - (i << 1));
            }
            ItemUtil.drawFrame(g, this.left - 1, frameY - 1, this.width + 2, popupHeight + 2, true, 0x977251);
            // Subtraction binds tighter than the shift, so this centres the title. A width of 120
            // and a 10-character title with charWidth 6 give (120 - 60) >> 1 = 30.
            int headerX = this.left + (this.width - this.titleIds.length * ItemUtil.charWidth >> 1);
            ItemUtil.drawFrame(g, headerX - 3, this.anchorY, this.titleIds.length * ItemUtil.charWidth + 6, ItemUtil.lineHeight + 4 + 2, true, 0xFFFF66);
            ItemUtil.drawFrame(g, headerX - 2, this.anchorY + 1, this.titleIds.length * ItemUtil.charWidth + 4, ItemUtil.lineHeight + 4, false, 0xFFFF66);
            ItemUtil.drawText(g, this.titleIds, headerX, this.anchorY + 4 - 1);
            if (this.selection != null)
            {
                int labelX = this.left + (this.width - ItemUtil.spriteRects[this.selection[0]][2] >> 1);
                int labelY = this.anchorY + 4 + this.rowHeight + 4 + 2 - 2 - 2;
                if (this.selection.length == 3)
                {
                    ItemUtil.drawSpriteAt(g, this.selection[0], this.selection[2], labelX, labelY);
                }
                ItemUtil.drawSpriteAt(g, this.selection[0], this.selection[1], labelX, labelY);
            }
            // The soft-key row sits one text line plus 4 pixels above the popup's bottom.
            int buttonY = this.anchorY + this.height - ItemUtil.lineHeight - 4;
            // A light line over a dark one forms a 2-pixel separator above the soft keys.
            g.setClip(this.left + 2, buttonY - 3, this.width - 4, 2);
            g.setColor(0xC49365);
            g.drawLine(this.left + 2, buttonY - 3, this.left + this.width - 4, buttonY - 3);
            g.setColor(0x58331C);
            g.drawLine(this.left + 2, buttonY - 2, this.left + this.width - 4, buttonY - 2);
            // The left label is string 93 followed by the first soft key, inset from the left edge
            // by sprite 8's width minus 4.
            ItemUtil.drawText(g, ItemUtil.concat(ItemUtil.loadString((short) 93), ItemUtil.loadString(this.softKeys[0])), this.left + ItemUtil.spriteRects[8][2] - 4, buttonY);
            if (this.softKeys.length > 1)
            {
                // The right label gets string 94 as prefix and is placed with the same inset from
                // the right edge.
                short[] rightLabel = ItemUtil.concat(ItemUtil.loadString((short) 94), ItemUtil.loadString(this.softKeys[1]));
                ItemUtil.drawText(g, rightLabel, this.left + this.width - rightLabel.length * ItemUtil.charWidth - ItemUtil.spriteRects[8][2] + 4, buttonY);
            }
        }
        else
        {
            g.setColor(0x977251);
            // The list area is cleared from 2 pixels above top, down through the height left after
            // the label and padding.
            g.fillRect(this.left + 2, this.top - 2, this.width - 4, this.height - this.labelHeight - this.padding + 2);
        }
        // The colour is left at black for whatever draws next.
        g.setColor(0);
    }
    
    public final void setTitleIds(short id)
    {
        // computeLayout and paint read titleIds.length, so this must be called first.
        this.titleIds = ItemUtil.loadString(id);
    }
}
