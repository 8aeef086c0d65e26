/*
 * Collects DirectDraw display modes during enumDisplayModes. DirectDraw calls callbackEnumModes
 * once for each mode, and each description with a bit depth GraphicsMode accepts is appended to a
 * Vector that getAvailableModes hands out.
 */
package gameframe.implementations.msjava4x;

import com.ms.com.IUnknown;
import com.ms.directX.DDSurfaceDesc;
import com.ms.directX.IEnumModesCallback;

import gameframe.graphics.GraphicsMode;

import java.util.Vector;

// only for internal use
class CModeEnumerator implements IEnumModesCallback {
    private Vector m_aAvailableModes;

    public void callbackEnumModes(DDSurfaceDesc ddsd, IUnknown arg) {
        if( GraphicsMode.isValidActualBitDepthValue(ddsd.rgbBitCount) ) {
            m_aAvailableModes.addElement(ddsd);
        } //if
    }

    public String toString() {
        return new StringBuffer(getClass().getName())
            .append(". MSJava 4.x fullscreen mode enumerator.")
            .toString();
    }

    CModeEnumerator() {
        m_aAvailableModes = new Vector(10, 10);
    }

    /**
     * This returns the enumerator's own Vector, so a caller that changes it changes the
     * enumerator's list.
     */
    public Vector getAvailableModes() { return m_aAvailableModes; }

} //CmodeEnumerator
