/*
 * Help and feedback screen. onCreate binds a back button and six entries, and onClick either
 * finishes on back or hands a fixed guide page address to openWebPage, which opens it in
 * YYSWebViewActivity.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.welvonia.R;

/**
 * 帮助与反馈页
 */
public class YYSMyHelpActivity extends YYSBaseActivity implements View.OnClickListener{
    private ImageView backImage;//返回按钮
    //用户命名规范，房间管理，人才介绍，人才规范，价格体系，房间马甲规定
    private LinearLayout userNameLayout, roomLayout, intelligentPersonLayout,
                        personRuleLayout, priceLayout, roomMajiaLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_help);

        // Both of these helper methods are empty here, so only the view binding in initViews
        // has any effect.
        initData();
        initViews();
        loadData();
    }

    private void initData() {

    }

    /**
     * Each cast assumes the view with that id in activity_my_help has exactly that type; a
     * mismatch throws ClassCastException.
     */
    private void initViews() {
        backImage = (ImageView)findView(R.id.iv_back);
        userNameLayout = (LinearLayout)findView(R.id.layout_my_help_user_name);
        roomLayout = (LinearLayout)findView(R.id.layout_my_help_room);
        intelligentPersonLayout = (LinearLayout)findView(R.id.layout_my_help_intelligent_person);

        personRuleLayout = (LinearLayout)findView(R.id.layout_my_help_person_rule);
        priceLayout = (LinearLayout)findView(R.id.layout_my_help_price);
        roomMajiaLayout = (LinearLayout)findView(R.id.ll_room_majia);

        // All seven views use this activity as listener, so onClick dispatches on the view id.
        backImage.setOnClickListener(this);
        userNameLayout.setOnClickListener(this);
        roomLayout.setOnClickListener(this);
        intelligentPersonLayout.setOnClickListener(this);

        personRuleLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        roomMajiaLayout.setOnClickListener(this);
    }

    private void loadData() {

    }

    /**
     * The Intent is built with this activity as context but started through hostActivity.
     * websharetag 0 with no webshare_url sets these pages apart from the game page, which passes 1
     * and a share url.
     */
    private void openWebPage(String url) {
        Intent intent = new Intent(YYSMyHelpActivity.this, YYSWebViewActivity.class);
        intent.putExtra("weburltag", url);
        intent.putExtra("websharetag", 0);
        hostActivity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Each entry id maps to exactly one fixed page; any other id falls to the default branch
        // and is ignored.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_my_help_user_name://用户命名规范
                this.openWebPage("https://guide.app.example/nameStandard.html" );
                break;
            case R.id.layout_my_help_room://房间管理
                this.openWebPage("https://guide.app.example/roomManage.html" );
                break;
            case R.id.layout_my_help_intelligent_person://人才介绍
                this.openWebPage("https://info.app.example/guifan/talentIntroduction.html" );
                break;
            case R.id.layout_my_help_person_rule://人才规范
                this.openWebPage("https://info.app.example/guifan/talentSpecification.html" );
                break;
            case R.id.layout_my_help_price://价格体系
                this.openWebPage("https://info.app.example/guifan/priceSystem.html" );
                break;
            case R.id.ll_room_majia://房间马甲规定
                this.openWebPage("https://info.app.example/guifan/roomVest.html" );
                break;
            default :
                break;
        }
    }
}
