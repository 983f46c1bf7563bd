/*
 * Shows the customer-service layout, with no behaviour beyond inflating it and the base class
 * lifecycle.
 */
package cn.welvonia.activity;

import android.os.Bundle;

import cn.welvonia.R;

/**
 * 描述：客服
 * 
 */
public class YYSActiveKeFuActivity extends YYSBaseActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kefu_qiyu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
