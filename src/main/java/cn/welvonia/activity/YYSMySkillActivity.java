/*
 * Shows the current user's skills in two four-column grids, one for opened skills and one for
 * skills not yet opened. The two lists are allocated once and shared with their adapters. They are
 * refilled in place from IUserSkillInfoService on every onResume, and taps on a grid item are
 * routed by the skill's state.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.adapter.MySkillAdapter;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.domain.UserSkillTypeDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IUserSkillInfoService;
import cn.welvonia.service.impl.UserSkillInfoImpl;
import cn.welvonia.widget.FullyGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class YYSMySkillActivity extends YYSBaseActivity implements View.OnClickListener, MySkillAdapter.OnMySkillItemClickListener {

    private ImageView backButton;
    private ImageView helpButton;

    private RelativeLayout certLayout;
    private TextView emptyText;
    private RecyclerView openedSkillList;
    private RecyclerView skillList;
    private MySkillAdapter openedSkillAdapter;
    private MySkillAdapter skillAdapter;

    private IUserSkillInfoService skillService;
    private UserDomain currentUser;
    /**
     * Owned by openedSkillAdapter as well; showSkills must clear and refill this list, not replace
     * it, or the adapter would keep showing the old object.
     */
    private List<UserSkillTypeDomain> openedSkills;
    private List<UserSkillTypeDomain> unopenedSkills;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_skill);
        // initData must run before initLists because the adapters are built around the list
        // objects it creates.
        initData();
        initViews();
        initLists();
    }

    private void initData() {
        currentUser = Sheng.getInstance().getCurrentUser();
        openedSkills = new ArrayList<>();
        unopenedSkills = new ArrayList<>();
        skillService = UserSkillInfoImpl.getInstance();
    }

    private void initViews() {
        backButton = (ImageView) findView(R.id.iv_back);
        helpButton = (ImageView) findView(R.id.iv_my_skill_help);
        certLayout = (RelativeLayout) findView(R.id.rel_layout_my_skill_cer);
        emptyText = (TextView) findView(R.id.tv_my_skill_opened_skill_empty);
        openedSkillList = (RecyclerView) findView(R.id.rv_my_skill_opened);
        skillList = (RecyclerView) findView(R.id.rv_my_skill);

        backButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        certLayout.setOnClickListener(this);
    }

    private void initLists() {
        initSkillList();
        initOpenedSkillList();
    }

    private void initOpenedSkillList() {
        openedSkillList.setLayoutManager(new FullyGridLayoutManager(this, 4));
        openedSkillAdapter = new MySkillAdapter(this, openedSkills);
        openedSkillAdapter.setOnMySkillItemClickListener(this);
        openedSkillList.setNestedScrollingEnabled(false);
        openedSkillList.setAdapter(openedSkillAdapter);
    }

    private void initSkillList() {
        skillList.setLayoutManager(new FullyGridLayoutManager(this, 4));
        skillAdapter = new MySkillAdapter(this, unopenedSkills);
        skillAdapter.setOnMySkillItemClickListener(this);
        skillList.setNestedScrollingEnabled(false);
        skillList.setAdapter(skillAdapter);
    }

    private void loadSkills() {
        // On error the grids keep whatever the last successful load put in them.
        skillService.queryUserSkills(new ICommonListener() {

            @Override
            public void onSuccess(Object result) {
                // The result is cast without checking, so the service must deliver a List of
                // UserSkillTypeDomain.
                handleSkills((List<UserSkillTypeDomain>) result);
            }

            public void handleSkills(List<UserSkillTypeDomain> skills) {
                showSkills(skills);
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Partitions skills by state: 1, 2 and 4 count as opened; 0, 3 and -1 count as not opened; any
     * other state is dropped from both grids. For example, states [1, 0, 5] give one opened skill,
     * one unopened skill, and 5 in neither.
     */
    private void showSkills(List<UserSkillTypeDomain> skills) {
        openedSkills.clear();
        unopenedSkills.clear();
        if (skills != null && skills.size() > 0) {
            emptyText.setVisibility(View.GONE);
            openedSkillList.setVisibility(View.VISIBLE);
            for (UserSkillTypeDomain skill : skills) {
                switch (skill.getSkillState()) {
                    case 1:
                    case 2:
                    case 4:
                        openedSkills.add(skill);
                        break;
                    case 0:
                    case 3:
                    case -1:
                        unopenedSkills.add(skill);
                        break;
                    default:
                        break;
                }
            }
            // The empty note appears whenever no skill is opened, even if the unopened grid has
            // items.
            if (openedSkills.size() <= 0) {
                emptyText.setVisibility(View.VISIBLE);
                openedSkillList.setVisibility(View.GONE);
            }
            openedSkillAdapter.notifyDataSetChanged();
            skillAdapter.notifyDataSetChanged();
        }else {
            emptyText.setVisibility(View.VISIBLE);
            openedSkillList.setVisibility(View.GONE);
            // The lists were cleared above, so both adapters are still notified here to drop stale
            // items.
            openedSkillAdapter.notifyDataSetChanged();
            skillAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(UserSkillTypeDomain skill,int position) {
        if (skill != null) {
            // States 1 and 0 open the edit screen with the skillId, 3 only shows a disabled
            // notice, and -1 opens certification with both ids. States 2 and 4 appear in the
            // opened grid but do nothing on tap.
            switch (skill.getSkillState()) {
                case 1:
                    Intent openedIntent = new Intent(this, YYSSkillUpdateActivity.class);
                    openedIntent.putExtra("skillId", skill.getSkillId());
                    startActivity(openedIntent);
                    break;
                case 3:
                    showToast("技能已禁用");
                    break;
                case 0:
                    Intent intent = new Intent(this, YYSSkillUpdateActivity.class);
                    intent.putExtra("skillId", skill.getSkillId());
                    startActivity(intent);
                    break;
                case -1:
                    Intent certIntent = new Intent(this, YYSSkillCerActivity.class);
                    certIntent.putExtra("skillId", skill.getSkillId());
                    certIntent.putExtra("skillTypeId", skill.getSkillTypeId());
                    startActivity(certIntent);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each resume so state changes made on the update or certification screens
        // show up on return.
        loadSkills();
    }

    private void openWebPage(String url) {

        Intent intent = new Intent(this,YYSWebViewActivity.class);
        intent.putExtra("weburltag",url);
        intent.putExtra("websharetag",0);
        // Started through hostActivity, with the URL and a share flag of 0 as extras.
        hostActivity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_my_skill_help:
                // The help icon opens the skill introduction page in the in-app web view.
                openWebPage("https://i.voiceapp.example/guifan/talentIntroduction.html");
                break;
        }
    }
}
