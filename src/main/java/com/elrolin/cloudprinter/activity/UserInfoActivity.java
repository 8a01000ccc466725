/*
 * Read-only profile screen that fills four text views with the phone, user name, real name and
 * student number fetched through CRHelper. The data is requested in onResume rather than onCreate,
 * so coming back from the edit screen opened by the right title button reloads the values. A
 * loading dialog covers each request and is dismissed in every callback.
 */
package com.elrolin.cloudprinter.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrolin.cloudprinter.R;
import com.elrolin.cloudprinter.control.CRHelper;
import com.elrolin.cloudprinter.model.UserInfo;
import com.elrolin.cloudprinter.utils.PayloadCallBack;
import com.elrolin.cloudprinter.view.LoadingDialog;

/**
 * 用户信息
 */
public class UserInfoActivity extends BaseActivity {

	private TextView userPhoneTv;
	private TextView userNameTv;
	private TextView realNameTv;
	private TextView studentNumberTv;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		setTitle("个人信息");
		setColor(Color.parseColor("#00a3ff"));
		setBaseTitleTextColor(Color.WHITE);
		setNavBtn(R.drawable.back, "", 0, "编辑");
		initViews();
	}

	private void initViews() {
		userPhoneTv = (TextView) findViewById(R.id.userPhone_tv);
		userNameTv = (TextView) findViewById(R.id.userName_tv);
		realNameTv = (TextView) findViewById(R.id.realName_tv);
		studentNumberTv = (TextView) findViewById(R.id.studentNumber_tv);
		dialog = new LoadingDialog(this);
	}

	/**
	 * Shows the dialog and asks CRHelper for the user info; the views change only on success, so a
	 * failure or error leaves the text they last showed.
	 */
	private void getData() {
		dialog.show();
		new CRHelper(UserInfoActivity.this)
				.getUserInfo(new PayloadCallBack<UserInfo>() {

					@Override
					public void success(UserInfo userInfo) {
						if (dialog != null)
							dialog.dismiss();
						userPhoneTv.setText(userInfo.getUserPhone());
						userNameTv.setText(userInfo.getUserName());
						realNameTv.setText(userInfo.getRealName());
						studentNumberTv.setText(userInfo.getStudentNumber());
					}

					@Override
					public void failed(long code) {
						if (dialog != null)
							dialog.dismiss();
					}

					@Override
					public void error() {
						if (dialog != null)
							dialog.dismiss();
					}
				});
	}

	/**
	 * Runs on first display and on every return to this screen, so each return sends a new
	 * request.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	@Override
	protected void HandleTitleBarEvent(TitleBar component, View v) {
		switch (component) {
		case LEFT:
			finish();
			break;
		case RIGHT:
			startActivity(new Intent(UserInfoActivity.this,
					EditUserInfoActivity.class));
			break;
		}
	}
}
