/*
 * Identifies a game item by owner, item type and unique id. sameAs treats two references as equal
 * only when all three fields match.
 */
package DraraVo.Engine;

/**
 * Players, tanks, pods, etc use this struct to refer to specific items in the
 * game model.  Each item has a unique system id.
 *
 **/
public class TFAItemRef
{
        /**
         * kItemLast comes after the last item type; toString prints it, like any unknown value, as
         * "None".
         */
        public static final int kItemNone  = 0;
        public static final int kItemTank  = 1;
        public static final int kItemPod   = 2;
        public static final int kItemMine  = 3;
        public static final int kItemLast  = 4;

        public int	iItem;
        public int	iOwner;
        public int	iUid;

        public TFAItemRef()
        {
                // The argument order is (player, item, uid), so the default is owner 0, type
                // kItemNone and uid 0.
                this(0,kItemNone,0);
        }

        public TFAItemRef(int aPlayer, int aItem, int aUid)
        {
                iOwner = aPlayer;
                iItem  = aItem;
                iUid   = aUid;
        }

        public boolean sameAs(TFAItemRef aOther)
        {
                // All three fields must match: the same uid with a different owner or type is a
                // different item.
                if ((aOther.iOwner == iOwner) && (aOther.iUid == iUid) &&
                    (aOther.iItem  == iItem)) return true;
                return false;
        }

        public String toString()
        {
                String  itemName;

                switch(iItem)
                {
                case kItemTank    : itemName      = "Tank"; break;
                case kItemPod     : itemName      = "Pod";  break;
                case kItemMine    : itemName      = "Mine"; break;
                default           : itemName      = "None";
                }

                return "TFAItemRef("       +
                        Integer.toString(iOwner)        + "," +
                        itemName                        + "," +
                        Integer.toString(iUid)          + ")";
        }
}
