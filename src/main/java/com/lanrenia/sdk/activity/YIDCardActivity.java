/*
 * Collects a real name and an ID card number, submits them through Api.submitSMInfo, and closes
 * after submitting or when close is tapped.
 */
package com.lanrenia.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrenia.sdk.request.Api;
import com.lanrenia.sdk.utils.ResouceUtils;

public class YIDCardActivity extends Activity
{

    private EditText etName;
    private EditText etidCard;
    private TextView btnSm;
    private TextView close;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ResouceUtils.getLayout(this, "ys_fragment_account_idcard"));

        etName = (EditText) findViewById(ResouceUtils.getId(this, "sy_input_name"));
        etidCard = (EditText) findViewById(ResouceUtils.getId(this, "sy_input_id_card"));
        btnSm = (TextView) findViewById(ResouceUtils.getId(this, "ys_btn_sm"));
        close=(TextView) findViewById(ResouceUtils.getId(this,"close"));
        close.setOnClickListener((view) -> finish());
        // Any authState extra other than the -1 default means earlier data was passed in, so the
        // name and idCard extras prefill the fields.
        if (getIntent().getIntExtra("authState",-1)!=-1){
            etName.setText(getIntent().getStringExtra("name"));
            etidCard.setText(getIntent().getStringExtra("idCard"));

        }

        btnSm.setOnClickListener((view) ->
        {
          // The activity finishes straight after this call without waiting for a result from it.
          Api.submitSMInfo(etName.getText().toString(),etidCard.getText().toString());
          finish();
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

}
