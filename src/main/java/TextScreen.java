import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextScreen extends BaseScreen
{
    private static final byte[] cheatCode = new byte[] { 8, 8, 8, 8, 8, 8, 8 };
    private static byte cheatPos;
    private short[] glyphs;
    private static int itemHeight = 10;
    private boolean dirty;

    public final void reset()
    {
        super.reset();
        this.glyphs = null;
        itemHeight = 10;
    }

    public final void computeLayout()
    {
        dirty = false;
        super.computeLayout();
        int i = (maxWidth - 12) / ItemUtil.charWidth;
        int j = getVisibleCount();
        charsPerRow = width;
        // Rows that fit on screen are i; columns are capped at j. Text longer than the whole grid
        // skips the fitting loop and takes every row.
        if (glyphs.length > i * j) {
            charsPerRow = i;
        } else {
            // grow rows and columns together until the text fits or the limits are reached
            for (cellCount = 1; ; charsPerRow++, cellCount++) {
                if (charsPerRow > i) {
                    charsPerRow = i;
                }
                if (cellCount > j) {
                    cellCount = j;
                }
                if (glyphs.length <= charsPerRow * cellCount || charsPerRow == i && cellCount == j) {
                    break;
                }
            }
        }
        // Pages are counted with the chosen row height. Beyond j columns, one row is given up for
        // the scroll bar and the count is redone with the shorter rows.
        if ((maxValue = ItemUtil.countLines(glyphs, charsPerRow)) > j) {
            cellCount = j;
            charsPerRow--;
            maxValue = ItemUtil.countLines(glyphs, charsPerRow);
            scrollable = true;
        } else {
            cellCount = maxValue;
            scrollable = false;
        }
        // Two extra rows frame the text, plus a third when scrolling. With charHeight 10 and 5
        // rows scrolling that is 80, but never more than screenHeight.
        width = Math.min((charsPerRow + (scrollable ? 3 : 2)) * ItemUtil.charWidth, maxWidth);
        height = labelHeight + BaseScreen.padding + BaseScreen.rowHeight * cellCount;
        left = leftInset == 0 && rightInset == 0 ? GameMap.screenWidth - width >> 1 : leftInset;
        anchorY = topInset > 1 ? topInset : GameMap.screenHeight - height >> 1;
        // textX is derived from left and top from anchorY.
        textX = left + 6;
        top = anchorY + labelHeight;
        dirty = true;
        if (type == 24) {
            int k;
            // The side panel takes itemHeight per selected entry plus 10 of padding. If the box
            // would then pass maxWidth, rows shrink to fit the space instead.
            if ((k = itemHeight * GameMap.selected.size() + 6 + 4) + height > maxHeight) {
                itemHeight = (maxHeight - height - 6) / GameMap.selected.size();
                height = maxHeight;
            } else {
                height += k;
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
        int i = keyMap.toAction(keyCode);
        // Confirm only picks choices[1] when exactly two choices exist; otherwise confirm falls
        // through to scrolling or the key sequence.
        if (((i == 1) || (i == Game.keyClear)) && (softKeys.length == 2)) {
            result = String.valueOf(softKeys[1]);
            Game.goBack();
        } else if ((i == 0) || (i == 10) || (i == Game.popupClose)) {
            result = String.valueOf(softKeys[0]);
            Game.goBack();
        } else if (scrollable) {
            int j = 0;
            if (i == 2) {
                j = -1;
            } else if (i == 3) {
                j = 1;
            } else if (i == 7) {
                j = -cellCount;
            } else if (i == 9) {
                j = cellCount;
            }
            if (j != 0) {
                selected += j;
                if (selected < 0) {
                    selected = 0;
                }
                // Keeps the first shown column within 0 to totalCols - visibleCols. The lower
                // clamp runs first, so the upper bound wins if the two conflict.
                if (selected > maxValue - cellCount) {
                    selected = maxValue - cellCount;
                }
            }
        } else if (titleIds.equals(ItemUtil.loadString((short) 133))) {
            // debug commands, available once the key sequence in cheatCode has been entered
            if (cheatPos >= cheatCode.length) {
                cheatPos = 0;
                if (i == 6) {
                    GameMap.select(0, 0, GameMap.cursorX, GameMap.cursorY, GameMap.activePlayer);
                } else if (i == 2) {
                    if (GameMap.turn > 0) {
                        GameMap.turn++;
                        // Skips empty turns but stops at 23, so the loop always ends.
                        for (; (GameMap.isEmpty(GameMap.turn)) && (GameMap.turn < 23); GameMap.turn++);
                        System.gc();
                        Game.setState((byte) 4);
                    }
                } else if (i == 7) {
                    short k = GameMap.toTile(GameMap.scrollX + (GameMap.columns >> 1), GameMap.cursorX);
                    short m = GameMap.toTile(GameMap.scrollY + (GameMap.rows >> 1), GameMap.cursorY);
                    if (ItemUtil.isBitSet(GameMap.flags[k][m], (byte) 2)) {
                        GameMap.addObject(new MapObject(GameMap.activePlayer, (short) k, (short) m,
                                (byte) (GameMap.canBuildAt(k, m) ? 19 : 23), (byte) 1, (short) 0), -1);
                    }
                } else if (i == 4) {
                    Stats.supply[GameMap.activePlayer] = 100000;
                    GameMap.ammo[GameMap.activePlayer] = 100000;
                } else if (i == 5) {
                    GameMap.fuel[GameMap.activePlayer] = 10000;
                } else if (i == 8) {
                    int k = 0;
                    int m = 0;
                    for (int n = 0; n < GameMap.unitCount; n++) {
                        String str = GameMap.typeNames[((Byte)GameMap.selected.elementAt(n)).byteValue()];
                        Object o;
                        if ((o = GameMap.typeMap.get(str)) != null) {
                            k += ((Vector)o).size();
                        }
                        if ((o = GameMap.countMap.get(str)) != null) {
                            m += ((Vector)o).size();
                        }
                    }
                    this.glyphs = ItemUtil.encodeString(Runtime.getRuntime().totalMemory() + "%" + Runtime.getRuntime().freeMemory() + "%[" + k + "%]" + m);
                }
            } else if (cheatCode[cheatPos] == i) {
                cheatPos = (byte)(cheatPos + 1);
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
                        GameMap.selected.size() * itemHeight + 6);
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
