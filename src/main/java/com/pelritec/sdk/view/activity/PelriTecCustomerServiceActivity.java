/*
 * Customer service screen: a titled page whose back button finishes it and whose official email
 * field is filled by PelriTecKeFuMessages, created with the user-info services preferences key.
 */
package com.pelritec.sdk.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.utils.PelriTecKeFuMessages;
import com.pelritec.sdk.utils.PelriTecResourceUtil;
import com.pelritec.sdk.view.PelriTecBaseActivity;
import com.pelritec.sdk.weight.BaseTitle;

/**
 * 客服
 */
public class PelriTecCustomerServiceActivity extends PelriTecBaseActivity {

    private BaseTitle title;
    private TextView officialEmailTv;

    /**
     * Convenience launcher; PelriTecAccountInfoActivity starts this screen with a plain Intent
     * instead.
     */
    public static void start(Context context){
        context.startActivity(new Intent(context,PelriTecCustomerServiceActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PelriTecResourceUtil.getLayout(this,"cx_activity_customer_service_layout"));
        initView();
    }

    private void initView(){
        title = findViewById(PelriTecResourceUtil.getId(this,"customer_service_title"));
        title.setTitleBackListener(new BaseTitle.OnBackClickListener() {
            @Override
            public void clickBack() {
                finish();
            }
        });
        title.setTitleContent(getString(PelriTecResourceUtil.getString(this,"cx_customer_title_content")));
        officialEmailTv = findViewById(PelriTecResourceUtil.getId(this,"official_email_tv"));
        // The TextView is passed with an empty second argument, and PelriTecKeFuMessages decides
        // what text it ends up showing.
        PelriTecKeFuMessages pelriTecKeFuMessages = new PelriTecKeFuMessages(this,PelriTecConstant.CX_SP_USERINFO_SERVICES_KEY);
        pelriTecKeFuMessages.setKeFuMessages(officialEmailTv,"");
    }
}
