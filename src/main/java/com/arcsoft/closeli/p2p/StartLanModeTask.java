/*
 * Starts LAN mode on the P2P wrapper and reports the outcome as a StartLanModeResult. start()
 * rejects a null context with INVALID_PARAMS. With a null wrapper, it reports INITIALING or
 * NOT_INITED depending on P2pManager's status. Otherwise it passes a node name built from the
 * device MAC address, and the product key, to StartLANPattern and returns that call's code
 * unchanged.
 */
package com.arcsoft.closeli.p2p;

import android.content.Context;

import com.arcsoft.closeli.Closeli;
import com.arcsoft.closeli.ErrorDef;
import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.utils.CloseliUtils;
import com.arcsoft.p2p.P2PWrapper;

public class StartLanModeTask {
    private Context context;
    private P2PWrapper wrapper;

    public StartLanModeTask(Context context, P2PWrapper wrapper) {
        super();
        this.context = context;
        this.wrapper = wrapper;
    }

    public StartLanModeResult start() {
        Log.d("STARTLANMODETASK", "start");
        // The initial -1 is always replaced, because every branch below sets a code.
        StartLanModeResult result = new StartLanModeResult(-1);

        if (context == null) {
            result.setCode(ErrorDef.INVALID_PARAMS);
        } else if (wrapper == null) {
            // A null wrapper while P2pManager is still initializing gets a distinct code, so the
            // caller can tell "not ready yet" apart from "never started".
            if (P2pManager.getInstance().getP2pStatus() == P2pManager.Status_Initializing) {
                result.setCode(ErrorDef.INITIALING);
            } else {
                result.setCode(ErrorDef.NOT_INITED);
            }
        } else {
            String node = buildNodeName();
            String product = getAppName();
            Log.d("STARTLANMODETASK", String.format("start Lan pattern, node=[%s], app=[%s]", node, product));

            int res = wrapper.StartLANPattern(node, product);
            result.setCode(res);
        }

        Log.d("STARTLANMODETASK", String.format("end, result=[%s]", result.getCode()));
        return result;
    }

    /**
     * The node name is "ANDLC_" followed by CloseliUtils.getMacAddress for this context.
     */
    private String buildNodeName() {
        return "ANDLC_" + CloseliUtils.getMacAddress(context);
    }

    private String getAppName() {
        return Closeli.getProductKey();
    }

}
