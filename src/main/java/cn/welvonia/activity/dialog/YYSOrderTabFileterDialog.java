/*
 * Shows a bottom dialog for choosing an order filter: a skill type, picked by swiping tabs, and a
 * sex, picked by radio buttons. onCreate builds the views and a pager over whatever skill types
 * are held, which is none at first. loadSkillTypes needs onCreate to have run; it fetches the
 * types, puts a synthetic "全部" entry with id -1 in front, builds the pages and reveals the filter
 * row. The page listener keeps currentPage and the radio group keeps selectedSex, and the confirm
 * button dismisses the dialog and hands both to IFileterView.applyFilter.
 */
package cn.welvonia.activity.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.welvonia.R;
import cn.welvonia.domain.UserSkillTypeDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.UserSkillInfoImpl;
import cn.welvonia.service.view.IFileterView;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.flycotablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class YYSOrderTabFileterDialog extends BaseDialog implements View.OnClickListener {

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout filterLayout;
    /**
     * 保存技能标签分类
     */
    private List<UserSkillTypeDomain> skillTypes = new ArrayList<>();
    /**
     * 保存已经创建好的技能分类页面
     */
    private List<View> pageViews = new ArrayList<>();
    /**
     * 当前页index
     */
    private int currentPage = 0;
    /**
     * 过滤的性别 -1则无过滤
     */
    private int selectedSex = -1;
    private Activity activity;
    /**
     * Receives the chosen skill type id and sex when confirm is tapped.
     */
    public IFileterView filterView;

    /**
     * Views are not built here. filterLayout exists only after onCreate() runs initViews(), so
     * loadSkillTypes() must not run earlier.
     */
    public YYSOrderTabFileterDialog(Activity activity,IFileterView filterView) {
        super(activity, R.style.send_gift_dialog);
        this.activity = activity;
        this.filterView = filterView;
    }

    /**
     * setupPages runs here before any load, so the tab strip starts bound to a pager with no pages
     * unless types were already loaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_order_filter);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        setGravityType(0);
        setCanceledOnTouchOutside(true);
        setWidthPercent(0);
        setHeightDp(210);
        applyLayoutParams();
        initViews();
        setupPages();
    }

    private void initViews() {
        tabLayout = (SlidingTabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        filterLayout = (LinearLayout) findViewById(R.id.layout_order_filter);
        setupFilterButtons();

    }
    /**
     * Hides the filter row until a non-empty result arrives. filterLayout is used at once, so
     * calling this before onCreate throws a NullPointerException.
     */
    public void loadSkillTypes() {
        filterLayout.setVisibility(View.INVISIBLE);
        UserSkillInfoImpl.getInstance().loadSkillTypes(MyUtils.getStringDate(), new ICommonListener<List<UserSkillTypeDomain>>() {
            @Override
            public void onSuccess(List<UserSkillTypeDomain> result) {
                onSkillTypesLoaded(result);
            }

            public void onSkillTypesLoaded(List<UserSkillTypeDomain> loadedTypes) {
                // A null or empty result keeps the previous types and leaves the row hidden.
                if(loadedTypes != null && loadedTypes.size() > 0)
                {
                    skillTypes.clear();
                    // The synthetic entry sits at index 0, so the first tab means no skill filter:
                    // the same id -1 that confirm falls back to.
                    UserSkillTypeDomain allSkillType = new UserSkillTypeDomain();
                    allSkillType.setSkillTypeId(-1);
                    allSkillType.setSkillTypeName("全部");
                    skillTypes.add(allSkillType);
                    skillTypes.addAll(loadedTypes);
                    setupPages();
                    filterLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Exception e) {
                filterLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Resets currentPage to 0 to match setCurrentTab(0) and appends one page per skill type. It
     * then binds a new adapter, the page listener and the tab strip in that order, and the tab
     * titles come from the adapter's getPageTitle.
     */
    private void setupPages() {
        currentPage = 0;
        int count = skillTypes.size();
        for (int i = 0; i < count; i++) {
            pageViews.add(createPage(i));
        }

        MyViewPagerAdapter adapter = new MyViewPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        tabLayout.setViewPager(viewPager);
        tabLayout.setCurrentTab(0);
        int selectedTextColor = context.getResources().getColor(R.color.tabselected_textcolor);
        int textcolor = context.getResources().getColor(R.color.tablayout_textcolor);
        tabLayout.setTabTextColors(0, selectedTextColor, textcolor);
    }

    /**
     * Radio ids map to selectedSex: all gives -1, male gives 1 and female gives 0. Checking female
     * and then confirming on the first tab calls applyFilter(-1, 0).
     */
    private void setupFilterButtons() {
        RadioGroup rgFilter = (RadioGroup) findView(R.id.rg_fileter);
        RadioButton rb_all = (RadioButton) findView(R.id.rb_all);
        RadioButton rb_male = (RadioButton) findView(R.id.rb_male);
        RadioButton rb_female = (RadioButton) findView(R.id.rb_female);
        Button btConfirm = (Button) findView(R.id.bt_confirm);

        rgFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.rb_all:
                        selectedSex = -1;
                        break;
                    case R.id.rb_male:
                        selectedSex = 1;
                        break;
                    case R.id.rb_female:
                        selectedSex = 0;
                        break;
                    default:
                        break;
                }

            }
        });

        btConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bounds check makes an empty list, or a page index past its end, fall back to
                // skill type -1 instead of throwing.
                YYSOrderTabFileterDialog.this.dismiss();
                int skillType = -1;
                if (currentPage >= 0 && currentPage < skillTypes.size()) {
                    skillType = skillTypes.get(currentPage).getSkillTypeId();
                }
                filterView.applyFilter(skillType, selectedSex);
            }
        });
    }


    /**
     * Every page is inflated from the same layout whatever its index, so the tabs differ only by
     * their titles.
     */
    @SuppressLint("NewApi")
    private View createPage(int page) {

        return getLayoutInflater().inflate(R.layout.layout_order_fileter, null);
    }

    /**
     * Handles only the iv_back id, which closes the dialog; other ids do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.dismiss();
                break;

            default:
                break;
        }
    }
    /**
     * The page count and titles come from skillTypes, while the views come from the list passed
     * in, looked up by position.
     */
    private class MyViewPagerAdapter extends PagerAdapter {
        public List<View> pages;

        public MyViewPagerAdapter(List<View> views) {
            pages = views;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return skillTypes.get(position).getSkillTypeName();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));

            return pages.get(position);
        }

        @Override
        public int getCount() {
            return skillTypes.size();
        }

        /**
         * instantiateItem returns the page view itself, so identity is the match test.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Tracks the selected page so confirm knows which skill type is showing.
         */
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
        }
    }
}
