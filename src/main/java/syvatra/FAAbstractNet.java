/*
 * Base for network adaptors. It keeps the manager given at construction and a command handler that
 * can be assigned, cleared, or dropped together with the manager in destroy; subclasses supply
 * Start and Stop.
 */
package syvatra;

import DraraVo.Engine.FANetCmdHandler;
import DraraVo.Engine.MFANetworkAdaptor;

public abstract class FAAbstractNet implements MFANetworkAdaptor {

    
	public static final int EFANetMsgGame = 0;
	public static final int EFANetMsgSeed = 1;
	public static final int EFANetMsgReady = 2;
    
	
    protected MFANetworkManager iManager;
    protected FANetCmdHandler iHandler;
    
    
    public FAAbstractNet(MFANetworkManager aManager){
        iManager = aManager;
    }
    
    public abstract void Start(int connects); 
    
    public abstract void Stop();
    
    
//  MFANetworkAdaptor

    public void AssignCmdHandler(FANetCmdHandler aHandler) {
        System.out.println("ASSIGNING NETWORK!");
        // Subclasses hand this handler to their client or server inside Start, so it must be
        // assigned before Start runs; reassigning the field afterwards does not change the
        // reference already passed on.
        iHandler = aHandler;
    }
    
    public void ClearCmdHandler() {
        System.out.println("CLEARING NETWORK!");
        iHandler = null;
    }
     
    /**
     * Release any resources.
     */
    public void destroy(){
        iManager = null;
        iHandler = null;
    }
}
