/*
 * Holds one object on the map: owner and type are fixed at construction. It starts active with
 * radius 9, frame 0, and target and parent ids of -1.
 */
import java.util.Vector;

public final class MapObject {

  public final byte owner;
  public byte animFrame;
  public short power;
  public short posX;
  public short posY;
  public short startX;
  public short startY;
  public byte level;
  public byte radius;
  public byte facing;
  public short hitPoints;
  public final byte type;
  public byte active;
  public byte phase;
  public Vector children;
  public short targetId = -1;
  public short parentId = -1;
  /**
   * x and y go only to startX and startY, so posX and posY keep their default of zero.
   */
  public MapObject( byte owner, short x, short y, byte type, byte level, short power  ) {
    this.owner = owner;
    startX = x;
    startY = y;
    this.type = type;
    this.level = level;
    this.power = power;
    active = 1;
    radius = 9;

    animFrame = 0;
    // Only types whose property 10 is 4 keep a list of children; for others children stays null.
    if ( Stats.unitTypes[ type ][ 10 ] == 4 )
      children = new Vector();
  }
}
