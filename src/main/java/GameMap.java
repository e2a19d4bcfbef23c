import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's state: the screen and the tiles in view, the game in play and the objects on its map.
 */
public final class GameMap {
    public static int screenWidth;
    public static int screenHeight;
    /** The cell size of a tile, in pixels. */
    public static int tileSize;
    /** Tiles in view. */
    public static int columns;
    public static int rows;
    /** The first tile in view. */
    public static int scrollX;
    public static int scrollY;
    /** The 3 by 3 tile map buffer and its place. */
    public static int bufferX;
    public static int bufferY;
    public static Image bufferImage;
    /** The intro's five points. */
    public static final int[] introX = new int[5];
    public static final int[] introY = new int[5];

    public static byte gameMode;
    public static byte level;
    public static byte playerCount;
    /** The ids of the campaign's seats. */
    public static final byte[] players = { 0, 1, 2, 3 };
    public static byte currentPlayer;
    /** The player in turn. */
    public static byte activePlayer;
    public static int turn;
    public static final int[] ammo = new int[7];
    public static final int[] fuel = new int[7];

    /** Per tile; bit 2: an object may be placed there. */
    public static byte[][] flags;
    /** The cursor, in pixels from the view's centre. */
    public static int cursorX;
    public static int cursorY;
    public static final Vector objects = new Vector();
    /** Type name to the objects of that type. */
    public static final Hashtable typeMap = new Hashtable();
    /** The types (Byte) selected, each once, and type name to the selected objects. */
    public static final Vector selected = new Vector();
    public static final Hashtable countMap = new Hashtable();
    public static int unitCount;
    public static final String[] typeNames = new String[25];

    public static final void setLevel(byte l) {
        level = l;
    }

    public static final void updateLayout() {
        columns = screenWidth / tileSize;
        rows = screenHeight / tileSize;
    }

    /** The tile that offset pixels reach from tile. */
    public static final short toTile(int tile, int offset) {
        return (short) (tile + offset / tileSize);
    }

    /** Puts a new object on its start tile and files it under its type's name; index -1 appends. */
    public static final void addObject(MapObject o, int index) {
        o.posX = o.startX;
        o.posY = o.startY;
        if (index < 0) {
            objects.addElement(o);
        } else {
            objects.insertElementAt(o, index);
        }
        file(typeMap, o);
    }

    /** Files the object under its type's name in the map; true when it is the first of its type there. */
    private static boolean file(Hashtable map, MapObject o) {
        String name = typeNames[o.type];
        Vector v = (Vector) map.get(name);
        if (v == null) {
            map.put(name, v = new Vector());
        }
        v.addElement(o);
        return v.size() == 1;
    }

    /** No object stands on the tile. */
    public static final boolean canBuildAt(int tx, int ty) {
        for (Enumeration e = objects.elements(); e.hasMoreElements();) {
            MapObject o = (MapObject) e.nextElement();
            if (o.posX == tx && o.posY == ty) {
                return false;
            }
        }
        return true;
    }

    /** Selects the player's objects on the cursor's tile moved by dx, dy. */
    public static final void select(int dx, int dy, int cx, int cy, byte player) {
        int tx = toTile(scrollX + (columns >> 1), cx) + dx;
        int ty = toTile(scrollY + (rows >> 1), cy) + dy;
        selected.removeAllElements();
        countMap.clear();
        for (Enumeration e = objects.elements(); e.hasMoreElements();) {
            MapObject o = (MapObject) e.nextElement();
            if (o.owner == player && o.posX == tx && o.posY == ty && file(countMap, o)) {
                selected.addElement(new Byte(o.type));
            }
        }
        unitCount = selected.size();
    }

    /** The player whose turn it is (turns go round the seats) has no object on the map. */
    public static final boolean isEmpty(int t) {
        int player = (t - 1) % playerCount;
        for (Enumeration e = objects.elements(); e.hasMoreElements();) {
            if (((MapObject) e.nextElement()).owner == player) {
                return false;
            }
        }
        return true;
    }

    /** A frame with one row per selected type: its name. */
    public static final void drawPanel(Graphics g, int px, int py, int w, int h) {
        ItemUtil.drawFrame(g, px, py, w, h, false, 0x977251);
        for (int i = 0; i < selected.size(); i++) {
            ItemUtil.drawText(g, typeNames[((Byte) selected.elementAt(i)).byteValue()], px + 3, py + 3 + i * ((h - 6) / selected.size()));
        }
    }

    /**
     * Lists the saved games, a label each with its level and turn, as a one-choice list of type 23.
     * Slots fill from 0 without a gap, so a game's index in the list is its slot.
     */
    public static final void resumeGame() {
        Vector games = new Vector();
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("option", false);
            byte[] data;
            // a save begins with its mode, level, player count and turn (Engine.save)
            for (int id = 2; id <= 5 && (data = rs.getRecord(id)) != null; id++) {
                games.addElement(new Object[] { new Short((short) (275 + data[1] - 1)), new Integer(data[3]) });
            }
        } catch (Exception e) {
        } finally {
            Engine.close(rs);
        }
        short[] items = new short[games.size()];
        Object[][] data = new Object[items.length][];
        for (int i = 0; i < items.length; i++) {
            items[i] = 135;
            data[i] = (Object[]) games.elementAt(i);
        }
        Game.showCheckMenu((byte) 23, false, null, items, null, data, null, (short) 255, (byte) 2);
    }
}
