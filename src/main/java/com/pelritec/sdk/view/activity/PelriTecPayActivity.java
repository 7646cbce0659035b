/*
 * Hosts the payment flow as a single PelriTecPayFragment built from the launch intent's extras.
 * The fragment and the Google pay result report back through the static callBack, and each report
 * is followed by finish. Back pops the internal fragment list when it holds more than one entry.
 * Otherwise back only acts once PelriTecPayFragment.IS_BACK is set, and then reports a cancel.
 * onActivityResult maps the Google pay result code to status 4 or 5.
 */
package com.pelritec.sdk.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.pelritec.sdk.PelriTecGameSDKStatusCode;
import com.pelritec.sdk.interfaces.IPelriTecCallBack;
import com.pelritec.sdk.model.PelriTecPayInfo;
import com.pelritec.sdk.utils.PelriTecResourceUtil;
import com.pelritec.sdk.view.PelriTecBaseActivity;
import com.pelritec.sdk.view.fragment.pay.PelriTecPayFragment;

import java.util.ArrayList;

public class PelriTecPayActivity extends PelriTecBaseActivity {

	// 回调
	public static IPelriTecCallBack callBack;

	/**
	 * Reset to an empty string on every onCreate.
	 */
	public static String mLastLyOrderId = "";

	// 商品信息
	public static PelriTecPayInfo payInfo;

	// fragment缓存
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();

	private View mMainView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PelriTecResourceUtil.getLayout(this, "ly_activity_pay_layout"));
		mLastLyOrderId = "";
		mMainView = findViewById(PelriTecResourceUtil.getId(this, "ly_main_view"));
		gotoPayFragment();
	}

	/**
	 * id is a color resource id. The change is posted to the UI thread, so this method can be
	 * called from any thread.
	 */
	private void changeBG(final int id) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mMainView.setBackgroundColor(getResources().getColor(id));
			}
		});
	}

	public void gotoPayFragment() {
		changeBG(android.R.color.white);
		PelriTecPayFragment fragment = new PelriTecPayFragment();
		// Passes every launch extra to the fragment unchanged as its arguments.
		fragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager()
				.beginTransaction()
				.replace(PelriTecResourceUtil.getId(this, "ly_main_view"),
						fragment).commitAllowingStateLoss();
		mFragmentList.add(fragment);
	}

	@Override
	public void finish() {
		super.finish();
		mFragmentList.clear();
		overridePendingTransition(-1, -1);
	}

	/**
	 * 重写系统返回键
	 */
	public void onBackPressed() {
		// 隐藏输入法
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager)
					getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// With more than one entry, the one below the top is put back in the container and the top
		// is dropped from the list.
		if (mFragmentList.size() > 1) {
			Fragment fragment = mFragmentList.get(mFragmentList.size() - 2);
			getSupportFragmentManager()
					.beginTransaction()
					.replace(
							PelriTecResourceUtil.getId(this, "ly_main_view"),
							fragment)
					.commitAllowingStateLoss();
			mFragmentList.remove(mFragmentList.size() - 1);
		} else {
			// Back is ignored until the pay fragment sets IS_BACK. Resetting it first means a
			// later back is ignored again.
			if (!PelriTecPayFragment.IS_BACK) {
				return;
			}
			PelriTecPayFragment.IS_BACK = false;
			if (callBack != null) {
				callBack.callBack(PelriTecGameSDKStatusCode.CODE_PAY_ERR, "取消支付");
			}
			finish();
		}
	}

	/**
	 * Forwards the code and result as given, then finishes even when no callback is registered.
	 */
	public void payCallBack(int code, Object result) {
		if (callBack != null) {
			callBack.callBack(code, result);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes or non-OK results are ignored, and the activity stays open.
		if (requestCode == PelriTecGooglePayActivity.REQUESTCODE
				&& resultCode == Activity.RESULT_OK) {
			// 回调还处理
			if (callBack != null) {
				// A missing "code" extra reads as 0 and falls to the default branch. Only -1 is
				// reported with code 4; every other value gets code 5.
				int ggrescode = data.getIntExtra("code", 0);
				switch (ggrescode) {
					case -4:
						// 取消支付
						callBack.callBack(5, getString(
								PelriTecResourceUtil.getString(this, "cx_pay_gg_result_cancel")));
						break;
					case -3:
						// 连接失败
						callBack.callBack(5, getString(
								PelriTecResourceUtil.getString(this, "cx_pay_gg_result_connectfail")));
						break;
					case -2:
						// 支付失败
						callBack.callBack(5, getString(
								PelriTecResourceUtil.getString(this, "cx_pay_gg_result_fail")));
						break;
					case -1:
						callBack.callBack(4, getString(
								PelriTecResourceUtil.getString(this, "cx_pay_gg_result_ok")));
						break;
					default:
						callBack.callBack(5, getString(
								PelriTecResourceUtil.getString(this, "cx_pay_gg_result_error")));
						break;
				}
			}
			// Finishes after any matching result, whether or not a callback was registered.
			finish();
		}
	}

}
