/*
 * A settings screen that lets a signed-in SDK user link a Facebook or Google identity to their
 * account, or switch to another third-party login. It reads the user's already linked channels
 * once and uses that list to grey out buttons and to choose what the "change" action does. Each
 * provider's sign-in result goes into getLoginSuccString, which builds a JSON payload, and then to
 * PelriTecCore.bindOther. The bind result either updates the user through the host
 * PelriTecMainActivity, opens a reusable tip dialog for code 1006, or shows a toast chosen by
 * result code. The fragment must be hosted by PelriTecMainActivity, because several handlers cast
 * getActivity() to it.
 */
package com.pelritec.sdk.view.fragment.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelritec.sdk.PelriTecDelegate;
import com.pelritec.sdk.PelriTecGameSDKStatusCode;
import com.pelritec.sdk.engine.PelriTecCore;
import com.pelritec.sdk.model.PelriTecConfig;
import com.pelritec.sdk.model.PelriTecResult;
import com.pelritec.sdk.utils.PelriTecResourceUtil;
import com.pelritec.sdk.utils.PelriTecUtils;
import com.pelritec.sdk.view.PelriTecBaseFragment;
import com.pelritec.sdk.view.activity.PelriTecAccountInfoActivity;
import com.pelritec.sdk.view.activity.PelriTecMainActivity;
import com.pelritec.sdk.weight.BaseTitle;
import com.pelritec.sdk.weight.PelriTecProgressDialog;
import com.pelritec.sdk.weight.PelriTecToast;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Layouts, view ids, drawables and strings are all looked up by name through PelriTecResourceUtil,
 * so renaming a resource only fails at runtime, not at compile time.
 */
public class PelriTecBindOtherFragment extends PelriTecBaseFragment {
    /** 显示view*/
    private BaseTitle titleBind;
    /**
     * Third-party bind buttons; checkOtherState greys them out and makes them unclickable for
     * channels already linked.
     */
    private Button bindFaceBook,bindGoogle;
    private TextView bindChange;
    private Button bindShowMessage;
    private FragmentActivity mFragmentActivity;
    private LinearLayout mLinearLayout;
    /** 绑定标识 */
    private List<String> bindChannel;
    private String channelFaceBook = "facebook";
    private String channelGoogle = "google";

    /** google 登录*/
    private int mRequestCode = 10001;
    /**
     * Built in initGoogleLogin with an ID-token request; its sign-in intent is started with
     * request code 10001, which onActivityResult uses to recognise the Google result.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /** facebook 登录*/
    private CallbackManager mCallbackManager;

    /** 手机横屏提示语*/
    private TextView bindHintMsgForLandTv;
    /** 弹窗*/
    private AlertDialog changeAccountDialog = null;
    private RelativeLayout mRelativeLayout;
    private TextView mNoTextView,mOkTextView;
    private AlertDialog tipDialog = null;
    private ImageView dialogCancelImg;
    private TextView tipNoTv,tipYesTv,dialogChangeAccountTv,dialogBindAccountTv;
    private ImageView tipCancelImg;

    /**
     * Result code that opens showTipDialog instead of a toast; it is the one code between 1001 and
     * 1007 left out of the toast switch.
     */
    private int boundToOtherCode = 1006;

    /**
     * The CallbackManager must exist before initView runs, because initView calls initEvent, which
     * registers the Facebook callback against it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Cached activity used as the Context for every resource lookup, dialog and toast;
        // listeners that cast it to PelriTecMainActivity depend on that host type.
        mFragmentActivity = getActivity();

        /** 已绑定的渠道*/
        bindChannel = PelriTecConfig.user.getBindChannel();
        /** facebook 回调*/
        mCallbackManager = CallbackManager.Factory.create();
        View view = inflater.inflate(PelriTecResourceUtil.getLayout(mFragmentActivity, "cx_fragment_bindother_layout"), container, false);
        initView(view);
        return view;
    }

    /**
     * Binds all views, sets up the landscape hint text, and then wires every listener through
     * initEvent.
     */
    private void initView(View view) {
        titleBind = view.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "bind_title"));
        /** 绑定账号*/
        titleBind.setTitleContent(getString(PelriTecResourceUtil.getString(mFragmentActivity, "cx_dialog_bind_account")));

        bindFaceBook = view.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "bind_fblogin"));
        bindGoogle = view.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "bind_google"));
        bindChange = view.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "bind_change"));
        bindShowMessage = view.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "bind_showMessage"));
        mLinearLayout = view.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "bind_account_layout"));

        mRelativeLayout = view.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "change_account_dialog_layout"));
        mNoTextView = view.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "dialog_no_tv"));
        mOkTextView = view.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "dialog_yes_tv"));

        bindHintMsgForLandTv = view.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "cx_bind_hint_tv"));
        // In landscape only, the hint text gets a clickable, coloured tail that opens the account
        // info screen; in portrait the hint view is left as inflated.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            //手机横屏样式
            String     content = getString(PelriTecResourceUtil.getString(mFragmentActivity, "cx_bind_account_hint_land"));
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(content);
            // The span runs from just after the first "。" to the end. For "abc。def" (length 7),
            // indexOf is 3, so characters 4 to 7, "def", become the link. With no "。", indexOf
            // gives -1 and the whole text becomes the link.
            sb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Clears the tap highlight so the link text is not left tinted after a click.
                    bindHintMsgForLandTv.setHighlightColor(ContextCompat.getColor(mFragmentActivity, android.R.color.transparent));
                    startActivity(new Intent(mFragmentActivity, PelriTecAccountInfoActivity.class));
                }
            }, content.indexOf("。") + 1, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE );
            // Uses the same range as the clickable span, so only the link part is coloured.
            sb.setSpan(new ForegroundColorSpan(Color.parseColor("#1E90FF")), content.indexOf("。") + 1, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE );
            // Without LinkMovementMethod the TextView passes no touches to the ClickableSpan and
            // the link does nothing.
            bindHintMsgForLandTv.setMovementMethod(LinkMovementMethod.getInstance());
            bindHintMsgForLandTv.setText(sb);
        }


        initEvent();
    }

    /**
     * Provider setup runs before the click listeners so that mGoogleSignInClient is non-null when
     * the Google button is pressed.
     */
    private void initEvent()
    {
        initFaceBookListener();
        initGoogleLogin();

        titleBind.setTitleBackListener(new BaseTitle.OnBackClickListener() {
            @Override
            public void clickBack() {
                mFragmentActivity.onBackPressed();
            }
        });

        bindFaceBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logging out any current Facebook session first makes each press start a fresh
                // login, so the token sent to bindOther belongs to the account the user picks now.
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
                // Passing the fragment rather than the activity sends the login result back to
                // this fragment's onActivityResult, where the CallbackManager receives it.
                LoginManager.getInstance().logInWithReadPermissions(PelriTecBindOtherFragment.this, Collections.singletonList("email"));
            }
        });

        bindGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An existing Google session is signed out and revoked so the account chooser
                // appears again; signOut runs asynchronously and the intent below is started
                // without waiting for it.
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mFragmentActivity);
                if (account != null){
                    signOut();
                }
                // The result comes back in onActivityResult with requestCode 10001.
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, mRequestCode);
            }
        });

        // Has to run after the button references are set in initView, since it changes their
        // background and clickability.
        checkOtherState();

        bindChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 判断几个登录方式有几个已经绑定的，显示对应弹窗
                boolean googleBound = false;
                boolean facebookBound = false;
                // Reads the snapshot taken in onCreateView; bindChannel must be non-null here,
                // because unlike checkOtherState this loop catches nothing.
                for (String channel :bindChannel)
                {
                    if (channelGoogle.equals(channel))
                    {
                        googleBound = true;
                    }else if (channelFaceBook.equals(channel))
                    {
                        facebookBound = true;
                    }
                }
                // With neither Facebook nor Google linked, the choice dialog is shown; with at
                // least one linked, the host activity goes straight to the other-login screen.
                if (!(facebookBound || googleBound))
                {
                    showChangeAccountDialog();
                }else {
                    ((PelriTecMainActivity) mFragmentActivity).gotoOtherLoginFragment();
                }
            }
        });

        bindShowMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mFragmentActivity, PelriTecAccountInfoActivity.class));
            }
        });
    }

    /**
     * Revocation is chained inside the sign-out completion so the two Google calls run in that
     * order; both completion listeners are tied to the activity's lifecycle.
     */
    private void signOut()
    {
        mGoogleSignInClient.signOut().addOnCompleteListener(mFragmentActivity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // Google Sign-Out success
                revokeAccess();
            }
        });
    }

    /**
     * The revoke result is ignored; success and failure are treated the same.
     */
    private void revokeAccess()
    {
        mGoogleSignInClient.revokeAccess().addOnCompleteListener(mFragmentActivity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {

            }
        });
    }

    /** 已绑定的渠道按钮置灰并禁止点击*/
    private void checkOtherState()
    {
        // A null channel list ends in the catch below and leaves both buttons enabled.
        try {
            // A first entry equal to the literal text "null" is treated as no linked channels, and
            // nothing is greyed out.
            if (!("null").equals(bindChannel.get(0)))
            {
                for (String channel: bindChannel)
                {
                    if (channelGoogle.equals(channel)){
                        bindGoogle.setBackground(ContextCompat.getDrawable(mFragmentActivity, PelriTecResourceUtil.getDrawable(mFragmentActivity, "cx_gg_login_grey")));
                        bindGoogle.setClickable(false);
                    }else if (channelFaceBook.equals(channel)){
                        bindFaceBook.setBackground(ContextCompat.getDrawable(mFragmentActivity, PelriTecResourceUtil.getDrawable(mFragmentActivity, "cx_fb_login_grey")));
                        bindFaceBook.setClickable(false);
                    }
                }
            }
        }catch (NullPointerException e)
        {
            // After the stack trace is printed, execution continues with whatever buttons were
            // already updated.
            e.printStackTrace();
        }
    }

    /** 显示更换绑定账号 choose dialog*/
    private void showChangeAccountDialog(){
        // The dialog is built once and kept in a field; later calls only show it again, so its
        // listeners are attached just once.
        if (changeAccountDialog == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(mFragmentActivity);
            LayoutInflater inflater = LayoutInflater.from(mFragmentActivity);
            View view = inflater.inflate(PelriTecResourceUtil.getLayout(mFragmentActivity, "cx_change_account_dialog_layout"), null, false);
            builder.setView(view);
            // Not cancelable, so the back key and outside taps do not dismiss it; only the three
            // views below close it.
            builder.setCancelable(false);
            changeAccountDialog = builder.create();
            changeAccountDialog.show();
            // A fully transparent window background and zero padding let the inflated layout's own
            // background and shape fill the dialog.
            changeAccountDialog.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00000000"));
            changeAccountDialog.getWindow().getDecorView().setPadding(0,0,0,0);

            dialogChangeAccountTv = view.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "dialog_change_account_tv"));
            dialogBindAccountTv = view.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "dialog_bind_account_tv"));
            dialogCancelImg = view.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "dialog_cancel_img"));
            dialogChangeAccountTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /** 更改绑定账号*/
                    PelriTecUtils.closeDialog(changeAccountDialog);
                    /** 跳转绑定账号界面*/
                    ((PelriTecMainActivity) mFragmentActivity).gotoOtherLoginFragment();
                }
            });
            // This option and the cancel image both only close the dialog; only
            // dialogChangeAccountTv navigates.
            dialogBindAccountTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /** 绑定账号*/
                    PelriTecUtils.closeDialog(changeAccountDialog);
                }
            });
            dialogCancelImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PelriTecUtils.closeDialog(changeAccountDialog);
                }
            });
        }else {
            changeAccountDialog.show();
        }
    }

    private void initGoogleLogin(){
        // The server client id from resources is passed to requestIdToken, which is why
        // account.getIdToken() in handleSignInResult can return a token for bindOther.
        String serverClientId = mFragmentActivity.getString(PelriTecResourceUtil.getString(mFragmentActivity, "cx_server_client_id"));
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken(serverClientId)
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(mFragmentActivity, gso);
    }

    /**
     * Registers the single Facebook result handler on the shared CallbackManager; it only fires
     * after onActivityResult forwards the login result.
     */
    private void initFaceBookListener()
    {
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The Facebook user id and access token become the channel parameters of
                        // the bind request.
                        final String uid = loginResult.getAccessToken().getUserId();
                        final String token = loginResult.getAccessToken().getToken();

                        Bundle msData = new Bundle();
                        msData.putString("token", token);
                        msData.putString("uid", uid);
                        // Produces a JSON string with the SDK user's token, the game id, the
                        // "facebook" channel and the uid and token serialized as channelParam; it
                        // is sent under the key "data".
                        String data = getLoginSuccString(msData, "facebook");
                        Bundle bundle = new Bundle();
                        bundle.putString("data", data);
                        // A non-cancelable progress dialog stays up until the bind callback closes
                        // it, so the user cannot start another action meanwhile.
                        final PelriTecProgressDialog dialog = PelriTecProgressDialog.createDialog(mFragmentActivity);
                        dialog.setCancelable(false);
                        dialog.show();
                        PelriTecCore.instance().bindOther(mFragmentActivity, bundle, new PelriTecDelegate.CommonResult() {
                            @Override
                            public void onComplete(PelriTecResult pelriTecResult, Bundle bundle) {
                                PelriTecUtils.closeDialog(dialog);
                                if (pelriTecResult.isOK()) {
                                    // On success, when the SDK already counts a logged-in session,
                                    // the static callback first receives CODE_LOGOUT_SUCC, and
                                    // then the host activity is given the new result and bundle.
                                    if (PelriTecConfig.isLogin) {
                                        PelriTecMainActivity.callBack.callBack(PelriTecGameSDKStatusCode.CODE_LOGOUT_SUCC, null);
                                    }
                                    ((PelriTecMainActivity) mFragmentActivity).updateUser(pelriTecResult, bundle);
                                } else {
                                    // Code 1006 opens the tip dialog, posted to the UI thread with
                                    // runOnUiThread; any other failure code falls through to the
                                    // toast switch below.
                                    if (boundToOtherCode == pelriTecResult.getCode()){
                                        mFragmentActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showTipDialog();
                                            }
                                        });
                                    }else {
                                        // Each known code from 1001 to 1007 except 1006 maps to
                                        // its own hint string; for example, code 1003 shows
                                        // cx_bind_third_hint_03.
                                        String msg = "";
                                        switch (pelriTecResult.getCode()){
                                            case 1001:
                                                msg = getString(PelriTecResourceUtil.getString(mFragmentActivity, "cx_bind_third_hint_01"));
                                                break;
                                            case 1002:
                                                msg = getString(PelriTecResourceUtil.getString(mFragmentActivity, "cx_bind_third_hint_02"));
                                                break;
                                            case 1003:
                                                msg = getString(PelriTecResourceUtil.getString(mFragmentActivity, "cx_bind_third_hint_03"));
                                                break;
                                            case 1004:
                                                msg = getString(PelriTecResourceUtil.getString(mFragmentActivity, "cx_bind_third_hint_04"));
                                                break;
                                            case 1005:
                                                msg = getString(PelriTecResourceUtil.getString(mFragmentActivity, "cx_bind_third_hint_05"));
                                                break;
                                            case 1007:
                                                msg = getString(PelriTecResourceUtil.getString(mFragmentActivity, "cx_bind_third_hint_07"));
                                                break;
                                            // Any code without its own case, such as 1008, shows
                                            // the generic unknown-code text.
                                            default:
                                                msg = getString(PelriTecResourceUtil.getString(mFragmentActivity, "cx_unknown_code"));
                                                break;
                                        }
                                        PelriTecToast.showMessage(mFragmentActivity, msg);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error only show a toast; no bind request is sent and no state
                        // changes.
                        PelriTecToast.showMessage(mFragmentActivity,"Facebook Cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        PelriTecToast.showMessage(mFragmentActivity,"Facebook Failure" + error.toString());
                    }
                });

    }

    /**
     * Builds the bind payload. For a bundle holding token "t" and uid "u" with channel "google",
     * the result holds token, game and channel at the top level, and channelParam as a string like
     * {"token":"t","uid":"u"}, not as a nested object.
     */
    private String getLoginSuccString(Bundle bundle, String channel) {
        JSONObject jo = new JSONObject();
        try {
            // The top-level token belongs to the current SDK user, not to the third-party
            // provider; the provider's token goes only into channelParam.
            jo.put("token", PelriTecConfig.user.getToken());
            jo.put("game", PelriTecConfig.gameId);
            jo.put("channel", channel);
            JSONObject jb = new JSONObject();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    Object obj = bundle.get(key);
                    jb.put(key, obj);
                }
            }
            // Calling toString here stores the parameters as escaped JSON text inside the outer
            // object.
            jo.put("channelParam", jb.toString());
        } catch (JSONException e) {
            // If a put fails, the fields added before it are still returned, so the payload can be
            // partial.
            e.printStackTrace();
        }
        // A null bundle gives channelParam "{}".
        return jo.toString();
    }

    /**
     * Both providers report through this method: Facebook through the CallbackManager, Google
     * through request code 10001.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook manager gets every result first and acts only on its own request codes; the
        // Google branch below then checks for mRequestCode.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == mRequestCode) {
            // The Task returned from this call is always completed, no need to attach a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // Hands the completed Google task to the same bind flow that the Facebook handler
            // uses.
            handleSignInResult(task);
        }
    }

    /**
     * Turns a Google sign-in result into a bind request whose payload has the Google account id
     * and ID token under channel "google". Success and failure are handled the same way as in the
     * Facebook callback.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which skips the
            // bind entirely and goes to the catch.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String uidGoogle = account.getId();
            // The ID token is present because initGoogleLogin requested one with the server client
            // id.
            String gtoken = account.getIdToken();
            Bundle msData = new Bundle();
            msData.putString("uid", uidGoogle);
            msData.putString("token", gtoken);

            String data = getLoginSuccString(msData, "google");
            Bundle bundle = new Bundle();
            bundle.putString("data", data);
            final PelriTecProgressDialog dialog = PelriTecProgressDialog.createDialog(mFragmentActivity);
            dialog.setCancelable(false);
            dialog.show();
            // The result handling below matches the Facebook path: logout callback, then
            // updateUser on success, the tip dialog for 1006, and a code-based toast otherwise.
            PelriTecCore.instance().bindOther(mFragmentActivity, bundle, new PelriTecDelegate.CommonResult() {
                @Override
                public void onComplete(PelriTecResult pelriTecResult, Bundle bundle) {
                    PelriTecUtils.closeDialog(dialog);
                    if (pelriTecResult.isOK()) {
                        if (PelriTecConfig.isLogin) {
                            PelriTecMainActivity.callBack.callBack(PelriTecGameSDKStatusCode.CODE_LOGOUT_SUCC, null);
                        }
                        ((PelriTecMainActivity) mFragmentActivity).updateUser(pelriTecResult, bundle);
                    } else {
                        // Only this branch is moved to the UI thread; the toast below is shown
                        // straight from the callback.
                        if (boundToOtherCode == pelriTecResult.getCode()){
                            mFragmentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showTipDialog();
                                }
                            });
                        }else {
                            String msg = "";
                            switch (pelriTecResult.getCode()){
                                case 1001:
                                    msg = getString(PelriTecResourceUtil.getString(mFragmentActivity, "cx_bind_third_hint_01"));
                                    break;
                                case 1002:
                                    msg = getString(PelriTecResourceUtil.getString(mFragmentActivity, "cx_bind_third_hint_02"));
                                    break;
                                case 1003:
                                    msg = getString(PelriTecResourceUtil.getString(mFragmentActivity, "cx_bind_third_hint_03"));
                                    break;
                                case 1004:
                                    msg = getString(PelriTecResourceUtil.getString(mFragmentActivity, "cx_bind_third_hint_04"));
                                    break;
                                case 1005:
                                    msg = getString(PelriTecResourceUtil.getString(mFragmentActivity, "cx_bind_third_hint_05"));
                                    break;
                                case 1007:
                                    msg = getString(PelriTecResourceUtil.getString(mFragmentActivity, "cx_bind_third_hint_07"));
                                    break;
                                default:
                                    msg = getString(PelriTecResourceUtil.getString(mFragmentActivity, "cx_unknown_code"));
                                    break;
                            }
                            PelriTecToast.showMessage(mFragmentActivity, msg);
                        }
                    }
                }
            });
        } catch (ApiException e) {
            // Only the numeric Google status code is shown to the user, and it is also logged with
            // the tag "GoogleEx".
            PelriTecToast.showMessage(mFragmentActivity, String.valueOf(e.getStatusCode()));
            Log.w("GoogleEx", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Built lazily like the change-account dialog and reused afterwards; the bind flows call it
     * after a 1006 result.
     */
    private void showTipDialog(){
        if (tipDialog == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(mFragmentActivity);
            LayoutInflater inflater = LayoutInflater.from(mFragmentActivity);
            View view = inflater.inflate(PelriTecResourceUtil.getLayout(mFragmentActivity, "cx_tip_dialog_layout"), null, false);
            builder.setView(view);
            builder.setCancelable(false);
            tipDialog = builder.create();
            tipDialog.show();
            tipDialog.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00000000"));
            tipDialog.getWindow().getDecorView().setPadding(0,0,0,0);

            tipNoTv = view.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "dialog_no_tv"));
            tipYesTv = view.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "dialog_yes_tv"));
            tipCancelImg = view.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "dialog_cancel_img"));
            tipCancelImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PelriTecUtils.closeDialog(tipDialog);
                }
            });
            // Confirming closes the dialog and opens the other-login screen; the cancel image and
            // "no" only close it.
            tipYesTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PelriTecUtils.closeDialog(tipDialog);
                    //跳转要绑定账号页面 切换第三方账户
                    ((PelriTecMainActivity) mFragmentActivity).gotoOtherLoginFragment();
                }
            });
            tipNoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PelriTecUtils.closeDialog(tipDialog);
                }
            });
        }else {
            tipDialog.show();
        }
    }
}
