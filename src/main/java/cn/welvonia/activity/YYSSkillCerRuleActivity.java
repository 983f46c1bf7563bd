/*
 * Shows the skill certification rules and, when the user agrees, forwards the skill id and skill
 * type id it was started with to YYSSkillCerActivity, finishing itself so that screen takes its
 * place.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.welvonia.R;

/**
 * Description： 技能认证规则页面
 */

public class YYSSkillCerRuleActivity extends YYSBaseActivity implements View.OnClickListener {

    private int skillId;
    private int skillTypeId;
    private ImageView backButton;
    private Button agreeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_cer_rule);
        readExtras();
        initViews();
        initData();
    }

    private void readExtras() {
        Intent intent = getIntent();
        // Missing extras fall back to -1, and that value is forwarded unchanged when the user
        // agrees.
        skillId = intent.getIntExtra("skillId", -1);
        skillTypeId = intent.getIntExtra("skillTypeId", -1);
    }

    private void initViews() {
        backButton = (ImageView) findView(R.id.iv_back);
        agreeButton = (Button) findView(R.id.btn_skill_cer_rule_agree);
        backButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
    }

    /**
     * Empty; onCreate calls it after initViews, but it sets nothing.
     */
    private void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_skill_cer_rule_agree:
                Intent intent = new Intent(this, YYSSkillCerActivity.class);
                intent.putExtra("skillId", skillId);
                intent.putExtra("skillTypeId", skillTypeId);
                startActivity(intent);
                // Finishing after startActivity removes the rules page from the back stack, so
                // backing out of certification does not return here.
                finish();
                break;
        }
    }
}
