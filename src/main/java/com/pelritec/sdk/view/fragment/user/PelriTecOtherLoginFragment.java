/*
 * Shows a sign-in screen offering Facebook and Google, then exchanges the provider's credentials
 * for an SDK session. Each button starts the provider's own flow, and the result comes back
 * through onActivityResult. That method feeds Facebook's CallbackManager and sends results with
 * request code 10001 to the Google handler. Both paths wrap the provider uid and token with
 * getLoginSuccString and send them through PelriTecCore.otherLogin behind a progress dialog. On
 * success the result goes to the hosting PelriTecMainActivity; on failure a toast shows a message
 * for the server code and a tip dialog links to customer service.
 */
package com.pelritec.sdk.view.fragment.user;

import android.app.AlertDialog;
import android.content.Intent;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.pelritec.sdk.view.activity.PelriTecCustomerServiceActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

public class PelriTecOtherLoginFragment extends PelriTecBaseFragment{

    /**
     * Static, so one value is shared by every instance. When true, the title's back arrow is
     * hidden and its back click does nothing.
     */
    public static boolean isFirst = false;
    /**
     * Request code for the Google sign-in activity; onActivityResult passes only results carrying
     * this code to handleSignInResult.
     */
    private final int mRequestCode = 10001;
    /**
     * Created again in each onCreateView and registered with LoginManager in initFaceBookListener.
     * Facebook results reach it only because onActivityResult forwards them.
     */
    private CallbackManager mCallbackManager;
    private Button loginFaceBook,loginGoogle;
    private GoogleSignInClient mGoogleSignInClient;
    private ImageView tipCancelImg;
    private TextView tipDetermineTv,tipContentTv;
    /**
     * Built on the first failed login and kept, so later failures show the same dialog again
     * instead of inflating a new one.
     */
    private AlertDialog tipDialog = null;
    private BaseTitle titleOtherLogin;
    private TextView mServices;
    /**
     * Cached from getActivity() in onCreateView and used by every later lookup, dialog and
     * callback, so onCreateView must run before any of them.
     */
    private FragmentActivity mFragmentActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(inflater, viewGroup, bundle);
        mFragmentActivity = getActivity();
        // Must exist before initView, because initEvent registers the Facebook callback against
        // this instance.
        mCallbackManager = CallbackManager.Factory.create();
        View view = inflater.inflate(PelriTecResourceUtil.getLayout(mFragmentActivity, "cx_fragment_otherlogin_layout"), viewGroup, false);
        initView(view);
        return view;
    }

    private void initView(View rootView) {
        titleOtherLogin = rootView.findViewById(PelriTecResourceUtil.getId(mFragmentActivity, "otherlogin_title"));
        // isFirst is read only when the view is built, so changing it later does not show or hide
        // the arrow on a view that already exists.
        if (isFirst) titleOtherLogin.setBackGone();
        titleOtherLogin.setTitleContent(getString(PelriTecResourceUtil.getString(mFragmentActivity,"cx_login_title")));
        loginFaceBook = rootView.findViewById(PelriTecResourceUtil.getId(mFragmentActivity,"cx_fragment_otherLogin_facebook"));
        loginGoogle = rootView.findViewById(PelriTecResourceUtil.getId(mFragmentActivity,"cx_fragment_otherLogin_google"));
        mServices = rootView.findViewById(PelriTecResourceUtil.getId(mFragmentActivity,"cx_fragment_otherLogin_services"));
        initEvent();
    }

    private void initEvent() {
        titleOtherLogin.setTitleBackListener(new BaseTitle.OnBackClickListener() {
            @Override
            public void clickBack() {
                // Back is a no-op while isFirst is set, which matches the hidden arrow.
                if (!isFirst) mFragmentActivity.onBackPressed();
            }
        });
        //FaceBook Login
        initFaceBookListener();
        //Google Login
        initGoogleLogin();
        // The Facebook callback and mGoogleSignInClient are set up above because the two click
        // listeners below depend on them.
        loginFaceBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An existing Facebook token is logged out first, so each tap starts a new login
                // rather than reusing the current one.
                if (AccessToken.getCurrentAccessToken()!=null) {
                    LoginManager.getInstance().logOut();
                }
                // Passing the fragment makes the login result arrive in this fragment's
                // onActivityResult. Only the email read permission is requested.
                LoginManager.getInstance().logInWithReadPermissions(PelriTecOtherLoginFragment.this, Collections.singletonList("email"));
            }
        });
        loginGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a Google account is still cached, signOut runs a sign-out followed by an
                // access revocation.
                if (GoogleSignIn.getLastSignedInAccount(mFragmentActivity)!=null) {
                    signOut();
                }
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                // Started from the fragment so the result returns to this fragment's
                // onActivityResult with mRequestCode.
                PelriTecOtherLoginFragment.this.startActivityForResult(signInIntent, mRequestCode);
            }
        });
        // Only the text after the first "?" becomes a link. For "Help? Call", indexOf gives 4, so
        // the span covers indices 5 to 10, which is " Call". With no "?", indexOf is -1 and the
        // span starts at 0, covering the whole text.
        String tipText = getString(PelriTecResourceUtil.getString(mFragmentActivity,"cx_account_goto_customer_service"));
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(tipText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Setting the highlight color to transparent keeps the tapped link from staying
                // tinted.
                mServices.setHighlightColor(ContextCompat.getColor(mFragmentActivity,android.R.color.transparent));
                startActivity(new Intent(mFragmentActivity, PelriTecCustomerServiceActivity.class));
            }
        };
        // With EXCLUSIVE_INCLUSIVE, text inserted at the span's end would also be clickable, while
        // text inserted at its start would not.
        sb.setSpan(clickableSpan,tipText.indexOf("?")+1,tipText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#1E90FF"));
        // The color span covers the same range as the click span, so only the link part is
        // colored.
        sb.setSpan(colorSpan,tipText.indexOf("?")+1,tipText.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        mServices.setMovementMethod(LinkMovementMethod.getInstance());
        mServices.setText(sb);
    }

    /**
     * Sign-out and revocation are asynchronous Play services tasks. Revocation is started from the
     * completion listener, so it begins only after sign-out finishes, whether or not sign-out
     * succeeded. Because the listener is bound to the activity, it is removed when the activity
     * stops.
     */
    private void signOut() {
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(mFragmentActivity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        revokeAccess();
                    }
                });
    }

    /**
     * Revokes the app's access for the account; the completion listener ignores the outcome.
     */
    private void revokeAccess() {
        mGoogleSignInClient.revokeAccess()
                .addOnCompleteListener(mFragmentActivity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
    }


    private void initFaceBookListener() {
        // Registers one callback on the shared LoginManager for this view's CallbackManager. It
        // fires only after onActivityResult forwards the login result.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Facebook access token and user id become the channel parameters sent to the
                // SDK server.
                String token = loginResult.getAccessToken().getToken();
                String uid = loginResult.getAccessToken().getUserId();
                Bundle bundle = new Bundle();
                bundle.putString("token",token);
                bundle.putString("uid",uid);

                String data = getLoginSuccString(bundle,"facebook");
                // otherLogin receives a Bundle whose only entry, "data", holds the JSON payload
                // string.
                Bundle faceBookBundle = new Bundle();
                faceBookBundle.putString("data",data);
                final PelriTecProgressDialog dialog = PelriTecProgressDialog.createDialog(mFragmentActivity);
                // The dialog cannot be cancelled while otherLogin is pending, and both branches of
                // the callback close it first.
                dialog.setCancelable(false);
                dialog.show();
                PelriTecCore.instance().otherLogin(mFragmentActivity, faceBookBundle, new PelriTecDelegate.CommonResult() {
                    @Override
                    public void onComplete(PelriTecResult state, Bundle param) {
                        PelriTecUtils.closeDialog(dialog);
                        if(state.isOK()){
                            // If an SDK session already exists, the game is sent CODE_LOGOUT_SUCC
                            // before the new user is applied. The cast that follows requires the
                            // host activity to be PelriTecMainActivity.
                            if (PelriTecConfig.isLogin) {
                                PelriTecMainActivity.callBack.callBack(PelriTecGameSDKStatusCode.CODE_LOGOUT_SUCC,null);
                            }
                            ((PelriTecMainActivity)mFragmentActivity).updateUser(state, param);
                        }else {
                            String showStr = "";
                            // Codes 1001 to 1005 each select their own hint string. Any other
                            // code, such as 1006, falls through to the unknown-code string.
                            switch(state.getCode()){
                                case 1001://cx_oauth_hint_01
                                    showStr = getString(PelriTecResourceUtil.getString(mFragmentActivity,"cx_oauth_hint_01"));
                                    break;
                                case 1002://cx_oauth_hint_02
                                    showStr = getString(PelriTecResourceUtil.getString(mFragmentActivity,"cx_oauth_hint_02"));
                                    break;
                                case 1003://cx_oauth_hint_03
                                    showStr = getString(PelriTecResourceUtil.getString(mFragmentActivity,"cx_oauth_hint_03"));
                                    break;
                                case 1004://cx_oauth_hint_04
                                    showStr = getString(PelriTecResourceUtil.getString(mFragmentActivity,"cx_oauth_hint_04"));
                                    break;
                                case 1005://cx_oauth_hint_05
                                    showStr = getString(PelriTecResourceUtil.getString(mFragmentActivity,"cx_oauth_hint_05"));
                                    break;
                                default:
                                    showStr = getString(PelriTecResourceUtil.getString(mFragmentActivity,"cx_unknown_code"));
                                    break;
                            }
                            PelriTecToast.showMessage(mFragmentActivity, showStr);
                            // Posted through runOnUiThread so the dialog is built on the main
                            // thread, whichever thread delivers the result.
                            mFragmentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showTipDialog();
                                }
                            });
                        }
                    }
                });

            }

            @Override
            public void onCancel() {
                PelriTecToast.showMessage(mFragmentActivity,"Facebook Cancel");
            }

            @Override
            public void onError(FacebookException e) {
                PelriTecToast.showMessage(mFragmentActivity,"Facebook Failure"+e.toString());
            }
        });

    }

    /**
     * Builds the otherLogin payload from the current SDK user's token, the game id, the channel
     * name and channelParam. channelParam holds the bundle's entries as a JSON-encoded string, not
     * a nested object. For uid "u1" and token "t1" it becomes the string
     * {"token":"t1","uid":"u1"}, and key order is not guaranteed. A null bundle gives "{}". A
     * JSONException is printed and the partly built object is still returned.
     */
    private String getLoginSuccString(Bundle bundle,String channel) {
        JSONObject jsonData = new JSONObject();
        try {
            // PelriTecConfig.user must be set before this runs, because its token is read without
            // a check.
            jsonData.put("token", PelriTecConfig.user.getToken());
            jsonData.put("game", PelriTecConfig.gameId);
            jsonData.put("channel", channel);
            JSONObject json = new JSONObject();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    json.put(key, bundle.get(key));
                }
            }
            jsonData.put("channelParam", json.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }
        return jsonData.toString();
    }

    private void initGoogleLogin() {
        // Requesting an ID token with the server client id makes Google return the token that
        // handleSignInResult sends. The email address is requested as well.
        String webClientID = mFragmentActivity.getString(PelriTecResourceUtil.getString(mFragmentActivity, "cx_server_client_id"));
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(webClientID)
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(mFragmentActivity,gso);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first for every request code so the Facebook callback sees its own results.
        // Google results are then selected by mRequestCode.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode==mRequestCode){
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * getResult throws ApiException when sign-in did not succeed. That case is only logged with
     * its status code, and the user sees no message.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // The Google account id and ID token fill the same uid and token roles as the Facebook
            // pair, under channel "google".
            String userid = account.getId();
            String token = account.getIdToken();
            Bundle googleBagBundle = new Bundle();
            googleBagBundle.putString("uid",userid);
            googleBagBundle.putString("token",token);
            String data = getLoginSuccString(googleBagBundle,"google");
            Bundle googleBundle = new Bundle();
            googleBundle.putString("data",data);
            final PelriTecProgressDialog dialog = PelriTecProgressDialog.createDialog(mFragmentActivity);
            dialog.setCancelable(false);
            dialog.show();
            PelriTecCore.instance().otherLogin(mFragmentActivity, googleBundle, new PelriTecDelegate.CommonResult() {
                @Override
                public void onComplete(PelriTecResult state, Bundle param) {
                    // The success and failure handling is the same as on the Facebook path,
                    // including the logout notice for an existing session.
                    PelriTecUtils.closeDialog(dialog);
                    if(state.isOK()){
                        if (PelriTecConfig.isLogin) {
                            PelriTecMainActivity.callBack.callBack(PelriTecGameSDKStatusCode.CODE_LOGOUT_SUCC,null);
                        }
                        ((PelriTecMainActivity)mFragmentActivity).updateUser(state, param);
                    }else{
                        String showStr = "";
                        switch(state.getCode()){
                            case 1001://cx_oauth_hint_01
                                showStr = getString(PelriTecResourceUtil.getString(mFragmentActivity,"cx_oauth_hint_01"));
                                break;
                            case 1002://cx_oauth_hint_02
                                showStr = getString(PelriTecResourceUtil.getString(mFragmentActivity,"cx_oauth_hint_02"));
                                break;
                            case 1003://cx_oauth_hint_03
                                showStr = getString(PelriTecResourceUtil.getString(mFragmentActivity,"cx_oauth_hint_03"));
                                break;
                            case 1004://cx_oauth_hint_04
                                showStr = getString(PelriTecResourceUtil.getString(mFragmentActivity,"cx_oauth_hint_04"));
                                break;
                            case 1005://cx_oauth_hint_05
                                showStr = getString(PelriTecResourceUtil.getString(mFragmentActivity,"cx_oauth_hint_05"));
                                break;
                            default:
                                showStr = getString(PelriTecResourceUtil.getString(mFragmentActivity,"cx_unknown_code"));
                                break;
                        }
                        PelriTecToast.showMessage(mFragmentActivity, showStr);
                        mFragmentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showTipDialog();
                            }
                        });
                    }
                }
            });
        }catch (ApiException e){
            Log.w("GoogleEx","signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * On first use the dialog is shown before its window is made transparent and unpadded and its
     * content is replaced. AlertDialog installs its own content when first shown, so
     * setContentView must come after show. Later calls only show the cached dialog again, with its
     * listeners and text unchanged.
     */
    private void showTipDialog(){
        if (tipDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mFragmentActivity);//创建AlertDialog
            LayoutInflater inflater = LayoutInflater.from(mFragmentActivity);
            View tipView = inflater.inflate(PelriTecResourceUtil.getLayout(mFragmentActivity,"cx_login_tip_dialog_layout"), null, false);
            // Not cancelable, so back presses and outside taps do not close it. Only the close
            // image, the confirm text or the link does.
            builder.setCancelable(false);
            tipDialog = builder.create();//创建Dialog
            tipDialog.show();
            tipDialog.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#00000000"));
            tipDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            tipDialog.setContentView(tipView);
            tipContentTv = tipView.findViewById(PelriTecResourceUtil.getId(mFragmentActivity,"cx_tip_hint_tv"));
            tipDetermineTv = tipView.findViewById(PelriTecResourceUtil.getId(mFragmentActivity,"cx_dialog_determine_tv"));
            tipCancelImg = tipView.findViewById(PelriTecResourceUtil.getId(mFragmentActivity,"dialog_cancel_img"));
            tipCancelImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PelriTecUtils.closeDialog(tipDialog);
                }
            });
            tipDetermineTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PelriTecUtils.closeDialog(tipDialog);
                }
            });
            //设置文字可点
            String tipText = getString(PelriTecResourceUtil.getString(mFragmentActivity,"cx_login_tip_content"));
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(tipText);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // The tip is closed before customer service opens, so returning does not land
                    // back on the dialog.
                    PelriTecUtils.closeDialog(tipDialog);
                    tipContentTv.setHighlightColor(ContextCompat.getColor(mFragmentActivity,android.R.color.transparent));
                    startActivity(new Intent(mFragmentActivity, PelriTecCustomerServiceActivity.class));
                }
            };
            // Uses the same split as the footer text: only the part after the first "?" is a link,
            // or the whole text if there is no "?".
            sb.setSpan(clickableSpan,tipText.indexOf("?")+1,tipText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#1E90FF"));
            sb.setSpan(colorSpan,tipText.indexOf("?")+1,tipText.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tipContentTv.setMovementMethod(LinkMovementMethod.getInstance());
            tipContentTv.setText(sb);
        }else {
            tipDialog.show();
        }

    }
}
