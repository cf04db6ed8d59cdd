/*
 * Shows a version label filled from the application's config and opens the agreement screen on
 * tap, with slide animations in both directions. The back button and the hardware back key both
 * close it with the same right-slide pair. Resume and pause are reported to the analytics agent.
 */
package com.example.kaslbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixmeza.config.AppConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the version and a link to the agreement.
 */
public class AboutActivity extends Activity {

	private Context mContext;
	/**
	 * Static, so it is shared by every instance, and each onCreate overwrites it with the
	 * application's config.
	 */
	public static AppConfig appConfig;
	private Button btnBack;
	private TextView txtVersion;
	private TextView txtAgreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.win_about);

		mContext = this;
		// The application must be a KasLbsApp, or this cast throws.
		KasLbsApp m_app = (KasLbsApp) getApplication();
		appConfig = m_app.GetAppConfig();

		btnBack = (Button) findViewById(R.id.btnBack);
		txtVersion = (TextView) findViewById(R.id.txt_version);
		txtAgreement = (TextView) findViewById(R.id.txt_agreement);

		txtVersion.setText(appConfig.versionName);

		/* 点击使用协议 */
		txtAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, AgreementActivity.class);
				startActivity(intent);
				// overridePendingTransition only changes the transition when it is called right
				// after startActivity or finish, so each call directly follows one of them.
				overridePendingTransition(R.layout.push_left_in_main, R.layout.push_left_out_main);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.layout.push_right_in_main, R.layout.push_right_out_main);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.layout.push_right_in_main, R.layout.push_right_out_main);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reported on every resume and matched by the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
