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

    public final void layout()
    {
        dirty = false;
        super.layout();
        int i = (screenHeight - 12) / ItemUtil.charHeight;
        int j = columnCount();
        visibleRows = boxHeight;
        // Rows that fit on screen are i; columns are capped at j. Text longer than the whole grid
        // skips the fitting loop and takes every row.
        if (glyphs.length > i * j) {
            visibleRows = i;
        } else {
            // grow rows and columns together until the text fits or the limits are reached
            for (visibleCols = 1; ; visibleRows++, visibleCols++) {
                if (visibleRows > i) {
                    visibleRows = i;
                }
                if (visibleCols > j) {
                    visibleCols = j;
                }
                if (glyphs.length <= visibleRows * visibleCols || visibleRows == i && visibleCols == j) {
                    break;
                }
            }
        }
        // Pages are counted with the chosen row height. Beyond j columns, one row is given up for
        // the scroll bar and the count is redone with the shorter rows.
        if ((totalCols = ItemUtil.pageCount(glyphs, visibleRows)) > j) {
            visibleCols = j;
            visibleRows--;
            totalCols = ItemUtil.pageCount(glyphs, visibleRows);
            scrollable = true;
        } else {
            visibleCols = totalCols;
            scrollable = false;
        }
        // Two extra rows frame the text, plus a third when scrolling. With charHeight 10 and 5
        // rows scrolling that is 80, but never more than screenHeight.
        boxHeight = Math.min((visibleRows + (scrollable ? 3 : 2)) * ItemUtil.charHeight, screenHeight);
        boxWidth = marginX + BaseScreen.borderWidth + BaseScreen.cellSize * visibleCols;
        boxY = fixedY == 0 && fixedYSet == 0 ? GameMap.viewHeight - boxHeight >> 1 : fixedY;
        boxX = fixedX > 1 ? fixedX : GameMap.viewWidth - boxWidth >> 1;
        // textX is derived from boxY and textY from boxX, so the names hold the swapped axes.
        textX = boxY + 6;
        textY = boxX + marginX;
        dirty = true;
        if (mode == 24) {
            int k;
            // The side panel takes itemHeight per selected entry plus 10 of padding. If the box
            // would then pass maxWidth, rows shrink to fit the space instead.
            if ((k = itemHeight * GameMap.selected.size() + 6 + 4) + boxWidth > maxWidth) {
                itemHeight = (maxWidth - boxWidth - 6) / GameMap.selected.size();
                boxWidth = maxWidth;
            } else {
                boxWidth += k;
            }
            boxWidth = Math.min(boxWidth, maxWidth);
            boxX = GameMap.viewWidth - boxWidth >> 1;
            boxHeight = Math.min(112, screenHeight);
            boxY = GameMap.viewHeight - boxHeight >> 1;
            textX = boxY + 6;
            textY = boxX + marginX;
        }
    }

    public final void onKey(int keyCode)
    {
        dirty = true;
        Game.inputState = 1;
        int i = keyMap.getAction(keyCode);
        // Confirm only picks choices[1] when exactly two choices exist; otherwise confirm falls
        // through to scrolling or the key sequence.
        if (((i == 1) || (i == Game.confirmAction)) && (choices.length == 2)) {
            lastChoice = String.valueOf(choices[1]);
            Game.refresh();
        } else if ((i == 0) || (i == 10) || (i == Game.backAction)) {
            lastChoice = String.valueOf(choices[0]);
            Game.refresh();
        } else if (scrollable) {
            int j = 0;
            if (i == 2) {
                j = -1;
            } else if (i == 3) {
                j = 1;
            } else if (i == 7) {
                j = -visibleCols;
            } else if (i == 9) {
                j = visibleCols;
            }
            if (j != 0) {
                scrollPos += j;
                if (scrollPos < 0) {
                    scrollPos = 0;
                }
                // Keeps the first shown column within 0 to totalCols - visibleCols. The lower
                // clamp runs first, so the upper bound wins if the two conflict.
                if (scrollPos > totalCols - visibleCols) {
                    scrollPos = totalCols - visibleCols;
                }
            }
        } else if (caption.equals(ItemUtil.getText((short) 133))) {
            // debug commands, available once the key sequence in cheatCode has been entered
            if (cheatPos >= cheatCode.length) {
                cheatPos = 0;
                if (i == 6) {
                    GameMap.select(0, 0, GameMap.cursorX, GameMap.cursorY, GameMap.unitId);
                } else if (i == 2) {
                    if (GameMap.turn > 0) {
                        GameMap.turn++;
                        // Skips empty turns but stops at 23, so the loop always ends.
                        for (; (GameMap.isEmpty(GameMap.turn)) && (GameMap.turn < 23); GameMap.turn++);
                        System.gc();
                        Game.setState((byte) 4);
                    }
                } else if (i == 7) {
                    short k = GameMap.toTile(GameMap.viewX + (GameMap.viewW >> 1), GameMap.cursorX);
                    short m = GameMap.toTile(GameMap.viewY + (GameMap.viewH >> 1), GameMap.cursorY);
                    if (ItemUtil.hasFlag(GameMap.flags[k][m], (byte) 2)) {
                        GameMap.addObject(new MapObject(GameMap.unitId, (short) k, (short) m,
                                (byte) (GameMap.canBuildAt(k, m) ? 19 : 23), (byte) 1, (short) 0), -1);
                    }
                } else if (i == 4) {
                    Stats.supply[GameMap.unitId] = 100000;
                    GameMap.ammo[GameMap.unitId] = 100000;
                } else if (i == 5) {
                    GameMap.fuel[GameMap.unitId] = 10000;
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
                    this.glyphs = ItemUtil.toGlyphs(Runtime.getRuntime().totalMemory() + "%" + Runtime.getRuntime().freeMemory() + "%[" + k + "%]" + m);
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
            drawing = false;
            if (scrollable) {
                drawScrollBar(g, visibleCols, scrollPos);
            }
            System.gc();
            ItemUtil.drawText(g, glyphs, scrollPos, textX, textY, visibleRows, visibleCols, BaseScreen.cellSize);
            if (mode == 24) {
                GameMap.drawPanel(g, textX, textY + visibleCols * BaseScreen.cellSize + 4, visibleRows * ItemUtil.charHeight + 6 - 1,
                        GameMap.selected.size() * itemHeight + 6);
            }
            dirty = false;
            Game.busy = false;
        } else if (scrollable) {
            // Brightness follows the distance of animTick from 24, scaled to at most 220 when
            // animTick is 0 or 48, and is copied into all three colour channels.
            drawScrollHint(g, 0x10101 * ((Math.abs(24 - Game.animTick) << 1) * 220 / 48));
        }
    }

    public final void setText(short key, Object[] args)
    {
        this.glyphs = ItemUtil.format(key, args);
    }
}
