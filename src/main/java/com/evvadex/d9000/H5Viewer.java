/*
 * Shows the web page at Env.SOUND_VIDEO_URL in a WebView and handles HTML5 video full screen by
 * hiding the WebView and putting the page's custom view into a separate FrameLayout. The field
 * mCallBack is shared state: it is set only while a custom view is showing, and fullScreen() reads
 * it to decide whether to enter or leave full screen. For that to work, onShowCustomView calls
 * fullScreen() before storing the callback, and onHideCustomView calls it before clearing the
 * callback. The system UI flags captured in onCreate are what leaving full screen restores.
 */
package com.evvadex.d9000;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class H5Viewer extends AppCompatActivity {
    WebView webView;
    View decorView;
    FrameLayout fullView;
    /**
     * Holds the decor view's system UI visibility flags from before any full-screen change, so
     * that leaving full screen can put them back exactly.
     */
    int decorVisable=0;
    /**
     * Non-null only between onShowCustomView and onHideCustomView, so it also serves as the
     * "currently full screen" flag for fullScreen().
     */
    WebChromeClient.CustomViewCallback mCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_viewer);
        webView=findViewById(R.id.h5view_webview);
        fullView=findViewById(R.id.h5view_fullscreen);
        decorView=getWindow().getDecorView();
        // This is read here, before any custom view can appear; reading it later could capture the
        // full-screen flags and make them impossible to undo.
        decorVisable=decorView.getSystemUiVisibility();
        initWebView(webView);
    }

    private void initWebView(WebView webView){
        String url= Env.SOUND_VIDEO_URL;
        webView.getSettings().setDisplayZoomControls(true);//显示缩放控件
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);//开启放大缩小控件
        webView.getSettings().setJavaScriptEnabled(true);//设置JavaScript的使用
        webView.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
        webView.getSettings().setSupportZoom(true);//支持缩放
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新的窗口
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//设置默认加载方法
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(true);// 设置允许访问文件数据
        webView.getSettings().setSupportZoom(true);//设置是否支持变焦
        webView.getSettings().setLoadWithOverviewMode(true);//自适应满屏缩放
        // Settings apply in call order, so this cache mode replaces the LOAD_DEFAULT set above and
        // is the one in effect.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        //加载页面在webView中打开，不调用系统浏览器
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL ourselves keeps link navigation inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        //此类主要处理影响浏览器UI的方法
        webView.setWebChromeClient(new WebChromeClient(){
            //视频加载时显示的视图
            @Override
            public View getVideoLoadingProgressView() {
                // A blank frame filling its parent is shown while video buffers.
                FrameLayout frameLayout = new FrameLayout(getBaseContext());
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            //进入全屏：设置webView隐藏，加载布局的FramLayout显示出来
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Called before the views swap and before mCallBack is stored, so this enters full
                // screen.
                fullScreen();
                System.out.println("on Show Custom View");
                webView.setVisibility(View.GONE);
                fullView.setVisibility(View.VISIBLE);
                // The page's video view goes into the full-screen frame, which was made visible on
                // the line before.
                fullView.addView(view);
                mCallBack=callback;

                super.onShowCustomView(view, callback);
            }

            //退出全屏：设置webView显示，加载布局的FramLayout隐藏
            @Override
            public void onHideCustomView() {
                // mCallBack is still set here, so fullScreen() takes its exit branch: portrait
                // orientation and the saved UI flags.
                fullScreen();
                System.out.println("on Hide Custom View");
                if (mCallBack!=null){
                    // The WebView is told that its custom view is gone, and the field is cleared
                    // so the next onShowCustomView counts as entering full screen.
                    mCallBack.onCustomViewHidden();
                    mCallBack=null;
                }
                webView.setVisibility(View.VISIBLE);
                // Removing the old video view keeps a later full-screen session from stacking a
                // second view in the frame.
                fullView.removeAllViews();
                fullView.setVisibility(View.GONE);
                super.onHideCustomView();
            }

            //将弹出框改造成原生的
            @Override
            public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result) {
                // The alert text is shown as a short Toast; confirm() completes the JavaScript
                // alert so the page script goes on, and returning true stops the WebView from
                // showing its own dialog.
                Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();//Toast风格弹出框
                result.confirm();
                return true;
            }

        });

        // The page is loaded last, so the clients set above already receive its first events.
        webView.loadUrl(url);//加载需要显示的网页
    }

    /**
     * Switches to landscape with immersive sticky flags, or back to portrait with the saved flags;
     * which way it goes depends on whether it is called before or after mCallBack changes.
     */
    private void fullScreen(){
        // No stored custom view callback means we are entering full screen; otherwise we are
        // leaving it.
        if (mCallBack == null) {
            //强制为横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            //设置全屏
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }else{
            //非全屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            //取消全屏设置
            getWindow().getDecorView().setSystemUiVisibility(decorVisable);
        }
    }
}
