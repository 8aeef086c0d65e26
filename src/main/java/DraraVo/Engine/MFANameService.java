/*
 * Supplies names looked up by integer index and a storage path string.
 */
package DraraVo.Engine;

public interface MFANameService
{        
        public String getName(int aIndex);
        public String getStoragePath();
}
