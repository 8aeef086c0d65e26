package DraraVo.Engine;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TFACommand {
    public static final int kCommandMove = 0;
    public static final int kCommandDrop = 1;
    public static final int kCommandShoot = 2;

    public static final int kCommandLaser = 3;
    public static final int kCommandNuke = 4;
    public static final int kCommandShield = 5;
    public static final int kCommandSeeker = 6;
    public static final int kCommandSetBaseTarget = 7;

    public static final int kCommandBaseSuicide = 8;
    public static final int kCommandTankSuicide = 9;
    /**
     * This shares the value 9 with kCommandTankSuicide and marks the last player command; higher
     * codes control the game.
     */
    public static final int kCommandLastPlayer = 9;

    public static final int kCommandTimeSynch = 10;

    public static final int kCommandInitGame = 11;
    public static final int kCommandStartGame = 12;

    // No-op command used to indicate that a client is ready to rock
    public static final int kCommandGameReady = 13;

    // Directions
    public static final int kNorth = 0;
    /**
     * These are the only values TFACoord.Move(int) accepts; anything else leaves the coordinate
     * unchanged.
     */
    public static final int kSouth = 1;
    public static final int kEast = 2;
    public static final int kWest = 3;
    public static final int kNorthEast = 4;
    public static final int kNorthWest = 5;
    public static final int kSouthEast = 6;
    public static final int kSouthWest = 7;

    private int iCommand; // See constants above
    private TFAItemRef iActor; //Actor (object) of the command

    private TFACoord iCoordParam;

    // Multi-purpose parameter.  long should be large enough to
    // hold all our other numbers.
    private long iLongParam = -1;

    // Use with no parameters
    public TFACommand(int aId, TFAItemRef aItemRef) {
        iCommand = aId;
        iActor = aItemRef;
    }

    // Use with TFACoord parameters
    public TFACommand(int aId, TFAItemRef aItemRef, TFACoord aCoord) {
        iCommand = aId;
        iActor = aItemRef;
        iCoordParam = aCoord;
    }

    // Use with whole number parameters
    public TFACommand(int aId, TFAItemRef aItemRef, int aParam) {
        iCommand = aId;
        iActor = aItemRef;
        // -1 marks "no parameter". send omits a -1 value, and recv then leaves the default -1, so
        // it still round-trips.
        iLongParam = (long)aParam;
    }

    // General long param case.
    public TFACommand(int aId, TFAItemRef aItemRef, long aParam) {
        iCommand = aId;
        iActor = aItemRef;
        iLongParam = aParam;
    }

    /* Accessors / Mutators */
    public int Command() {
        return iCommand;
    }

    public TFAItemRef ItemRef() {
        return iActor;
    }

    // "Direction()" and ItemType () just act as appropriately
    // named aliases for the iLongParam field.
    public int Direction() {
        // The long is truncated to int here.
        return (int)iLongParam;
    }

    public long ItemType() {
        return iLongParam;
    }

    public TFACoord Coord() {
        return iCoordParam;
    }

    public void SetItemRef(TFAItemRef aRef) {
        iActor = aRef;
    }

  public void send(DataOutputStream aOutStream) throws IOException
  {
    // Write out all values to the stream
    aOutStream.writeInt(iCommand);
    // The wire layout is command, item, owner and uid as ints, then a type byte: 0 for none, 1 for
    // two coordinate ints, 2 for one long. recv must read in exactly this order.
    aOutStream.writeInt(iActor.iItem);
    aOutStream.writeInt(iActor.iOwner);
    aOutStream.writeInt(iActor.iUid);

    byte paramType = 0;
    // When both are set, only the coordinate is sent and the long parameter is lost.
    if (iCoordParam != null)
    {
      paramType = 1;
      aOutStream.writeByte(paramType);
      aOutStream.writeInt(iCoordParam.iX);
      aOutStream.writeInt(iCoordParam.iY);
            }
            else if (iLongParam != -1)
            {
                paramType = 2;
                aOutStream.writeByte(paramType);
                aOutStream.writeLong(iLongParam);
            }
            else
            {
                aOutStream.writeByte(paramType);
            }

        // Force the data to be sent immediately over the network
    aOutStream.flush();
    }

  public static TFACommand recv(DataInputStream aInStream)
      throws IOException
  {
    // Read in data from the stream and recreate Command from it
    int command = aInStream.readInt();
    int actitem = aInStream.readInt();
    int actown = aInStream.readInt();
    int actuid = aInStream.readInt();

    TFACommand result =
        new TFACommand(command, new TFAItemRef(actown, actitem, actuid));

    byte paramType = aInStream.readByte();
    if (paramType == 1)
    {
      int x = aInStream.readInt();
      int y = aInStream.readInt();
      try
      {
        result.iCoordParam = new TFACoord(x, y);
                }
                catch (FAException e)
                {
                    // The command is still returned, but its Coord() is null.
                    System.out.println("ERROR!  Read invalid TFACoord param over network.");
        }
    }
    else if (paramType == 2)
    {
      result.iLongParam = aInStream.readLong();
    }

    return result;
  }

    public static TFACommand createFromData(byte [] b) throws IOException {
        DataInputStream stream =
            new DataInputStream(new ByteArrayInputStream(b));
        // b must hold a whole command; a short array makes the reads throw EOFException.
        return recv(stream);
    }

}
