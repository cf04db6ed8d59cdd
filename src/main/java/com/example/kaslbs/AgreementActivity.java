/*
 * Displays the agreement page in a WebView, loading the address held in the app configuration,
 * with a cancelable progress dialog shown until the first page finishes. Links tapped inside the
 * page load in the same WebView. The back key and the back button both finish the screen with the
 * same slide transition. myDialog is shared by the page-finished callback and onDestroy, and
 * whichever runs first dismisses it and clears it.
 */
package com.example.kaslbs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.Android.ShareLib.NetWork_Request;
import com.ixmeza.config.AppConfig;
import com.umeng.analytics.MobclickAgent;

public class AgreementActivity extends Activity {

    private Context mContext;
    private Handler handler = new Handler();
    private NetWork_Request m_Request;
    public static AppConfig appConfig;
    public ProgressDialog pBar;
    private WebView webMess;
    private Button btnBack;
    private ProgressDialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.win_agreement);

        mContext = this;
        KasLbsApp m_app = (KasLbsApp) getApplication();
        appConfig = m_app.GetAppConfig();

        m_Request = new NetWork_Request();
        webMess = (WebView)findViewById(R.id.webMess);

        btnBack = (Button)findViewById(R.id.btnBack);

        webMess.setPadding(0,0,0,0);
        webMess.loadUrl(appConfig.agreement);

        myDialog = new ProgressDialog(mContext);
        myDialog.setMessage("\u594b\u529b\u52a0\u8f7d\u4e2d...");
        myDialog.setIndeterminate(true);
        myDialog.setCancelable(true);
        myDialog.show();

        webMess.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Clearing the field after dismissing means later page finishes, such as after
                // following a link, and onDestroy skip the dismiss.
                if(myDialog != null){
                    myDialog.dismiss();
                    myDialog = null;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Loading the link here and returning true keeps navigation inside this WebView
                // rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        btnBack.setOnClickListener(btnBack_onclick);
    }

    /*
     *  返回键处理
     *
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Finishes with the back button's slide transition, then still passes the key on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            this.finish();
            AgreementActivity.this.overridePendingTransition(R.layout.push_right_in_main, R.layout.push_right_out_main);
        }

        return super.onKeyDown(keyCode, event);
    }

    private  View.OnClickListener btnBack_onclick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            AgreementActivity.this.finish();
            AgreementActivity.this.overridePendingTransition(R.layout.push_right_in_main, R.layout.push_right_out_main);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call so the analytics library records each period the screen is
        // in front.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onDestroy() {
        // Closed before the first page finished: the loading dialog goes with the screen.
        if (myDialog != null) {
            myDialog.dismiss();
            myDialog = null;
        }
        super.onDestroy();
    }
}
