/*
 * Bottom panel that shows a room's expressions in pages of ten, as 5 columns by 2 rows, inside a
 * ViewPager with a dot indicator. The constructor loads the list for roomId; a success rebuilds
 * every page view, and an error sets loadFailed so that the next show tries again. Each page is a
 * grid RecyclerView whose rows carry their ExpressionDomain as a tag. A tap dismisses the panel
 * and hands paths derived from that item to the ItemClickListener.
 */
package cn.welvonia.activity.dialog;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.welvonia.R;
import cn.welvonia.adapter.EasyRecyclerAdapter;
import cn.welvonia.adapter.RecyclerViewHolder;
import cn.welvonia.adapter.ViewPageAdapter;
import cn.welvonia.domain.ExpressionDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.CircleDotView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 表情面板
 */
public class ExpressionDialog extends BaseDialog {

    public interface ItemClickListener {
        /**
         * animPath is the animation address, and staticStartPath is either what
         * randomDistinctNumbers returns or one name from picName; staticIconUrl is the item's
         * static URL, which may be empty.
         */
        void onExpressionClick(String animPath, String name, String staticStartPath, String staticIconUrl);

    }

    private ViewPager expressionPager;
    private CircleDotView dotView;
    private List<ExpressionDomain> expressions = new ArrayList<>();
    private List<View> pageViews = new ArrayList<>();
    private final int columnCount = 5;        // 一行显示5个item
    private final int rowCount = 2;            // 两行显示

    /**
     * Set in bindViews to one fifth of the screen width, so five icons fill one row; each bound
     * image gets this width.
     */
    private int itemWidth;

    private ItemClickListener itemClickListener;
    private String roomId = "";
    /**
     * Set only by the query's onError, and cleared by show just before it retries.
     */
    private boolean loadFailed = false;

    public ExpressionDialog(Context context, String roomId, ItemClickListener listener) {
        super(context, R.style.send_gift_dialog);
        this.roomId = roomId;
        this.itemClickListener = listener;
        // This runs in the constructor, so expressions first load with the roomId given here.
        // setRoomId later only stores the id; a failed load is retried on the next show.
        initWindow();
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public void show() {
        // The retry starts before the dialog is shown; the pages are rebuilt only when its
        // onSuccess runs.
        if (loadFailed) {
            loadFailed = false;
            loadExpressions();
        }
        super.show();
    }

    private void initWindow() {
        getWindow().setWindowAnimations(R.style.AnimBottom);
        // Content is set before bindViews, because findView can only find views once the layout is
        // in place; loading starts last, after the pager and dots are bound.
        setContentView(LayoutInflater.from(context).inflate(R.layout.expression_dialog, null, false));
        bindViews();
        setCanceledOnTouchOutside(true);
        setGravityType(0);
        setWidthPercent(0.0);
        setHeightDp(180.0F);
        applyLayoutParams();

        loadExpressions();
    }


    private void bindViews() {
        expressionPager = (ViewPager) findView(R.id.vp_expression);
        dotView = (CircleDotView) findView(R.id.dotView_expression);
        expressionPager.addOnPageChangeListener(new PageChange());
        itemWidth = MyUtils.getScreenWidth(context) / 5;
        dotView.setCustomCircleView(R.drawable.dot_exp_select, R.drawable.dot_exp_unselect);
    }


    private void loadExpressions() {
        IChatRoomServiceImpl.getInstance().queryRoomExpressions(roomId, new ICommonListener<List<ExpressionDomain>>() {
            @Override
            public void onSuccess(List<ExpressionDomain> expressionDomains) {
                // A null result leaves expressions empty, but populatePages is not called, so the
                // pager keeps whatever pages it already had.
                expressions.clear();
                if (expressionDomains != null) {
                    expressions.addAll(expressionDomains);
                    populatePages();
                }
            }

            @Override
            public void onError(Exception e) {
                loadFailed = true;
            }
        });
    }

    /**
     * Rebuilds every page from the current expressions, makes one dot per page, and installs a new
     * adapter so the pager shows the new set.
     */
    private void populatePages() {
        pageViews.clear();
        for (int i = 0; i < getPageCount(); i++) {
            pageViews.add(createPage(i));
        }

        dotView.createDots(pageViews.size());

        ViewPageAdapter adapter = new ViewPageAdapter(pageViews);
        expressionPager.setAdapter(adapter);
    }

    private int getPageCount() {
        int totalCount = expressions.size();
        // Ten per page equals columnCount (5) times two rows; getPageExpressions slices with the
        // same 10. This is a ceiling division: 23 items give 2 full pages plus 1, so 3 pages; 20
        // give 2; 0 give 0 pages.
        int pageSize = 10;

        return totalCount % pageSize == 0 ? totalCount / pageSize : totalCount / pageSize + 1;
    }

    private View createPage(int pageIndex) {
        View view = View.inflate(context, R.layout.layout_recycler_view, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));

        EasyRecyclerAdapter<ExpressionDomain> adapter = new EasyRecyclerAdapter<ExpressionDomain>(context, getPageExpressions(pageIndex)) {
            @Override
            public int getLayoutResId(int viewType) {
                return R.layout.item_expression;
            }

            @Override
            public void bindItem(RecyclerViewHolder holder, int position, ExpressionDomain item) {
                ImageView imageView = holder.getImageView(R.id.iv_expression);
                LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
                imageParams.width = itemWidth;
                imageView.setLayoutParams(imageParams);
                // The icon is requested through pullSizeImagePath at 35 by 35, with
                // fail_default_img as the fallback image.
                String expressionPath = YYSCOSClient.pullSizeImagePath(context,item.getIconUrl(),35,35);
                ImageLoader.getInstance().loadUrl(ExpressionDialog.this.context, expressionPath, R.drawable.fail_default_img, imageView);
                holder.setText(R.id.tv_expression,item.getName());
                // The item is stored on the row view, and the click handler reads it back with
                // getTag instead of using the position.
                holder.itemView.setTag(item);
            }
        };

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new EasyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The panel closes before the callback runs, and it closes even when there is no
                // listener or no item.
                ExpressionDialog.this.dismiss();
                ExpressionDomain item = (ExpressionDomain)view.getTag();
                if(ExpressionDialog.this.itemClickListener != null && item!=null){
                    String staticIconUrl = item.getStaticUrl();
                    if(!TextUtils.isEmpty(staticIconUrl)){ //有静态图
                        String animPath = item.getAniUrl();
                        // Branch for items with a static image: the animation URL is passed
                        // unchanged, along with whatever randomDistinctNumbers returns for
                        // totalNum and showNum.
                        String staticStartPath = MyUtils.randomDistinctNumbers(item.getTotalNum(),item.getShowNum());
                        ExpressionDialog.this.itemClickListener.onExpressionClick(animPath,item.getName(),staticStartPath,staticIconUrl);
                    }else { //动图

                        // Example: totalNum 4 gives an index from 1 to 4, say 3. Then aniUrl
                        // "a_{n}" becomes "a_3", and picName "x,y,z" gives picNames[2], which is
                        // "z". With totalNum 0 the index is 0, so the placeholder stays and
                        // staticPath stays empty; an index past the last name also leaves it
                        // empty.
                        int resNum = item.getTotalNum();
                        String resTag = item.getAniUrl();
                        // 没有资源数量时不取随机序号
                        int randomResIndex = resNum > 0 ? new Random().nextInt(resNum)+1 : 0;
                        String animPath = resTag;
                        if(resNum >0 && resTag.contains("{n}")){
                            animPath = resTag.replace("{n}",String.valueOf(randomResIndex));
                        }
                        String picName = item.getPicName();
                        String staticPath = "";
                        if(!TextUtils.isEmpty(picName)){
                            String[] picNames = picName.split(",");
                            if(picNames!=null && randomResIndex -1 >=0 && randomResIndex -1 <picNames.length){
                                staticPath = picNames[randomResIndex -1];
                            }
                        }

                        ExpressionDialog.this.itemClickListener.onExpressionClick(animPath,item.getName(),staticPath,staticIconUrl);
                    }
                }

            }
        });

        view.setTag(adapter);
        return view;
    }

    /**
     * Copies a slice into a new list; the last page takes whatever remains. For 23 items, page 2
     * is subList(20, 23), which holds 3 items.
     */
    private List<ExpressionDomain> getPageExpressions(int pageIndex) {
        List<ExpressionDomain> pageSources = new ArrayList<>();
        if (pageIndex == getPageCount() - 1) {    // 是否是最后一页
                pageSources.addAll(expressions.subList(10 * pageIndex, expressions.size()));
        } else {
            pageSources.addAll(expressions.subList(10 * pageIndex, 10 * (pageIndex + 1)));
        }

        return pageSources;
    }

    /**
     * Keeps the selected dot in step with the visible page.
     */
    class PageChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            dotView.selectDot(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
