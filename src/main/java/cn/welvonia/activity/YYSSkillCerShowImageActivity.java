/*
 * Displays one image whose path arrives in the "imagePath" extra and reports how the page was
 * closed: the back icon ends with RESULT_CANCELED, while a tap on the surrounding layout ends with
 * RESULT_OK.
 */
package cn.welvonia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.welvonia.R;
import cn.welvonia.utils.ImageLoader;

/**
 * Description： 技能认证展示页面
 */

public class YYSSkillCerShowImageActivity extends YYSBaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private ImageView imageView;
    private LinearLayout layout;
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_cer_show_image);
        readExtras();
        initViews();
        showImage();
    }

    private void readExtras() {
        // This is null when the extra is absent, and it is passed to the loader as is.
        imagePath = getIntent().getStringExtra("imagePath");
    }

    private void initViews() {
        backButton = (ImageView) findView(R.id.iv_back);
        imageView = (ImageView) findView(R.id.iv_skill_cer_show);
        layout = (LinearLayout) findView(R.id.layout_skill_cer_show);
        backButton.setOnClickListener(this);
        layout.setOnClickListener(this);
    }

    private void showImage() {
        // Runs after initViews in onCreate, because imageView must already be looked up before the
        // shared loader can fill it.
        ImageLoader.getInstance().loadUrl(this, imagePath, R.drawable.fail_default_img, imageView);
    }

    /**
     * Used only for the layout tap, so the caller can tell it apart from the back icon, which sets
     * RESULT_CANCELED.
     */
    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.layout_skill_cer_show:
                finishWithResult();
                break;
        }
    }
}
