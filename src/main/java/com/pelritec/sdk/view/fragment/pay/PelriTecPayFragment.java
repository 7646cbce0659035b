/*
 * Shows a payment-method chooser for one order and starts the chosen method through a payment
 * class loaded by name. onCreateView reads the order from the "info" argument and calls readData,
 * which inspects the shared static DATAJSON response. readData posts a message to payHandler,
 * which either fills the grid (code 1) or reports an error through the host PelriTecPayActivity's
 * payCallBack (codes 0, 2, 3, 4). A grid tap or gotoPayment builds a class name from
 * PAYMENT_CLASS_PREFIX plus the upper-cased channel, instantiates it as IPelriTecPayment and
 * forwards its result to the activity. getPay fetches channel data over HTTP and uses the same
 * message codes.
 */
package com.pelritec.sdk.view.fragment.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.PelriTecDelegate;
import com.pelritec.sdk.PelriTecGameSDKStatusCode;
import com.pelritec.sdk.adapter.PelriTecPayListAdapter;
import com.pelritec.sdk.engine.PelriTecDataJson;
import com.pelritec.sdk.engine.PelriTecHttpClient;
import com.pelritec.sdk.engine.PelriTecResponseJson;
import com.pelritec.sdk.interfaces.IPelriTecCallBack;
import com.pelritec.sdk.interfaces.IPelriTecPayment;
import com.pelritec.sdk.model.PelriTecConfig;
import com.pelritec.sdk.model.PelriTecPayInfo;
import com.pelritec.sdk.model.PelriTecPayment;
import com.pelritec.sdk.utils.PelriTecDeviceUtils;
import com.pelritec.sdk.utils.PelriTecResourceUtil;
import com.pelritec.sdk.utils.PelriTecUtils;
import com.pelritec.sdk.view.PelriTecBaseFragment;
import com.pelritec.sdk.view.activity.PelriTecPayActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must be a PelriTecPayActivity, because every result and error path casts
 * mFragmentActivity to it.
 */
public class PelriTecPayFragment extends PelriTecBaseFragment {

	private ImageView closeBtn;
	private ImageView mMoreBtn;
	private GridView mGridView;
	private PelriTecPayListAdapter mAdapter;
	private TextView mDetailText;
	private FragmentActivity mFragmentActivity;
	private PelriTecPayInfo payInfo; 
	/**
	 * Set to true only by the close button, just before onBackPressed; it is static, so it stays
	 * true after this fragment is gone, since this class never resets it.
	 */
	public static boolean IS_BACK = false;
	private List<PelriTecPayment> payments;
	/**
	 * Guards grid taps so that only the first tap starts a payment; nothing in this class sets it
	 * back to false, so later taps on the same instance are ignored.
	 */
	private boolean isClick = false;
	/**
	 * The server's channel string is appended in upper case, e.g. channel "wx" resolves to
	 * com.pelritec.sdk.payment.PelriTecWX.
	 */
	private static final String PAYMENT_CLASS_PREFIX = "com.pelritec.sdk.payment.PelriTec";
	
	/**
	 * Must be assigned before the view is created, because readData reads it during onCreateView
	 * and treats null as a list-load failure (code 0).
	 */
	public static PelriTecDataJson DATAJSON;
	
	/**
	 * Bound to the main looper so that getPay's network callback can post here and the UI work
	 * runs on the UI thread. Codes: 0 means the list failed, 1 means the list is ready with a
	 * List<PelriTecPayment> in obj, 2 means certification is missing, 3 means a trial user must
	 * bind an account, and 4 means not payable, with an optional text in obj.
	 */
	private Handler payHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
				Toast.makeText(PelriTecPayFragment.this.mFragmentActivity,
						"支付列表获取失败,请稍后重试", Toast.LENGTH_SHORT)
						.show();
				((PelriTecPayActivity) mFragmentActivity).payCallBack(PelriTecGameSDKStatusCode.CODE_PAY_ERR,"支付列表获取失败");
				break;
			case 1:
				// The list is stored before initViews, which builds the adapter from payments; the
				// close button appears only once a list is shown.
				payments = (List<PelriTecPayment>)msg.obj;
				closeBtn.setVisibility(View.VISIBLE);
				initViews();
				break;
			case 2:
				Toast.makeText(PelriTecPayFragment.this.mFragmentActivity,
						"请先实名认证", Toast.LENGTH_SHORT).show();
				((PelriTecPayActivity) mFragmentActivity).payCallBack(PelriTecGameSDKStatusCode.CODE_PAY_ERR,"未实名认证");
				break;
			case 3:
				Toast.makeText(PelriTecPayFragment.this.mFragmentActivity,
						"请先绑定账户", Toast.LENGTH_SHORT).show();
				((PelriTecPayActivity) mFragmentActivity).payCallBack(PelriTecGameSDKStatusCode.CODE_PAY_ERR,"未绑定账户");
				break;
			case 4:
				String content = (String)msg.obj;
				// The code 4 message carries text only when certification is "1", so other cases
				// fall back to a default message.
				if(TextUtils.isEmpty(content)){
					content = "暂不能支付";
				}
				Toast.makeText(PelriTecPayFragment.this.mFragmentActivity,content, Toast.LENGTH_SHORT).show();
				((PelriTecPayActivity) mFragmentActivity).payCallBack(PelriTecGameSDKStatusCode.CODE_PAY_ERR,content);
				break;
			default:
				break;
			}
		}
	} ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is resolved by name at runtime through PelriTecResourceUtil, so a resource
		// with this exact name must exist in the host app.
		View rootView = inflater.inflate(
				PelriTecResourceUtil.getLayout(getActivity(),"ly_fragment_pay_layout"), container, false);
		initView(rootView, getActivity());
		return rootView;
	}

	/**
	 * payInfo must be read from the arguments before it is used for the amount and description
	 * below; the views must be bound before readData, since the code 1 handler touches closeBtn
	 * and mGridView.
	 */
	private void initView(View rootView,FragmentActivity activity){
		mFragmentActivity = activity;
		Bundle bundle = getArguments();
		if(bundle != null)
			payInfo = (PelriTecPayInfo) bundle.getSerializable("info");
		closeBtn = rootView.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "ly_pay_close"));
		// Stays hidden until the channel list is ready (handler code 1), so the user cannot close
		// the screen while the list is loading.
		closeBtn.setVisibility(View.GONE);
		TextView sumMoneyText = rootView.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "ly_pay_sum_money"));
		mMoreBtn = rootView.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "ly_pay_more_btn"));
		mDetailText = rootView.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "ly_pay_more_text"));
		mGridView = rootView.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "ly_pay_cp_list"));
		mMoreBtn.setVisibility(View.GONE);
		// Enlarges the small arrow's touch area by 10 on each side.
		PelriTecUtils.expandViewTouchDelegate(mMoreBtn, 10, 10, 10, 10);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IS_BACK = true;
				mFragmentActivity.onBackPressed();
			}
		});
		// The amount is stored in hundredths of the displayed value, e.g. 650 is shown as 6.5.
		sumMoneyText.setText(String.valueOf(payInfo.getMoney()/100f));
		mDetailText.setText(payInfo.getDesc());
		// The description starts collapsed at zero height; the arrow button expands and collapses
		// it.
		mDetailText.setHeight(0);
		mMoreBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Animation anim;
				ExpandCollapseAnimation expandCollapseAnimation;
				// A non-zero height is treated as expanded. That case animates from the measured
				// full text height down to 0 over 300 ms; the other case animates the reverse. The
				// arrow plays the matching rotate animation.
				if (mDetailText.getHeight() != 0) {
					anim = AnimationUtils.loadAnimation(mFragmentActivity,
							PelriTecResourceUtil.getAnim(mFragmentActivity,"ly_more_arrow_retate_anim_close"));
					expandCollapseAnimation = new ExpandCollapseAnimation(mDetailText, 300,
							PelriTecUtils.getRealTextViewHeight(mDetailText), 0);
				} else {
					anim = AnimationUtils.loadAnimation(mFragmentActivity,
							PelriTecResourceUtil.getAnim(mFragmentActivity,"ly_more_arrow_retate_anim_open"));
					expandCollapseAnimation = new ExpandCollapseAnimation(mDetailText, 300, 0,
							PelriTecUtils.getRealTextViewHeight(mDetailText));
				}
				mMoreBtn.startAnimation(anim);
				mDetailText.startAnimation(expandCollapseAnimation);
			}
		});
		readData();
	}
	
	/**
	 * 获取支付列表
	 */
	@SuppressWarnings("unused")
	private void getPay(){
		// Posts the game, user token, device and channel identifiers to CX_PAYCHANNELS_URL. The
		// response passes the same certification and payable checks as readData, but with fewer
		// than two enabled channels it skips the grid and starts that channel directly.
		Bundle bundle = new Bundle();
		bundle.putString("game", PelriTecConfig.gameId);
		bundle.putString("type", "osea");
		bundle.putString("token", PelriTecConfig.user.getToken());
		bundle.putString("deviceId", PelriTecDeviceUtils.getOpenUDID(mFragmentActivity));
		bundle.putString("adChannelId", PelriTecConfig.advertiseId);
		bundle.putString("adChannelChildId", PelriTecConfig.advertise_Child_Id);
		bundle.putString("platform", PelriTecConfig.channel);
		
		PelriTecHttpClient httpClient = new PelriTecHttpClient();
		httpClient.postAsync(PelriTecConstant.CX_PAYCHANNELS_URL, bundle,
				new PelriTecDelegate.HttpRequestDelegate() {
			
					@Override
					public void onComplete(PelriTecResponseJson responseJson) {
						PelriTecDataJson dataJson = new PelriTecDataJson()
						.init(responseJson.bodyString());
						if(dataJson.getResult().isOK()){
							String certification = dataJson.getString("certification");
							if(!TextUtils.isEmpty(certification)){
								// A certification of "0" ends the flow here: trial users get code
								// 3 and all others get code 2. Any other non-empty value goes on
								// to the payable check.
								if ("0".equals(certification)) {
									if(PelriTecConfig.user.isTrial())
										payHandler.sendEmptyMessage(3);
									else
										payHandler.sendEmptyMessage(2);
								}else {
									String payableStatus = dataJson.getString("payable");
									if(!TextUtils.isEmpty(payableStatus)){
										// A payable value of "0" blocks payment. Only
										// certification "1" adds the minor-age message; otherwise
										// obj stays null and the handler shows its default text.
										if("0".equals(payableStatus)){
											Message message = Message.obtain();
											message.what = 4;
											if("1".equals(certification)){
												message.obj = "未成年不能支付";
											}
											payHandler.sendMessage(message);
											return;
										}
									}
									JSONArray jArray = dataJson.getJsonArray("payChannels");
									if(jArray != null){
										int length = jArray.length();
										try {
											final List<PelriTecPayment> pays = new ArrayList<PelriTecPayment>();
											for (int i = 0; i < length; i++) {
												JSONObject jsonObject = jArray.getJSONObject(i);	
												// getBoolean throws when "status" is missing or not
												// a boolean, which lands in the catch and posts code
												// 0. Channels whose status is false are dropped.
												boolean status = jsonObject.getBoolean("status");
												if(status){
													PelriTecPayment payment = new PelriTecPayment();
													payment.setName(jsonObject.getString("name"));
													payment.setPayChannel(jsonObject.getString("payChannel"));
													payment.setChildChannel(jsonObject.getString("childChannel"));
													payment.setStatus(status);
													pays.add(payment);
												}
											}
											// runOnUiThread is used because this callback is not
											// guaranteed to run on the main thread, and
											// gotoPayment shows toasts and starts the payment UI.
											if(pays.size() < 2){
												mFragmentActivity.runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														gotoPayment(pays.get(0));
													}
												});
											}else{
												Message message = Message.obtain();
												message.obj = pays;
												message.what = 1;
												payHandler.sendMessage(message);
											}
										} catch (Exception e) {
											e.printStackTrace();
											payHandler.sendEmptyMessage(0);
										}
									}else{
										payHandler.sendEmptyMessage(0);
									}
								}
							}else {
								// An empty certification skips both checks and parses the channels
								// directly.
								JSONArray jArray = dataJson.getJsonArray("payChannels");
								if(jArray != null){
									int length = jArray.length();
									try {
										final List<PelriTecPayment> pays = new ArrayList<PelriTecPayment>();
										for (int i = 0; i < length; i++) {
											JSONObject jsonObject = jArray.getJSONObject(i);
											boolean status = jsonObject.getBoolean("status");
											if(status){
												PelriTecPayment payment = new PelriTecPayment();
												payment.setName(jsonObject.getString("name"));
												payment.setPayChannel(jsonObject.getString("payChannel"));
												payment.setChildChannel(jsonObject.getString("childChannel"));
												payment.setStatus(status);
												pays.add(payment);
											}
										}
										if(pays.size() < 2){
											mFragmentActivity.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													gotoPayment(pays.get(0));
												}
											});
										}else{
											Message message = Message.obtain();
											message.obj = pays;
											message.what = 1;
											payHandler.sendMessage(message);
										}
									} catch (Exception e) {
										e.printStackTrace();
										payHandler.sendEmptyMessage(0);
									}
								}else{
									payHandler.sendEmptyMessage(0);
								}
							}
						}else {
							payHandler.sendEmptyMessage(0);
						}
					}
				});
	}
	
	/**
	 * 直接读取传入dataJson
	 */
	private void readData(){
		// A null response is reported as a list-load failure, the same as a non-OK result.
		if(DATAJSON == null){
			payHandler.sendEmptyMessage(0);
			return;
		}
		if(DATAJSON.getResult().isOK()){
			String certification = DATAJSON.getString("certification");
			if(!TextUtils.isEmpty(certification)){
				// Same gating as getPay: certification "0" stops with code 3 for trial users and
				// code 2 for others, and payable "0" stops with code 4.
				if("0".equals(certification)){
					if(PelriTecConfig.user.isTrial())
						payHandler.sendEmptyMessage(3);
					else
						payHandler.sendEmptyMessage(2);
					return;
				}else{
					String payableStatus = DATAJSON.getString("payable");
					if(!TextUtils.isEmpty(payableStatus)){
						if("0".equals(payableStatus)){
							Message message = Message.obtain();
							message.what = 4;
							if("1".equals(certification)){
								message.obj = "未成年不能支付";
							}
							payHandler.sendMessage(message);
							return;
						}
					}
				}
			}
			// Unlike getPay, readData always posts code 1, even for one or zero channels.
			// initViews then switches to a single column when there are fewer than two.
			JSONArray jArray = DATAJSON.getJsonArray("payChannels");
			if(jArray != null){
				int length = jArray.length();
				try {
					List<PelriTecPayment> pays = new ArrayList<PelriTecPayment>();
					for (int i = 0; i < length; i++) {
						JSONObject jsonObject = jArray.getJSONObject(i);
						boolean status = jsonObject.getBoolean("status");
						if(status){
							PelriTecPayment payment = new PelriTecPayment();
							payment.setName(jsonObject.getString("name"));
							payment.setPayChannel(jsonObject.getString("payChannel"));
							payment.setChildChannel(jsonObject.getString("childChannel"));
							payment.setStatus(status);
							pays.add(payment);
						}
					}
					
					// Posting instead of calling initViews directly makes the grid fill after
					// onCreateView has returned and the view is attached.
					Message message = Message.obtain();
					message.obj = pays;
					message.what = 1;
					payHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					payHandler.sendEmptyMessage(0);
				}
			}else{
				payHandler.sendEmptyMessage(0);
			}
		}else{
			payHandler.sendEmptyMessage(0);
		}
	}
	
	private void initViews(){
		mAdapter = new PelriTecPayListAdapter(mFragmentActivity, payments);
		// With fewer than two channels the grid uses one column so the single item spans the
		// width; otherwise the GridView keeps its existing column setting.
		if(payments.size()<2){
			mGridView.setNumColumns(1);
		}
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(itemClickListener);
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(isClick)
				return;
			isClick = true;
			// The adapter is expected to return PelriTecPayment items; the cast throws otherwise.
			final PelriTecPayment payment = (PelriTecPayment) mAdapter.getItem(position);
			try {
    			// Class.forName throws when no class matches the channel, newInstance needs an
    			// accessible no-argument constructor, and the cast fails if the class does not
    			// implement IPelriTecPayment. Each failure goes to the catch, which shows the
    			// channel name plus a localized string and reports CODE_PAY_ERR.
    			Class<?> payChannelCLS = Class.forName(PAYMENT_CLASS_PREFIX+payment.getPayChannel().toUpperCase(Locale.US));
    			if (payChannelCLS != null) {
    				IPelriTecPayment payObj = (IPelriTecPayment) payChannelCLS.newInstance();
    				Bundle bundle = new Bundle();
    				bundle.putString("payChannel", payment.getPayChannel());
    				// orderType is always "2" here, and payChannelType carries the server's
    				// childChannel.
    				bundle.putString("orderType", "2");
    				bundle.putString("payChannelType", payment.getChildChannel());
    				// Whatever the payment class reports is passed unchanged to the activity's
    				// payCallBack.
    				payObj.pay(mFragmentActivity, payInfo, bundle, new IPelriTecCallBack() {
						
						@Override
						public void callBack(int response, Object values) {
							((PelriTecPayActivity) mFragmentActivity).payCallBack(response, values);
						}
					});
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
				String catchAbnormal = mFragmentActivity.getString(PelriTecResourceUtil.getString(mFragmentActivity,"cx_pay_catch_abnormal"));
				Toast.makeText(mFragmentActivity, payment.getName()+catchAbnormal, Toast.LENGTH_SHORT).show();
				((PelriTecPayActivity) mFragmentActivity).payCallBack(PelriTecGameSDKStatusCode.CODE_PAY_ERR, payment.getName()+catchAbnormal);
				return;
    		}
		}
	};
	
	/**
	 * Runs the same load-and-pay steps as a grid tap but without the isClick guard; getPay calls
	 * it when only one enabled channel is returned.
	 */
	private void gotoPayment(PelriTecPayment payment){
		try {
			Class<?> payChannelCLS = Class.forName(PAYMENT_CLASS_PREFIX+payment.getPayChannel().toUpperCase(Locale.US));
			if (payChannelCLS != null) {
				IPelriTecPayment payObj = (IPelriTecPayment) payChannelCLS.newInstance();
				Bundle bundle = new Bundle();
				bundle.putString("payChannel", payment.getPayChannel());
				bundle.putString("orderType", "2");
				bundle.putString("payChannelType", payment.getChildChannel());
				payObj.pay(mFragmentActivity, payInfo, bundle, new IPelriTecCallBack() {
					
					@Override
					public void callBack(int response, Object values) {
						((PelriTecPayActivity) mFragmentActivity).payCallBack(response, values);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			String catchAbnormal = mFragmentActivity.getString(PelriTecResourceUtil.getString(mFragmentActivity,"cx_pay_catch_abnormal"));
			Toast.makeText(mFragmentActivity, payment.getName()+catchAbnormal, Toast.LENGTH_SHORT).show();
			((PelriTecPayActivity) mFragmentActivity).payCallBack(PelriTecGameSDKStatusCode.CODE_PAY_ERR, payment.getName()+catchAbnormal);
			return;
		}
	}
	
	/**
	 * Animates a view's layout height linearly from a start value to an end value by rewriting its
	 * LayoutParams on each frame.
	 */
	private class ExpandCollapseAnimation extends Animation {
	    private final View mTargetView;
	    private final int mStartHeight;
	    private final int mEndHeight;
	 
	    ExpandCollapseAnimation(View view, int duration, int startHeight, int endHeight) {
	        mTargetView = view;
	        mStartHeight = startHeight;
	        mEndHeight = endHeight;
	        setDuration(duration);
	        // setFillAfter keeps the final frame applied, and the height written last to the
	        // layout params remains after the animation ends.
	        setFillAfter(true);
	    }
	 
	    @Override
	    protected void applyTransformation(float interpolatedTime, Transformation t) {
	        // interpolatedTime runs from 0 to 1, e.g. with a start of 0 and an end of 120, a time
	        // of 0.5 gives 60.
	        int newHeight = (int) (mStartHeight + (mEndHeight - mStartHeight) * interpolatedTime);
	        mTargetView.getLayoutParams().height = newHeight;
	        mTargetView.requestLayout();
	    }
	 
	    @Override
	    public void initialize(int width, int height, int parentWidth, int parentHeight) {
	        super.initialize(width, height, parentWidth, parentHeight);
	    }
	 
	    @Override
	    public boolean willChangeBounds() {
	        // Returns true so the framework knows this animation changes the view's bounds and
	        // lays out the view again on each frame.
	        return true;
	    }
	}
}
