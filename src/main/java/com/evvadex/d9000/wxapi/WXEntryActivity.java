/*
 * Handles the result of a WeChat SDK login for this app. onCreate builds the SDK API object from
 * an app id that Crypt decrypts at runtime, then hands the launching intent to it; the SDK calls
 * back onReq or onResp. A successful auth response stores its code in the private preferences file
 * "DATA" under "CODE" and sends a "WECHAT_AUTH" broadcast so listeners know to read it. Denial,
 * cancellation and other errors each show a toast instead, and the activity finishes after every
 * response.
 */
package com.evvadex.d9000.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evvadex.d9000.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import evvadex.libcrypt.Crypt;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String s = "phJZr5goAap+tANBiJpoLZWLS761q/RJ";
            // The app id is kept only in encrypted form and decrypted here by Crypt.
            String key = Crypt.Decrypt(s);
            api = WXAPIFactory.createWXAPI(this, key, false);
            api.handleIntent(getIntent(), this);
        } catch (Exception e){
            e.printStackTrace();
            // A null api makes onNewIntent skip the SDK and only finish the activity.
            api = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (api != null) {
            setIntent(intent);
            api.handleIntent(intent, this);
        }
        // Runs whether or not the intent was handled, so this activity never stays on screen.
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The cast assumes every successful response is a SendAuth.Resp; any other
                // response type throws ClassCastException here.
                String code = ((SendAuth.Resp) baseResp).code;
                SharedPreferences sp = getApplicationContext().getSharedPreferences("DATA", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("CODE", code);
                // apply updates the in-memory preferences at once, so a receiver reading "CODE"
                // after the broadcast sees the new value even before the disk write ends.
                editor.apply();
                Intent intent = new Intent();
                intent.setAction("WECHAT_AUTH");
                // Receivers must register for the exact action "WECHAT_AUTH" to learn that a new
                // code is stored.
                sendBroadcast(intent);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, getResources().getText(R.string.wechat_user_denied), Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, getResources().getText(R.string.wechat_user_cancel), Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(this, getResources().getText(R.string.wechat_user_return), Toast.LENGTH_LONG).show();
                break;
        }
        finish();
    }
}
