/*
 * Shows a bottom dialog that lists the user's wearable commodities in a swipeable 4-by-2 grid with
 * a dot indicator, plus a row that opens YYSAvatarBoxStoreActivity. After construction the caller
 * calls loadHotCommodities. A successful result replaces commodities, and refreshPages rebuilds
 * one RecyclerView page per eight items, a new ViewPager adapter and the dots. Tapping an item
 * dismisses the dialog and passes its commodity id and preview URL to the ItemClickListener, while
 * page changes move the selected dot.
 */
package cn.welvonia.activity.dialog;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.activity.YYSAvatarBoxStoreActivity;
import cn.welvonia.adapter.EasyRecyclerAdapter;
import cn.welvonia.adapter.RecyclerViewHolder;
import cn.welvonia.adapter.ViewPageAdapter;
import cn.welvonia.domain.ShoppingCommodityDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.ShoppingServiceImpl;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.CircleDotView;

import java.util.ArrayList;
import java.util.List;

public class YYSKRoomTireDialog extends BaseDialog
{
    private LinearLayout mallLayout;
    private ViewPager viewPager;
    private CircleDotView dotView;
    private int itemWidth;
    /**
     * Replaced as a whole on each non-null load; every page is cut from this list.
     */
    private List<ShoppingCommodityDomain> commodities = new ArrayList<>();
    /**
     * Holds one inflated page per eight commodities; refreshPages clears and refills it.
     */
    private List<View> pageViews = new ArrayList<>();
    /**
     * Together with rowCount this fixes eight items per page; it is also the grid's span count.
     */
    private final int columnCount = 4;
    private final int rowCount = 2;
    private ItemClickListener itemClickListener;

    /**
     * initView() runs before itemClickListener is stored. That is fine because the listener is
     * read only on item click. Commodities are fetched in loadHotCommodities(), not here.
     */
    public YYSKRoomTireDialog(Context context,ItemClickListener itemClickListener)
    {
        super(context, R.style.send_gift_dialog);
        initView();
        this.itemClickListener = itemClickListener;
    }
    /**
     * The content view is set before bindViews so its lookups find the layout's children, and all
     * size setters run before applyLayoutParams.
     */
    private void initView()
    {
        getWindow().setWindowAnimations(R.style.AnimBottom);
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_kroom_tire, null, false));
        bindViews();
        setCanceledOnTouchOutside(true);
        setGravityType(0);
        setWidthPercent(0);
        setHeightDp(233);
        applyLayoutParams();
    }
    private void bindViews()
    {
        mallLayout = (LinearLayout) findView(R.id.ll_tire_mall);
        viewPager = (ViewPager) findView(R.id.viewPager);
        dotView = (CircleDotView) findView(R.id.dotView);
        viewPager.addOnPageChangeListener(new PageChange());
        itemWidth = (MyUtils.getScreenWidth(context) - MyUtils.dpToPx(context, 20)) / columnCount;
        dotView.setCircleViewType(1);
        // Opens the store screen from the dialog's context, then closes the dialog.
        mallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YYSKRoomTireDialog.this.context.startActivity(new Intent(YYSKRoomTireDialog.this.context, YYSAvatarBoxStoreActivity.class));
                dismiss();
            }
        });
    }
    /**
     * Fetches through ShoppingServiceImpl with the arguments 0 and 100. A null result or an error
     * leaves the pages already shown unchanged.
     */
    public void loadHotCommodities() {

        ShoppingServiceImpl.getInstance().getMyWearableCommodities(0, 100, new ICommonListener<List<ShoppingCommodityDomain>>() {
            @Override
            public void onSuccess(List<ShoppingCommodityDomain> result) {
                onCommoditiesLoaded(result);
            }

            public void onCommoditiesLoaded(List<ShoppingCommodityDomain> result) {
                // An empty but non-null list still clears everything, leaving zero pages and zero
                // dots.
                if(result != null)
                {
                    commodities.clear();
                    commodities.addAll(result);
                    refreshPages();
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }
    /**
     * Rebuilds from scratch: the old pages are dropped, one page is created per index, the dot
     * count matches the page count, and a new adapter replaces the old one.
     */
    private void refreshPages()
    {
        pageViews.clear();
        for (int i = 0; i < pageCount(); i++) {
            pageViews.add(createPage(i));
        }
        dotView.createDots(pageViews.size());
        ViewPageAdapter adapter = new ViewPageAdapter(pageViews);
        viewPager.setAdapter(adapter);
    }

    /**
     * Ceiling division by eight: 16 items give 2 pages, 17 give 3, and 0 give 0.
     */
    private int pageCount()
    {
        int totalCount = commodities.size();
        int countPerPage = columnCount * rowCount;
        return  totalCount % countPerPage == 0 ? totalCount / countPerPage : totalCount / countPerPage + 1;
    }
    /**
     * Each page is its own four-column RecyclerView over that page's slice. bindItem stores the
     * commodity as the row view's tag, and the click handler recovers it from there.
     */
    private View createPage(int page)
    {
        View pageView = View.inflate(context, R.layout.layout_recycler_view_tire, null);
        RecyclerView recyclerView = (RecyclerView) pageView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));

        EasyRecyclerAdapter<ShoppingCommodityDomain> adapter = new EasyRecyclerAdapter<ShoppingCommodityDomain>(context, commoditiesOfPage(page)) {
            @Override
            public int getLayoutResId(int position) {
                return R.layout.item_grid_tire;
            }

            @Override
            public void bindItem(RecyclerViewHolder holder, int position, ShoppingCommodityDomain data) {
                holder.itemView.setTag(data);
                ImageView avatarView = holder.getImageView(R.id.iv_tire);
                ImageView currentView = holder.getImageView(R.id.iv_current);
                TextView tv_premiss = holder.getTextView(R.id.tv_premiss);
                // Id -1 marks the default entry, which shows the "默认" label and the built-in
                // drawable instead of a remote preview.
                if(data.getCommodityId() == -1)
                {
                    tv_premiss.setVisibility(View.VISIBLE);
                    tv_premiss.setText("默认");
                    avatarView.setImageResource(R.drawable.img_gkroom_trie_normal);
                }else {
                    tv_premiss.setVisibility(View.GONE);
                    // Requests an 80-by-80 version of the preview through the COS helper, with the
                    // default drawable as the placeholder.
                    String url = YYSCOSClient.pullSizeImagePath(context, data.getPreviewUrl(), 80, 80);
                    ImageLoader.getInstance().loadUrl(YYSKRoomTireDialog.this.context, url, R.drawable.img_gkroom_trie_normal, avatarView);
                }
                // 1 表示当前正在佩戴
                if(data.getWearState() == 1) {
                    currentView.setVisibility(View.VISIBLE);
                }else {
                    currentView.setVisibility(View.GONE);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new EasyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The dialog closes before the callback fires. If the tag or the listener is
                // missing, the tap only closes the dialog.
                dismiss();

                ShoppingCommodityDomain commodity = (ShoppingCommodityDomain) v.getTag();
                if(itemClickListener != null && commodity!=null) {
                    itemClickListener.onCommoditySelected(commodity.getCommodityId(),commodity.getPreviewUrl());
                }
            }
        });
        pageView.setTag(adapter);
        return pageView;
    }
    /**
     * The last page takes whatever remains and every other page takes exactly eight; with 11
     * items, page 0 gets indexes 0 to 7 and page 1 gets 8 to 10. The slice is copied into a new
     * list, so a later commodities.clear() in onCommoditiesLoaded cannot disturb an adapter still
     * holding it.
     */
    private List<ShoppingCommodityDomain> commoditiesOfPage(int page)
    {
        List<ShoppingCommodityDomain> result = new ArrayList<>();
        int pageItems = rowCount * columnCount;
        boolean lastPage = (page == pageCount() - 1);
        if(lastPage)
        {
            result.addAll(commodities.subList(pageItems * page, commodities.size()));
        }else {
            result.addAll(commodities.subList(pageItems * page, pageItems * (page + 1)));
        }
        return result;
    }
    /**
     * Only onPageSelected acts, keeping the highlighted dot on the current page.
     */
    class PageChange implements ViewPager.OnPageChangeListener
    {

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
    public interface ItemClickListener
    {
        /**
         * 回调选中商品的 id 和预览图 Url
         * @param commodityId
         * @param previewUrl
         */
        void onCommoditySelected(long commodityId,String previewUrl);
    }
}
