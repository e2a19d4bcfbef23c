import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Sets up, loads and saves the game. Record store "option": record 1 holds the options, records 2
 * to 5 the saved games of slots 0 to 3. All five are created at once; a free slot holds no data.
 */
public final class Engine {
    /** The slot of the game in play plus 1, or 0 while it has none. */
    public static byte saveSlot;

    /**
     * 1 loads the game of record saveSlot + 1; 2 sets up a new game at GameMap.level; 3 sets one up
     * when 2 did not (mode 0) and enters play.
     */
    public static final void start(byte what) {
        if (what == 1) {
            load();
        } else if (what == 2 || GameMap.gameMode == 0) {
            newGame();
        }
        if (what == 3) {
            Game.instance.restart(false);
        }
    }

    /** Turn 1 of the first player, with full stocks, no objects and open ground the size of the view. */
    private static void newGame() {
        GameMap.turn = 1;
        GameMap.currentPlayer = 0;
        GameMap.activePlayer = 0;
        for (int i = 0; i < Stats.supply.length; i++) {
            Stats.supply[i] = 1000;
            GameMap.ammo[i] = 100;
            GameMap.fuel[i] = 100;
        }
        GameMap.objects.removeAllElements();
        GameMap.typeMap.clear();
        GameMap.selected.removeAllElements();
        GameMap.countMap.clear();
        GameMap.unitCount = 0;
        // no level maps ship with the game: every tile is plain open ground
        GameMap.flags = new byte[GameMap.columns][GameMap.rows];
        for (int i = 0; i < GameMap.columns; i++) {
            for (int j = 0; j < GameMap.rows; j++) {
                GameMap.flags[i][j] = 4;
            }
        }
        GameMap.scrollX = 0;
        GameMap.scrollY = 0;
    }

    private static RecordStore open() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("option", true);
        if (rs.getNumRecords() == 0) {
            byte[] options = options();
            rs.addRecord(options, 0, options.length);
            for (int i = 0; i < 4; i++) {
                rs.addRecord(null, 0, 0);
            }
        }
        return rs;
    }

    private static byte[] options() {
        byte[] data = new byte[GameScreen.options.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (GameScreen.options[i] ? 1 : 0);
        }
        return data;
    }

    /** Writes the options to record 1. */
    public static final void saveOptions() {
        RecordStore rs = null;
        try {
            rs = open();
            byte[] data = options();
            rs.setRecord(1, data, 0, data.length);
        } catch (Exception e) {
        } finally {
            close(rs);
        }
    }

    /** Saves the game in play to its own slot, else the first free one, else slot 0. */
    public static final void save() {
        RecordStore rs = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(GameMap.gameMode);
            out.writeByte(GameMap.level);
            out.writeByte(GameMap.playerCount);
            out.writeByte(GameMap.turn);
            for (int i = 0; i < GameMap.playerCount; i++) {
                out.writeInt(Stats.supply[i]);
                out.writeInt(GameMap.ammo[i]);
                out.writeInt(GameMap.fuel[i]);
            }
            out.writeShort(GameMap.objects.size());
            for (int i = 0; i < GameMap.objects.size(); i++) {
                MapObject o = (MapObject) GameMap.objects.elementAt(i);
                out.writeByte(o.owner);
                out.writeShort(o.posX);
                out.writeShort(o.posY);
                out.writeByte(o.type);
                out.writeByte(o.level);
                out.writeShort(o.power);
            }
            byte[] data = bytes.toByteArray();
            rs = open();
            int slot = saveSlot - 1;
            for (int i = 0; slot < 0 && i < 4; i++) {
                if (rs.getRecord(i + 2) == null) {
                    slot = i;
                }
            }
            if (slot < 0) {
                slot = 0;
            }
            rs.setRecord(slot + 2, data, 0, data.length);
            saveSlot = (byte) (slot + 1);
        } catch (Exception e) {
        } finally {
            close(rs);
        }
    }

    private static void load() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("option", false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(saveSlot + 1)));
            newGame();
            GameMap.gameMode = in.readByte();
            GameMap.setLevel(in.readByte());
            GameMap.playerCount = in.readByte();
            GameMap.turn = in.readByte();
            for (int i = 0; i < GameMap.playerCount; i++) {
                Stats.supply[i] = in.readInt();
                GameMap.ammo[i] = in.readInt();
                GameMap.fuel[i] = in.readInt();
            }
            for (int n = in.readShort(); n > 0; n--) {
                GameMap.addObject(new MapObject(in.readByte(), in.readShort(), in.readShort(), in.readByte(), in.readByte(), in.readShort()), -1);
            }
        } catch (Exception e) {
        } finally {
            close(rs);
        }
    }

    /** Closes the store, if it was opened. */
    public static final void close(RecordStore rs) {
        try {
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
