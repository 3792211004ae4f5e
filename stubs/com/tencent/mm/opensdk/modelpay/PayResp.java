// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk; login and payment app, not rebuilt): only the members this app calls.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** The answer to a PayReq (IWXAPI.handleIntent builds it for WXPayEntryActivity). */
public class PayResp extends BaseResp {
    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
