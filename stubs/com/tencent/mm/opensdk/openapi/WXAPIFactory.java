// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk; login and payment app, not rebuilt): only the members this app calls.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Makes an IWXAPI for a machine without WeChat: registerApp and sendReq answer false (nothing is
 * sent, nobody signs in, nothing is paid) and getWXAppSupportAPI answers 0.
 *
 * <p>handleIntent turns these Intent extras into a reply, so a test can hand WXEntryActivity or
 * WXPayEntryActivity an answer the way WeChat would:
 * <ul>
 * <li>{@value #EXTRA_COMMAND_TYPE} (int): 1 = SendAuth.Resp, 5 = PayResp, 19 = WXLaunchMiniProgram.Resp</li>
 * <li>{@value #EXTRA_ERR_CODE} (int, default 0), {@value #EXTRA_ERR_STR}, {@value #EXTRA_TRANSACTION},
 * {@value #EXTRA_OPEN_ID} (Strings)</li>
 * <li>{@value #EXTRA_AUTH_CODE} (String): SendAuth.Resp.code</li>
 * <li>{@value #EXTRA_MINI_PROGRAM_EXT_MSG} (String): WXLaunchMiniProgram.Resp.extMsg</li>
 * </ul>
 */
public final class WXAPIFactory {
    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    public static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
    public static final String EXTRA_OPEN_ID = "_wxapi_baseresp_openId";
    public static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_token";
    public static final String EXTRA_MINI_PROGRAM_EXT_MSG = "_wxapi_launch_wxminiprog_resp_extmsg";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new NoWeChatApi();
    }

    private static final class NoWeChatApi implements IWXAPI {
        @Override
        public boolean registerApp(String appId) {
            return false;
        }

        @Override
        public void unregisterApp() {
        }

        @Override
        public void detach() {
        }

        @Override
        public int getWXAppSupportAPI() {
            return 0;
        }

        @Override
        public boolean sendReq(com.tencent.mm.opensdk.modelbase.BaseReq req) {
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey(EXTRA_COMMAND_TYPE)) {
                return false;
            }
            BaseResp resp;
            switch (extras.getInt(EXTRA_COMMAND_TYPE)) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = extras.getString(EXTRA_AUTH_CODE);
                    resp = auth;
                    break;
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    resp = new PayResp();
                    break;
                case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                    WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
                    mini.extMsg = extras.getString(EXTRA_MINI_PROGRAM_EXT_MSG);
                    resp = mini;
                    break;
                default:
                    return false;
            }
            resp.errCode = extras.getInt(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            resp.errStr = extras.getString(EXTRA_ERR_STR);
            resp.transaction = extras.getString(EXTRA_TRANSACTION);
            resp.openId = extras.getString(EXTRA_OPEN_ID);
            handler.onResp(resp);
            return true;
        }
    }
}
