/*
 * Screen that fetches the about configuration from the server and shows it as HTML in a WebView.
 * onCreate sets up the title bar and calls getData, which sends the request only when the network
 * is available. The reply arrives in auHandler, which decodes the Base64 configValue into the page
 * markup.
 */
package com.jalletia.merchant.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalletia.merchant.R;
import com.jalletia.merchant.dialog.WinToast;
import com.jalletia.merchant.utils.ActivityUtil;
import com.jalletia.merchant.utils.VollyUtilNormal;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends BaseActivity {
    private String url = "api/System/GetConfig?key=about";
    private WebView ab_web;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title,R.string.about_us);
        ab_web=(WebView)findViewById(R.id.ab_web);
        getData();
    }

    private void getData() {
        if(!ActivityUtil.isNetWorkAvailable(this)){
            WinToast.toast(this,R.string.network_error_info);
        }else{
            new VollyUtilNormal(auHandler);
            // auHandler reads the response body from msg.obj as a String.
            VollyUtilNormal.VollyGet(url,this,0);
        }
    }

    private Handler auHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String data=(String)msg.obj;
            try {
                JSONObject jsonObject=new JSONObject(data);
                // success is compared as text, so only the value false counts as failure; a
                // missing key throws and ends in the catch below.
                if (jsonObject.getString("success").equals("false")){
                    WinToast.toast(AboutUsActivity.this,jsonObject.getString("msg"));
                }else {
                    JSONObject jsonResult=jsonObject.getJSONObject("result");
                    String configValue=jsonResult.getString("configValue");
                    // configValue carries the page markup in Base64; the decoded bytes are turned
                    // into a String with the platform default charset.
                    String result =new String(Base64.decode(configValue,Base64.DEFAULT));
                    WebSettings webSettings = ab_web.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setAllowFileAccess(true);
                    webSettings.setBuiltInZoomControls(true);
                    // With a null base URL, relative links and resources in the markup have no
                    // base to resolve against.
                    ab_web.loadDataWithBaseURL(null, result, "text/html",  "utf-8",null);
                    ab_web.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onProgressChanged(WebView view, int progress) {
                            super.onProgressChanged(view, progress);
                        }
                    });
                }
            } catch (JSONException e) {
                // On malformed JSON the error is only logged and the WebView stays empty.
                e.printStackTrace();
            }

        }
    };
}
