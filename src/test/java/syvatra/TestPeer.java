package syvatra;

import static org.junit.jupiter.api.Assertions.fail;

import DraraVo.Engine.FAEngine;
import DraraVo.Engine.FAException;
import DraraVo.Engine.MFAGameStateWatcher;
import DraraVo.Engine.MFANameService;
import DraraVo.Engine.TFACommand;
import DraraVo.Engine.TFAItemRef;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * One player's machine in the test VM: an engine, its network adaptor and its result folder, joined
 * as SyvaTraMain joins them. Engines are initialised one at a time, because map generation draws
 * from the one random source of the VM.
 */
class TestPeer implements MFAGameStateWatcher, MFANameService, MFANetworkManager {
    static final Object kInitLock = new Object();

    final FAEngine iEngine = new FAEngine(this, null, this);
    final Path iDir;
    FAAbstractNet iNet;
    volatile int iState;
    /** Set on state 2: the engine may report its ready state 1 after the start it caused. */
    volatile boolean iRunning;

    TestPeer(Path dir) {
        iDir = dir;
    }

    public void NotifyState(int aState) {
        iRunning |= aState == 2;
        iState = aState;
    }

    public String getName(int aIndex) {
        return "player" + aIndex;
    }

    public String getStoragePath() {
        return iDir + File.separator;
    }

    public void NetworkStatus(int aStatus) {
        if (aStatus == 7) {
            synchronized (kInitLock) {
                try {
                    iEngine.InitGame(iNet);
                } catch (FAException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Starts the adaptor on a thread of its own, as SyvaTraMain.GameThread does. */
    TestPeer start(FAAbstractNet net, int connects) {
        iNet = net;
        net.AssignCmdHandler(iEngine);
        new Thread(() -> net.Start(connects)).start();
        return this;
    }

    /** The first tank shoots west, into its own base pod. */
    void shootOwnPod() throws FAException {
        iEngine.ProcessUserCommand(new TFACommand(2, new TFAItemRef(iEngine.PlayerID(), 1, 0), 3));
    }

    /** Tears the adaptor down as GameCleanupState.onPop does. */
    void end() {
        iNet.ClearCmdHandler();
        iNet.Stop();
        iNet.destroy();
    }

    /** A ready-room model whose chat history lines go to text instead of the room's list. */
    static UsersModel room(List<String> text) {
        UsersModel model = new UsersModel();
        model.iHistory = model.new ScrollingTextOutput(100) {
            public void Output(String line) {
                text.add(line);
            }
        };
        return model;
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20))
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
    }
}
