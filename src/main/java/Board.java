/*
 * Holds one board's state: size, kind, rate and spawn table come from the constructor, while a 3
 * by 3 grid, the cursor and link start at -1 and six stat counters start at zero.
 */
import java.util.Vector;

public final class Board {

  public static short tileSize;
  public final short width, height;
  public short rate;
  public byte owner;
  public byte kind;
  public final short[] spawnTable;
  public final byte[][] grid;
  public short limit;
  public byte cursorCol, cursorRow;
  /**
   * One counter per entry of Stats.unitTypes, so the length follows that table.
   */
  public final byte[] counts = new byte[ Stats.unitTypes.length ];
  public final Vector events;
  public final short[] stats;
  public short ticks;
  public short delay;
  public short timer;
  public byte mode;
  public byte link;
  public byte cycle;

  public Board(  byte kind, short width, short height, short rate, short[] spawn ) {
    this.kind = kind;
    this.rate = rate;
    this.width = width;
    this.height = height;
    spawnTable = spawn;
    events = new Vector();
    grid = new byte[][] { { -1, -1, -1 }, { -1, -1, -1 }, { -1, -1, -1 } };
    stats = new short[] { 0, 0, 0, 0, 0, 0 };
    link = (byte) -1;
    cursorRow = (byte) -1;
    cursorCol = (byte) -1;
  }

}
