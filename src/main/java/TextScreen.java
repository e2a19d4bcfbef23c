import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextScreen extends BaseScreen
{
    private static final byte[] cheatCode = new byte[] { 8, 8, 8, 8, 8, 8, 8 };
    private static byte cheatPos;
    private short[] glyphs;
    private static int panelRowHeight = 10;
    private boolean dirty;

    public final void reset()
    {
        super.reset();
        this.glyphs = null;
        panelRowHeight = 10;
    }

    public final void computeLayout()
    {
        dirty = false;
        super.computeLayout();
        int maxChars = (maxWidth - 12) / ItemUtil.charWidth;
        int maxRows = getVisibleCount();
        charsPerRow = width;
        // A row holds at most maxChars characters, and at most maxRows rows fit. Text longer than
        // the whole grid skips the fitting loop and takes the widest rows.
        if (glyphs.length > maxChars * maxRows) {
            charsPerRow = maxChars;
        } else {
            // grow rows and columns together until the text fits or the limits are reached
            for (cellCount = 1; ; charsPerRow++, cellCount++) {
                if (charsPerRow > maxChars) {
                    charsPerRow = maxChars;
                }
                if (cellCount > maxRows) {
                    cellCount = maxRows;
                }
                if (glyphs.length <= charsPerRow * cellCount || charsPerRow == maxChars && cellCount == maxRows) {
                    break;
                }
            }
        }
        // Rows are counted at the chosen width. Beyond maxRows rows, one character a row is given
        // up for the scroll bar and the rows are counted again.
        if ((maxValue = ItemUtil.countLines(glyphs, charsPerRow)) > maxRows) {
            cellCount = maxRows;
            charsPerRow--;
            maxValue = ItemUtil.countLines(glyphs, charsPerRow);
            scrollable = true;
        } else {
            cellCount = maxValue;
            scrollable = false;
        }
        // Two extra characters frame the text, plus a third when scrolling. With charWidth 10 and 5
        // characters a row, scrolling, that is 80, but never more than maxWidth.
        width = Math.min((charsPerRow + (scrollable ? 3 : 2)) * ItemUtil.charWidth, maxWidth);
        height = labelHeight + BaseScreen.padding + BaseScreen.rowHeight * cellCount;
        left = leftInset == 0 && rightInset == 0 ? GameMap.screenWidth - width >> 1 : leftInset;
        anchorY = topInset > 1 ? topInset : GameMap.screenHeight - height >> 1;
        // textX is derived from left and top from anchorY.
        textX = left + 6;
        top = anchorY + labelHeight;
        dirty = true;
        if (type == 24) {
            // The side panel takes panelRowHeight per selected entry plus 10 of padding. If the box
            // would then pass maxHeight, rows shrink to fit the space instead.
            int panelHeight = panelRowHeight * GameMap.selected.size() + 6 + 4;
            if (panelHeight + height > maxHeight) {
                panelRowHeight = (maxHeight - height - 6) / GameMap.selected.size();
                height = maxHeight;
            } else {
                height += panelHeight;
            }
            height = Math.min(height, maxHeight);
            anchorY = GameMap.screenHeight - height >> 1;
            width = Math.min(112, maxWidth);
            left = GameMap.screenWidth - width >> 1;
            textX = left + 6;
            top = anchorY + labelHeight;
        }
    }

    public final void select(int keyCode)
    {
        dirty = true;
        Game.inputState = 1;
        int action = keyMap.toAction(keyCode);
        // The right soft key only picks softKeys[1] when exactly two soft keys exist; otherwise it
        // falls through to scrolling or the key sequence.
        if (((action == 1) || (action == Game.keyClear)) && (softKeys.length == 2)) {
            result = String.valueOf(softKeys[1]);
            Game.goBack();
        } else if ((action == 0) || (action == 10) || (action == Game.popupClose)) {
            result = String.valueOf(softKeys[0]);
            Game.goBack();
        } else if (scrollable) {
            int step = 0;
            if (action == 2) {
                step = -1;
            } else if (action == 3) {
                step = 1;
            } else if (action == 7) {
                step = -cellCount;
            } else if (action == 9) {
                step = cellCount;
            }
            if (step != 0) {
                selected += step;
                if (selected < 0) {
                    selected = 0;
                }
                // Keeps the first shown row within 0 to maxValue - cellCount. The lower
                // clamp runs first, so the upper bound wins if the two conflict.
                if (selected > maxValue - cellCount) {
                    selected = maxValue - cellCount;
                }
            }
        } else if (titleIds.equals(ItemUtil.loadString((short) 133))) {
            // debug commands, available once the key sequence in cheatCode has been entered
            if (cheatPos >= cheatCode.length) {
                cheatPos = 0;
                if (action == 6) {
                    GameMap.select(0, 0, GameMap.cursorX, GameMap.cursorY, GameMap.activePlayer);
                } else if (action == 2) {
                    if (GameMap.turn > 0) {
                        GameMap.turn++;
                        // Skips empty turns but stops at 23, so the loop always ends.
                        for (; (GameMap.isEmpty(GameMap.turn)) && (GameMap.turn < 23); GameMap.turn++);
                        System.gc();
                        Game.setState((byte) 4);
                    }
                } else if (action == 7) {
                    short tileX = GameMap.toTile(GameMap.scrollX + (GameMap.columns >> 1), GameMap.cursorX);
                    short tileY = GameMap.toTile(GameMap.scrollY + (GameMap.rows >> 1), GameMap.cursorY);
                    if (ItemUtil.isBitSet(GameMap.flags[tileX][tileY], (byte) 2)) {
                        GameMap.addObject(new MapObject(GameMap.activePlayer, tileX, tileY,
                                (byte) (GameMap.canBuildAt(tileX, tileY) ? 19 : 23), (byte) 1, (short) 0), -1);
                    }
                } else if (action == 4) {
                    Stats.supply[GameMap.activePlayer] = 100000;
                    GameMap.ammo[GameMap.activePlayer] = 100000;
                } else if (action == 5) {
                    GameMap.fuel[GameMap.activePlayer] = 10000;
                } else if (action == 8) {
                    int objectCount = 0;
                    int selectedCount = 0;
                    for (int n = 0; n < GameMap.unitCount; n++) {
                        String str = GameMap.typeNames[((Byte)GameMap.selected.elementAt(n)).byteValue()];
                        Object o;
                        if ((o = GameMap.typeMap.get(str)) != null) {
                            objectCount += ((Vector)o).size();
                        }
                        if ((o = GameMap.countMap.get(str)) != null) {
                            selectedCount += ((Vector)o).size();
                        }
                    }
                    this.glyphs = ItemUtil.encodeString(Runtime.getRuntime().totalMemory() + "%" + Runtime.getRuntime().freeMemory() + "%[" + objectCount + "%]" + selectedCount);
                }
            } else if (cheatCode[cheatPos] == action) {
                cheatPos++;
            } else {
                cheatPos = 0;
            }
        }
    }

    public final void paint(Graphics g)
    {
        // A full redraw happens only after layout or a key press; other frames just animate the
        // scroll hint.
        if (dirty) {
            Game.busy = true;
            super.paint(g);
            fullRedraw = false;
            if (scrollable) {
                drawSlider(g, cellCount, selected);
            }
            System.gc();
            ItemUtil.drawWrappedText(g, glyphs, selected, textX, top, charsPerRow, cellCount, BaseScreen.rowHeight);
            if (type == 24) {
                GameMap.drawPanel(g, textX, top + cellCount * BaseScreen.rowHeight + 4, charsPerRow * ItemUtil.charWidth + 6 - 1,
                        GameMap.selected.size() * panelRowHeight + 6);
            }
            dirty = false;
            Game.busy = false;
        } else if (scrollable) {
            // Brightness follows the distance of animTick from 24, scaled to at most 220 when
            // animTick is 0 or 48, and is copied into all three colour channels.
            drawScrollArrows(g, 0x10101 * ((Math.abs(24 - Game.animTick) << 1) * 220 / 48));
        }
    }

    public final void setText(short key, Object[] args)
    {
        this.glyphs = ItemUtil.formatString(key, args);
    }
}
