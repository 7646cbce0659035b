/*
 * Runs the SDK's login and account screens, choosing what to show from the integer "action" extra.
 * By default a saved token is checked against the server. Without a token, a saved flag picks
 * either a trial login or the first join fragment. Account-info actions open
 * PelriTecAccountInfoActivity and close this one, and the bind or other-login actions show their
 * fragments. mFragmentList mirrors the fragments placed in the container and serves as the back
 * stack for onBackPressed. Each successful login passes through updateUser and then getUserInfo,
 * which reports CODE_LOGIN_SUCC to the static callBack and finishes.
 */
package com.pelritec.sdk.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelritec.sdk.PelriTecDelegate;
import com.pelritec.sdk.PelriTecGameSDKStatusCode;
import com.pelritec.sdk.engine.PelriTecCore;
import com.pelritec.sdk.interfaces.IPelriTecCallBack;
import com.pelritec.sdk.model.PelriTecConfig;
import com.pelritec.sdk.model.PelriTecResult;
import com.pelritec.sdk.utils.PelriTecResourceUtil;
import com.pelritec.sdk.utils.PelriTecSharedPUtils;
import com.pelritec.sdk.utils.PelriTecUtils;
import com.pelritec.sdk.view.PelriTecBaseActivity;
import com.pelritec.sdk.view.PelriTecReconfirmFragment;
import com.pelritec.sdk.view.fragment.PelriTecJoinFragment;
import com.pelritec.sdk.view.fragment.user.PelriTecBindOtherFragment;
import com.pelritec.sdk.view.fragment.user.PelriTecOtherLoginFragment;
import com.pelritec.sdk.weight.PelriTecProgressDialog;
import com.pelritec.sdk.weight.PelriTecToast;

import java.util.ArrayList;

public class PelriTecMainActivity extends PelriTecBaseActivity {

	// 标识传递参数的
	public final static String ACTION = "action";
	/**
	 * Handled exactly like FLAG_OTHERINFO in initView; neither one shows a fragment here.
	 */
	public final static int FLAG_FLOATCLICK = 1;

	// 点击其他信息标识
	public final static int FLAG_OTHERINFO = 100;
	// 进入其他登陆的标识
	public final static int FLAG_OTHERCHANGE = 101;
	// 绑定通道的标识
	public final static int FLAG_OTHERBIND = 102;

	// 回调
	public static IPelriTecCallBack callBack;

	// fragment缓存
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	/**
	 * Holds the transaction most recently begun; each goto method starts a new one and overwrites
	 * it.
	 */
	private FragmentTransaction mFragmentTransaction;

	/**
	 * Resolved in initView before any goto method runs; every fragment add or replace targets this
	 * container.
	 */
	private int containerViewId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PelriTecResourceUtil.getLayout(this, "ly_activity_main_layout"));
		// Keeps the keyboard hidden when the screen opens and resizes the layout once the keyboard
		// does show.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initView();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	private void initView() {
		containerViewId = PelriTecResourceUtil.getId(this, "ly_main_view");
		// A missing extra reads as 0, which, like any unlisted value, takes the default branch.
		int action = getIntent().getIntExtra(ACTION, 0);
		switch (action) {
			default:
				// updateUser saves this token after a login succeeds, so later launches try this
				// path first.
				String token = PelriTecSharedPUtils.getString(this, "token", "");
				if (!PelriTecUtils.isNullOrEmpty(token)) {
					// token值不为空，先获取帐号信息
					loginWithToken(token);
				} else {
					// 判断试玩是否打开
					SharedPreferences shared = getSharedPreferences("openState",
							Context.MODE_PRIVATE);
					// The flag defaults to false, so when the preference is absent the join screen
					// is shown.
					boolean cc = shared.getBoolean("isOk", false);
					if (cc) {
						// 试玩已经打开
						trialAccount(this);
					} else {
						// 正常创建游戏帐号
						gotoFirstJoinFragment();
					}

				}

				break;
			case FLAG_FLOATCLICK:
			case FLAG_OTHERINFO:
				boolean isFB = false;
				boolean isGoogle = false;
				// A binding to either Google or Facebook selects BINDTYPE; any other channel, or
				// an empty list, selects UNBINDTYPE.
				for (String channel : PelriTecConfig.user.getBindChannel()) {
					if ("google".equals(channel)) {
						isGoogle = true;
					} else if ("facebook".equals(channel)) {
						isFB = true;
					}
				}
				if (isFB || isGoogle) {
					// 绑定了Google或者Facebook
					PelriTecAccountInfoActivity.startWithType(this, PelriTecAccountInfoActivity.BINDTYPE);
				} else {
					// 没有绑定账号
					PelriTecAccountInfoActivity.startWithType(this, PelriTecAccountInfoActivity.UNBINDTYPE);
				}
				// Finishes immediately after the launch, so this activity never shows a fragment
				// for these actions.
				finish();
				break;
			case FLAG_OTHERBIND:
				gotoBindOtherFragment();
				break;
			case FLAG_OTHERCHANGE:
				gotoOtherLoginFragment();
				break;
		}
	}

	// 初次进入的游戏登录界面
	private void gotoFirstJoinFragment() {
		mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		PelriTecJoinFragment joinFragment = new PelriTecJoinFragment();
		// The fragment is added rather than replaced and pushed onto mFragmentList, so the list's
		// top stays the visible screen.
		mFragmentTransaction.add(containerViewId, joinFragment, "PelriTecJoinFragment");
		mFragmentTransaction.commit();
		mFragmentList.add(joinFragment);
	}

	// 登录失败且没有界面时，显示初次进入的登录界面
	private void gotoFirstJoinFragmentIfEmpty() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Login callbacks can arrive while a screen is already shown, or after the
				// activity is closing. These checks stop a second join screen from being stacked
				// or added to a dying activity.
				if (mFragmentList.isEmpty() && !isFinishing()) {
					gotoFirstJoinFragment();
				}
			}
		});
	}

	/**
	 * 用确认界面替换当前界面
	 */
	public void gotoReconfirmFragment() {
		mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		PelriTecReconfirmFragment reconfirmFragment = new PelriTecReconfirmFragment();
		// Requires a non-empty list. The top entry is removed from both the manager and the list
		// so the reconfirm screen takes its slot.
		Fragment currentFragment = mFragmentList.get(mFragmentList.size() - 1);
		mFragmentTransaction.remove(currentFragment);
		mFragmentList.remove(mFragmentList.size() - 1);
		mFragmentTransaction.add(containerViewId, reconfirmFragment, "pelriTecReconfirmFragment");
		mFragmentTransaction.commit();
		mFragmentList.add(reconfirmFragment);
	}

	/**
	 * 跳转到绑定界面
	 */
	private void gotoBindOtherFragment() {
		mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		PelriTecBindOtherFragment bindOtherFragment = new PelriTecBindOtherFragment();
		// replace clears the container, but the earlier fragment stays in mFragmentList so
		// onBackPressed can put it back.
		mFragmentTransaction.replace(containerViewId, bindOtherFragment, "PelriTecBindOtherFragment");
		mFragmentTransaction.commit();
		mFragmentList.add(bindOtherFragment);
	}

	/**
	 * 跳转到其他登陆方式界面
	 */
	public void gotoOtherLoginFragment() {
		mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		PelriTecOtherLoginFragment otherLoginFragment = new PelriTecOtherLoginFragment();
		mFragmentTransaction.replace(containerViewId, otherLoginFragment, "PelriTecOtherLoginFragment");
		mFragmentTransaction.commit();
		mFragmentList.add(otherLoginFragment);
	}

	private void loginWithToken(String token) {
		final PelriTecProgressDialog dialog = PelriTecProgressDialog
				.createDialog(this);
		dialog.setCancelable(false);
		dialog.show();
		// If checking the saved token fails, the message is shown and a trial login is tried
		// instead.
		PelriTecDelegate.CommonResult cb = new PelriTecDelegate.CommonResult() {
			@Override
			public void onComplete(final PelriTecResult info, Bundle ext) {
				PelriTecUtils.closeDialog(dialog);
				if (info.isOK()) {
					updateUser(info, ext);
				} else {
					PelriTecToast.showMessage(PelriTecMainActivity.this, info.getMsg());
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							trialAccount(PelriTecMainActivity.this);
						}
					});
				}
			}
		};
		// The core call takes no token argument, so the token is placed on the shared user config
		// before the request.
		PelriTecConfig.user.setToken(token);
		PelriTecCore.instance().getAccountInfo(cb);
	}

	public void trialAccount(final Activity activity) {
		final PelriTecProgressDialog dialog = PelriTecProgressDialog
				.createDialog(activity);
		dialog.setCancelable(false);
		dialog.show();
		PelriTecDelegate.CommonResult cb = new PelriTecDelegate.CommonResult() {
			@Override
			public void onComplete(PelriTecResult result, Bundle ext) {
				PelriTecUtils.closeDialog(dialog);
				// Code 1006 leads to the other-login screen. Code 1001 and other failures show a
				// hint and show the join screen only if nothing is displayed.
				if (result.isOK()) {
					updateUser(result, ext);
				} else if (1006 == result.getCode()) {
					PelriTecToast.showMessage(activity, getString(
							PelriTecResourceUtil.getString(activity, "cx_visitor_hint_06")));
					// While set, onBackPressed ignores back, keeping the user on the other-login
					// screen.
					PelriTecOtherLoginFragment.isFirst = true;
					gotoOtherLoginFragment();
				} else if (1001 == result.getCode()) {
					PelriTecToast.showMessage(activity, getString(
							PelriTecResourceUtil.getString(activity, "cx_visitor_hint_01")));
					gotoFirstJoinFragmentIfEmpty();
				} else {
					PelriTecToast.showMessage(activity, result.getMsg());
					gotoFirstJoinFragmentIfEmpty();
				}
			}
		};
		PelriTecCore.instance().trialAccount(activity, cb);
	}

	@Override
	public void finish() {
		super.finish();
		// The list is cleared after super.finish so that later gotoFirstJoinFragmentIfEmpty checks
		// see it as empty.
		mFragmentList.clear();
		overridePendingTransition(-1, -1);
	}

	/**
	 * 重写系统返回键
	 */
	public void onBackPressed() {
		// With an empty list, back does nothing at all.
		if (mFragmentList.size() > 0) {
			Fragment currentFragment = mFragmentList.get(mFragmentList.size() - 1);
			if (currentFragment instanceof PelriTecJoinFragment) {
				return;
			}
			if (currentFragment instanceof PelriTecReconfirmFragment) {
				return;
			}
			// The join and reconfirm screens, and a forced other-login screen, block back
			// entirely.
			if (PelriTecOtherLoginFragment.isFirst) {
				return;
			}
			// 隐藏输入法
			if (getCurrentFocus() != null) {
				InputMethodManager inputMethodManager = (InputMethodManager)
						getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// For example, with [OtherLogin, BindOther] back puts OtherLogin back in the container
			// and leaves [OtherLogin]. With one entry, the default handling runs.
			if (1 == mFragmentList.size()) {
				super.onBackPressed();
			} else {
				Fragment fragment = mFragmentList.get(mFragmentList.size() - 2);
				getSupportFragmentManager()
						.beginTransaction()
						.replace(
								PelriTecResourceUtil.getId(this, "ly_main_view"), fragment).commitAllowingStateLoss();
				mFragmentList.remove(mFragmentList.size() - 1);
			}

		}
	}

	public void updateUser(PelriTecResult info, Bundle ext) {
		// Clears the back-blocking flag so back works normally once a login succeeds.
		PelriTecOtherLoginFragment.isFirst = false;

		// Persists the token currently on the user config so the next launch goes through
		// loginWithToken.
		PelriTecSharedPUtils.putString(this, "token",
				PelriTecConfig.user.getToken());
		// 所有都处理完后再回调
		if (info.isOK()) {
			getUserInfo(this);
		}
	}

	private void getUserInfo(final Activity activity) {
		// 获取账号信息
		PelriTecCore.instance().getAccountInfo(new PelriTecDelegate.CommonResult() {
			@Override
			public void onComplete(PelriTecResult result, Bundle ext) {
				// On failure the callback is not notified and the activity stays open.
				if (!result.isOK()) {
					// 获取失败时不回调登录成功，留在登录界面
					PelriTecToast.showMessage(activity, result.getMsg());
					gotoFirstJoinFragmentIfEmpty();
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The activity finishes even when no callback is registered.
						if (callBack != null) {
							callBack.callBack(PelriTecGameSDKStatusCode.CODE_LOGIN_SUCC, PelriTecConfig.user);
						}
						finish();
					}
				});
			}
		});
	}

}
