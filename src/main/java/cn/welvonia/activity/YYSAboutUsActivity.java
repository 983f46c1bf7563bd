/*
 * Shows an about screen: onCreate binds the back icon and version text, then writes a fixed
 * version string, and back closes the screen.
 */
package cn.welvonia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;

/**
 * 关于我们
 */
public class YYSAboutUsActivity extends YYSBaseActivity implements View.OnClickListener {

    private ImageView backIcon;
    
    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // initViews must run before showVersion, because it binds versionText.
        initData();
        initViews();
        showVersion();
    }

    /**
     * Empty; nothing in this screen depends on it.
     */
    private void initData() {
        
    }

    private void initViews() {
        backIcon = (ImageView) this.findView(R.id.iv_back);
        versionText = (TextView) this.findView(R.id.tv_version);
        backIcon.setOnClickListener(this);
    }

    private void showVersion() {
        // The text is a literal and is not read from package metadata.
        versionText.setText("V1.75.1670.645300");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            default:
                break;
        }
    }
}
