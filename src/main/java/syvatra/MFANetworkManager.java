/*
 * Declares a callback interface that receives an integer status, plus eight named status codes
 * numbered consecutively from 0 to 7.
 */
package syvatra;

public interface MFANetworkManager {
    public static final int EIdle = 0;
    public static final int EOpening = 1;
    public static final int EListening = 2;
    public static final int EFindingDevices = 3;
    public static final int EWaitingList = 4;
    public static final int EConnecting = 5;
    public static final int ESynchronizing = 6;
    public static final int EReady = 7;
    
    /**
     * Nothing here checks that aStatus is one of the codes above.
     */
    public void NetworkStatus(int aStatus);

}
