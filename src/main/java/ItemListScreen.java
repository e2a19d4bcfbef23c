import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemListScreen extends BaseScreen {
    public static boolean imagesLoaded;
    /** Skinned menus when 3; nothing sets it, so the plain look is drawn. */
    public static byte platform;
    public byte softKeyCount = 2;
    private int scrollOffset;
    public int[][] itemSprites;
    public Object[][] itemData;
    public short[] itemIds;
    private int[] itemRows;
    private static Image backImage;
    private static Image bottomImage;
    private static Image columnImage;
    private static Image itemImage;
    private static Image itemSelImage;
    private static Image titleImage;
    public boolean multiSelect;
    private boolean needsRepaint = true;
    public byte mode;
    public boolean[] checked;
    private boolean ready;

    /**
     * Clears the per-list arrays and the shared skin images so the next list is laid out and
     * loaded again from scratch; softKeyCount returns to 2, which gives both soft keys and allows
     * cancelling.
     */
    public final void reset() {
        super.reset();
        itemIds = null;
        itemData = null;
        itemRows = null;
        softKeyCount = 2;
        ready = false;
        needsRepaint = true;
        scrollOffset = 0;
        checked = null;
        multiSelect = false;
        itemSprites = null;
        titleImage = null;
        itemSelImage = null;
        itemImage = null;
        columnImage = null;
        bottomImage = null;
        backImage = null;
    }

    /**
     * Pixel width reserved left of the text in mode 1: the checkbox icon plus 2 when multiSelect
     * is set, and the sprite of the first item plus 4. Every row is assumed to use a sprite as
     * wide as item 0's. It returns 0 in any other mode.
     */
    private int getIconWidth() {
        int width = 0;
        if (mode == 1) {
            if (multiSelect) {
                width = ItemUtil.spriteRects[5][2] + 2;
            }
            if (itemSprites != null) {
                width += ItemUtil.spriteRects[itemSprites[0][0]][2] + 4;
            }
        }
        return width;
    }

    /**
     * Fills itemRows with the number of rows each item wraps to within the given pixel width,
     * and returns their sum. The sum is a byte, so it stays valid only while the total fits in a
     * byte.
     */
    private byte layoutItems(int width) {
        byte total = 0;
        int cols = width / ItemUtil.charWidth + ItemUtil.remainderCarry(width, ItemUtil.charWidth);
        for (int idx = 0; idx < itemIds.length; idx++) {
            short[] text;
            if (itemData != null) {
                text = ItemUtil.formatString(itemIds[idx], itemData[idx]);
            } else {
                text = ItemUtil.loadString(itemIds[idx]);
            }
            itemRows[idx] = ItemUtil.countLines(text, cols);
            // A one-row item with a sprite is grown to as many rows as the sprite's height needs,
            // so tall icons don't overlap the next item.
            if (itemRows[idx] < 2 && mode == 1 && itemSprites != null) {
                short extra = ItemUtil.spriteRects[itemSprites[idx][0]][3];
                itemRows[idx] += extra / rowHeight + ItemUtil.remainderCarry(extra, rowHeight);
            }
            total += itemRows[idx];
        }
        return total;
    }

    public final void computeLayout() {
        // The number of soft keys follows softKeyCount, so a list built with softKeyCount 1 has no
        // cancel key. select relies on the same count.
        softKeys = new short[softKeyCount];
        softKeys[0] = 90;
        if (softKeyCount == 2) {
            softKeys[1] = 92;
        }
        super.computeLayout();
        // rowHeight is raised after super.computeLayout() so that everything below, including row
        // heights and the highlight box, uses the padded value.
        rowHeight += 3;
        itemRows = new int[itemIds.length];
        // marginWidth is the left margin, meaning the icon area plus 12, rounded to whole
        // characters and given back in pixels. marginChars is the same margin counted in
        // characters.
        int margin = getIconWidth() + 12;
        int marginChars = margin / ItemUtil.charWidth + ItemUtil.remainderCarry(margin, ItemUtil.charWidth);
        int marginWidth = marginChars * ItemUtil.charWidth;
        width += 2;
        for (int idx = 0; idx < itemIds.length; idx++) {
            short[] text;
            if (itemData != null) {
                text = ItemUtil.formatString(itemIds[idx], itemData[idx]);
            } else {
                text = ItemUtil.loadString(itemIds[idx]);
            }
            // The widest label plus its margin, in characters. It is turned into pixels and
            // clamped to maxWidth just below.
            width = Math.max(width, text.length + marginChars);
        }
        width = Math.min(width * ItemUtil.charWidth, maxWidth);
        maxValue = layoutItems(width - marginWidth);
        int visible = getVisibleCount();
        height = padding + labelHeight;
        // When every wrapped row fits, the box shrinks to the content. Otherwise the text is
        // wrapped again 12 pixels narrower to leave room for the scroll indicator, which can
        // change the row counts.
        if (visible >= maxValue) {
            visible = maxValue;
            scrollable = false;
            height += 2;
        } else {
            scrollable = true;
            maxValue = layoutItems(width - marginWidth - 12);
            charsPerRow = -1;
        }
        // From here maxValue is the item count, not the row total; the row total was only
        // needed to decide the box height.
        maxValue = itemIds.length;
        height += visible * rowHeight;
        // A box is centred on an axis only while neither leftInset nor rightInset (or topInset and
        // bottomInset) was given.
        if (leftInset == 0 && rightInset == 0) {
            left = GameMap.screenWidth - width >> 1;
        } else {
            left = leftInset;
        }
        if (topInset == 0 && bottomInset == 0) {
            anchorY = GameMap.screenHeight - height >> 1;
        } else {
            anchorY = topInset;
        }
        cellCount = (height - padding - labelHeight) / rowHeight;
        // charsPerRow becomes the wrap width in characters, minus one when scrolling. The highlight
        // width in paint is derived from it.
        charsPerRow += (width - marginWidth) / ItemUtil.charWidth + ItemUtil.remainderCarry(width - marginWidth, ItemUtil.charWidth);
        top = anchorY + padding + 1;
        textX = left + 6 + 1;
        Game.nextState = 2;
        needsRepaint = true;
        ready = true;
        if (mode == 1) {
            textX += getIconWidth();
        }
        // The skin images are loaded only on platform 3 outside mode 1. If any load fails, all of
        // them are dropped, so paint falls back to the plain box whenever backImage is null.
        if (platform == 3 && mode != 1) {
            try {
                System.gc();
                backImage = Image.createImage("/img/meBack.png");
                bottomImage = Image.createImage("/img/meBot.png");
                columnImage = Image.createImage("/img/meColonna.png");
                itemImage = Image.createImage("/img/meItem.png");
                itemSelImage = Image.createImage("/img/meItemSel.png");
                titleImage = Image.createImage("/img/meTitle.png");
                imagesLoaded = true;
            } catch (Exception ex) {
                titleImage = null;
                itemImage = null;
                columnImage = null;
                bottomImage = null;
                backImage = null;
                imagesLoaded = false;
                System.gc();
            }
        }
    }

    public final void select(int key) {
        int action = keyMap.toAction(key);
        if (mode == 1) {
            // In mode 1 a single-select list confirms on fire with the selected index. A
            // multi-select list toggles the current checkbox on action 10, and on fire only when
            // single-select.
            if (action == 10 || action == Game.popupClose && !multiSelect) {
                if (multiSelect) {
                    checked[selected] = !checked[selected];
                    needsRepaint = true;
                } else {
                    result = String.valueOf(selected);
                    Game.goBack();
                }
                return;
            }
            if (action == 0 || action == Game.popupClose) {
                if (multiSelect) {
                    // The multi-select result is one "true;" or "false;" per item, in list order.
                    StringBuffer buffer = new StringBuffer();
                    for (int idx = 0; idx < checked.length; idx++) {
                        buffer.append(checked[idx]).append(';');
                    }
                    result = buffer.toString();
                } else {
                    result = String.valueOf(selected);
                }
                Game.goBack();
                return;
            }
            // Cancel gives a null result and is ignored when the list has a single soft key.
            if ((action == 1 || action == Game.keyClear) && softKeyCount > 1) {
                result = null;
                Game.goBack();
                return;
            }
        }
        Game.inputState = 1;
        if ((action == 1 || action == Game.keyClear) && softKeyCount > 1) {
            result = null;
            Game.goBack();
            return;
        }
        if (action == 0 || action == 10 || action == Game.popupClose) {
            // Outside mode 1, or for keys mode 1 did not consume, the result is the item id, not
            // its index.
            result = new Short(itemIds[selected]);
            Game.goBack();
            return;
        }
        if (action == 3) {
            selected++;
            if (selected >= itemIds.length) {
                selected = 0;
            }
            needsRepaint = true;
        } else if (action == 2) {
            selected--;
            if (selected < 0) {
                selected = itemIds.length - 1;
            }
            needsRepaint = true;
        } else if (action == 7) {
            // Paging moves by cellCount - 1 and wraps to the opposite end instead of clamping.
            // For example, with 10 items, cellCount 5 and selection 2, paging up lands on item
            // 9.
            selected -= cellCount - 1;
            if (selected < 0) {
                selected = itemIds.length - 1;
            }
            needsRepaint = true;
        } else if (action == 9) {
            selected += cellCount - 1;
            if (selected >= itemIds.length) {
                selected = 0;
            }
            needsRepaint = true;
        }
    }

    public final void paint(Graphics graphics) {
        if (!ready) return;
        Game.busy = true;
        if (needsRepaint) {
            if (platform == 3 && backImage != null) {
                if (fullRedraw) {
                    graphics.setColor(0xAFC8E4);
                    graphics.fillRect(0, 0, GameMap.screenWidth, GameMap.screenHeight);
                    graphics.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(titleImage, GameMap.screenWidth >> 1, 3, Graphics.TOP | Graphics.HCENTER);
                    int titleHeight = titleImage.getHeight();
                    // The column artwork starts just under the title, pulled up by 12, 6 or 5
                    // pixels depending on the title height. For example, a title 50 high places
                    // the columns at 50 - 6 + 3 = 47.
                    int columnY = titleHeight - (titleHeight > 70 ? 12 : (titleHeight > 40 ? 6 : 5)) + 3;
                    graphics.drawImage(columnImage, GameMap.screenWidth - bottomImage.getWidth() >> 1, columnY, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(columnImage, GameMap.screenWidth + bottomImage.getWidth() >> 1, columnY, Graphics.TOP | Graphics.RIGHT);
                    graphics.drawImage(bottomImage, GameMap.screenWidth - bottomImage.getWidth() >> 1, GameMap.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                }
            } else {
                super.paint(graphics);
            }
            fullRedraw = false;
            int firstItem = 0;
            int end = itemIds.length;
            if (scrollable) {
                // pick the first item so that the selected one stays inside the visible rows
                int sum = 0;
                // sum is the number of rows up to and including the selection. Leading items are
                // skipped until those rows fit in cellCount, which keeps the selected item on
                // screen.
                for (int i = 0; i <= selected; i++) {
                    sum += itemRows[i];
                }
                int offset = 0;
                if (sum > cellCount) {
                    for (int i = 0; i <= selected; i++) {
                        if (sum - offset <= cellCount) {
                            firstItem = i;
                            break;
                        }
                        offset += itemRows[i];
                    }
                }
                int run = 0;
                for (int i = firstItem; i < itemIds.length; i++) {
                    // end is the first item whose rows would overflow the box, so a partly visible
                    // item is not drawn.
                    if ((run += itemRows[i]) > cellCount) {
                        end = i;
                        break;
                    }
                }
                if (platform != 3 || backImage == null) {
                    drawSlider(graphics, end - firstItem, firstItem);
                    graphics.setClip(left, anchorY, width, height);
                }
            }
            int rowY = top;
            int textPad = 0;
            if (platform == 3 && backImage != null) {
                rowY = 3 + titleImage.getHeight();
                textPad = (itemImage.getHeight() - ItemUtil.lineHeight) >> 1;
            }
            // scrollOffset collects the rows drawn above the selection. The idle highlight uses it
            // to find the selected row's Y.
            scrollOffset = 0;
            for (int i = firstItem; i < end; i++) {
                short[] text;
                if (itemData == null) {
                    text = ItemUtil.loadString(itemIds[i]);
                } else {
                    text = ItemUtil.formatString(itemIds[i], itemData[i]);
                }
                if (platform == 3 && backImage != null) {
                    graphics.drawImage(itemImage, GameMap.screenWidth >> 1, rowY, Graphics.TOP | Graphics.HCENTER);
                    ItemUtil.drawText(graphics, text, GameMap.screenWidth - text.length * ItemUtil.charWidth >> 1, rowY + textPad);
                    graphics.setClip(0, 0, GameMap.screenWidth, GameMap.screenHeight);
                    if (i == selected) {
                        graphics.drawImage(itemSelImage, GameMap.screenWidth - itemImage.getWidth() >> 1, rowY, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(itemSelImage, GameMap.screenWidth + itemImage.getWidth() >> 1, rowY, Graphics.TOP | Graphics.RIGHT);
                    }
                    rowY = rowY + itemImage.getHeight() + 2;
                } else {
                    if (mode == 1) {
                        if (itemSprites != null) {
                            short gap = 0;
                            if (multiSelect) {
                                gap = (short) (ItemUtil.spriteRects[5][2] + 3);
                            }
                            ItemUtil.drawSpriteAt(graphics, itemSprites[i][0], itemSprites[i][1], left + 6 + gap, rowY);
                        }
                        if (multiSelect) {
                            ItemUtil.drawSpriteAt(graphics, 5, checked[i] ? 10 : 9, left + 6, rowY + 1);
                        }
                    }
                    if (i < selected) {
                        // scrollOffset is counted only on the plain path. The skinned path returns
                        // before drawing the highlight, so it never needs it.
                        scrollOffset += itemRows[i];
                    }
                    if (itemRows[i] == 1) {
                        ItemUtil.drawText(graphics, text, textX, rowY);
                    } else {
                        ItemUtil.drawWrappedText(graphics, text, 0, textX, rowY, charsPerRow, itemRows[i], rowHeight);
                    }
                    rowY += rowHeight * itemRows[i];
                }
            }
            needsRepaint = false;
            System.gc();
        } else {
            // When nothing changed, the skinned list draws nothing. The plain list redraws only
            // the pulsing highlight.
            if (platform == 3 && backImage != null) {
                Game.busy = false;
                return;
            }
            // pulsing grey: the same level in red, green and blue
            int color = 0x10101 * ((Math.abs(24 - Game.animTick) << 1) * 220 / 48);
            int highlightWidth;
            if (scrollable) {
                highlightWidth = left + width - 6 - 3 - textX;
                drawScrollArrows(graphics, color);
            } else {
                highlightWidth = charsPerRow * ItemUtil.charWidth + 3;
            }
            graphics.setClip(left, anchorY, width, height);
            // The highlight spans every row of the selected item, from rowHeight *
            // itemRows[selected].
            ItemUtil.drawFrame(graphics, textX - 2, top + (rowHeight * scrollOffset) - 2, highlightWidth, rowHeight * itemRows[selected], true, -1, color, color);
        }
        Game.busy = false;
    }
}
