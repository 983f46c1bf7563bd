/*
 * Builds an emoji keyboard: a ViewPager of 7-column, 3-row grids holding 100 built-in expressions
 * plus a delete key on each page, a dot indicator for the current page, and a strip of tab icons.
 * Callers hand over the EditText with setInputMes, a listener and a service value, then call
 * refresh, which rebuilds the pages and their counts and then the tab strip. A tapped cell either
 * inserts its tag into the EditText as an image span or deletes the tag or character before the
 * cursor. pageCounts and groupCount are shared by the page-change and tab-click listeners to
 * convert between pager positions and tab groups.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.welvonia.R;
import cn.welvonia.adapter.DefaultExpressAdapter;
import cn.welvonia.domain.DefaultExpressDomain;
import cn.welvonia.domain.UserExpressBean;
import cn.welvonia.domain.UserExpressDetailBean;
import cn.welvonia.utils.DensityUtil;
import cn.welvonia.utils.EmojiUtils;
import cn.welvonia.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExpressionViewLayout extends LinearLayout
{
	private Context context;
	/**
	 * Package-private so DownExpressItemClickListener can reach it; every use checks it for null,
	 * so callbacks are simply skipped when none is set.
	 */
	ExpressChangeListener listener;
	private LinearLayout expressSelectLayout;
	/**
	 * Loaded once from EmojiUtils; the delete key only asks whether a bracketed tag before the
	 * cursor is one of its keys.
	 */
	private Map<String, Integer> emojiMap;
	/**
	 * With 7 columns and 3 rows, each page holds 20 expressions plus the delete key, so 100
	 * expressions fill 5 pages.
	 */
	private final int maxExpressions = 100;
	private int columns;
	private int rows;
	private CircleDotView circleDotView;
	private ViewPager facePager;
	private List<View> pageViews;
	private List<DefaultExpressDomain> expressDomains;
	private List<UserExpressBean> userExpresses;
	private EditText inputEditText;
	/**
	 * Index of the highlighted tab; reset to 0 on each rebuild and moved by page swipes.
	 */
	private int selectedIndex;
	private int groupCount;
	/**
	 * Pages per tab group in tab order, with groupCount as its length; summing a prefix of it
	 * turns a group index into a pager position and back.
	 */
	private List<Integer> pageCounts;
	/**
	 * refresh does nothing while this is null.
	 */
	private Long service = null;

	public void setExpressionChangeListener(ExpressChangeListener listener)
	{
		this.listener = listener;
	}

	public ExpressionViewLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.columns = 7;
		this.rows = 3;
		this.pageViews = new ArrayList();
		this.expressDomains = new ArrayList();
		this.userExpresses = new ArrayList();
		this.selectedIndex = 0;
		this.groupCount = 0;
		this.pageCounts = new ArrayList();
		this.context = context;
		// Fields are set before init because init fills expressDomains and needs the lists to
		// exist.
		init(context);
	}

	public ExpressionViewLayout(Context context)
	{
		this(context, null);
	}

	private void init(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.layout_expression_emoji, this);
		this.facePager = ((ViewPager) findViewById(R.id.face_viewPager));
		this.circleDotView = ((CircleDotView) findViewById(R.id.circleImages));
		this.expressSelectLayout = ((LinearLayout) findViewById(R.id.express_select));
		this.circleDotView.setCircleViewType(1);
		initExpressions();
	}

	private void initExpressions()
	{
		for (int i = 0; i < maxExpressions; i++)
		{
			// Example: i = 5 gives file m005 and tag [/05]; i = 42 gives m042 and [/42]. The tag
			// is the text put into the EditText, the file name picks the drawable shown for it.
			String filename = (i < 10 ? "m00" : (i < 100) ? "m0" : "m") + i;
			String expressTag = "[/" + (i < 10 ? ("0" + i) : Integer.valueOf(i)) + "]";
			DefaultExpressDomain expressDomain = new DefaultExpressDomain();
			expressDomain.setFilename(filename);
			expressDomain.setExpressTag(expressTag);
			this.expressDomains.add(expressDomain);
		}
		// Fetched only when not yet loaded.
		if (this.emojiMap == null || this.emojiMap.isEmpty())
			this.emojiMap = EmojiUtils.getEmojiMap();
	}

	public void setInputMes(EditText editText)
	{
		this.inputEditText = editText;
	}

	public void setService(Long service)
	{
		this.service = service;
	}

	public void refresh()
	{
		// Nothing is rebuilt until setService has supplied a value; pages and their counts are
		// rebuilt first, then the tab strip.
		if (this.service != null)
		{
			this.userExpresses.clear();
			setupPagers();
			buildGroupTabs();
		}
	}

	/**
	 * Tab strip order: the default expressions tab (tag 0), one tab per entry in userExpresses
	 * with tags 1, 2 and so on, then a settings tab and an add tab. Only the tagged tabs use
	 * groupClickListener, which reads the tag as a group index; the last two call the listener
	 * directly.
	 */
	private void buildGroupTabs()
	{
		int groupIndex = 0;
		// Reset before createGroupItem runs so the first tab is built with the selected
		// background.
		this.selectedIndex = 0;
		this.expressSelectLayout.removeAllViews();
		View defaultTabView = createGroupItem(groupIndex);
		defaultTabView.setTag(0);
		((ImageView) defaultTabView.findViewById(R.id.expressicon)).setImageDrawable(getResources().getDrawable(R.drawable.putongbiaoqin));
		this.expressSelectLayout.addView(defaultTabView);
		defaultTabView.setOnClickListener(this.groupClickListener);
		groupIndex++;
		Iterator<UserExpressBean> iter = this.userExpresses.iterator();
		while (iter.hasNext())
		{
			UserExpressBean userExpress = iter.next();
			View itemView = createGroupItem(groupIndex);
			itemView.setTag(groupIndex);
			ImageView itemImage = (ImageView) itemView.findViewById(R.id.expressicon);
			// A 30 dp square icon centred in the tab; the cover is loaded from getExCover, with a
			// fallback drawable if loading fails.
			int size = DensityUtil.dipToPx(this.context, 30.0F);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
			layoutParams.gravity = Gravity.CENTER;
			itemImage.setLayoutParams(layoutParams);
			ImageLoader.getInstance().loadUrl(getContext(), userExpress.getExCover(), R.drawable.fail_default_img, itemImage);
			this.expressSelectLayout.addView(itemView);
			itemView.setOnClickListener(this.groupClickListener);
			groupIndex++;
		}
		View settingsView = createGroupItem(groupIndex);
		((ImageView) settingsView.findViewById(R.id.expressicon)).setImageDrawable(getResources().getDrawable(R.drawable.cog));
		this.expressSelectLayout.addView(settingsView);
		settingsView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (ExpressionViewLayout.this.listener != null)
					ExpressionViewLayout.this.listener.onSettingsClick();
			}
		});
		groupIndex++;
		View addExpressView = createGroupItem(groupIndex);
		((ImageView) addExpressView.findViewById(R.id.expressicon)).setImageDrawable(getResources().getDrawable(R.drawable.express_add));
		this.expressSelectLayout.addView(addExpressView);
		addExpressView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (ExpressionViewLayout.this.listener != null)
					ExpressionViewLayout.this.listener.onAddExpress();
			}
		});
	}

	/**
	 * Inflates one tab; it gets the selected background only when groupIndex equals selectedIndex
	 * at build time.
	 */
	private View createGroupItem(int groupIndex)
	{
		View itemView = View.inflate(this.context, R.layout.express_select_normal_item, null);
		if (this.selectedIndex == groupIndex)
			itemView.setBackgroundDrawable(getResources().getDrawable(R.drawable.express_iconbg_2));
		else
			itemView.setBackgroundDrawable(getResources().getDrawable(R.drawable.express_select_normal_bg));
		return itemView;
	}

	/**
	 * Only the first groupCount children of the strip are re-coloured, so just the one at
	 * selectedIndex looks selected.
	 */
	private void updateTabSelection()
	{
		for (int i = 0; i < this.groupCount; i++)
		{
			if (this.selectedIndex == i)
				this.expressSelectLayout.getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.express_iconbg_2));
			else
				this.expressSelectLayout.getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.express_select_normal_bg));
		}
	}

	/**
	 * Rounds up with 20 expressions per page, since one cell of the 7x3 grid is the delete key:
	 * 100 / 20 gives 5 pages, while 101 would give 6.
	 */
	private int getPagerCount()
	{
		return maxExpressions % (this.columns * this.rows - 1) == 0 ? (maxExpressions / (this.columns * this.rows - 1)) : 1 + maxExpressions / (this.columns * this.rows - 1);
	}

	/**
	 * Rebuilds the default group's pages from scratch and records it as the only group, so
	 * pageCounts becomes [5] and groupCount 1. The pager gets a new adapter over pageViews and the
	 * page listener that keeps tabs and dots in sync.
	 */
	private void setupPagers()
	{
		this.pageViews.clear();
		this.pageCounts.clear();
		this.groupCount  = 0;
		int max = getPagerCount();
		for (int i = 0; i < max; i++)
			this.pageViews.add(createPageView(i));
		this.circleDotView.createDots(max);
		this.pageCounts.add(max);
		this.groupCount ++;

		this.facePager.setAdapter(new ExpressionPagerAdapter(this.pageViews));
		this.facePager.setOnPageChangeListener(new PageChangeListener());
	}

	private View createPageView(int page)
	{
		// Each page shows 20 consecutive expressions starting at page * 20, followed by a delete
		// key; for example, page 2 holds indexes 40 to 59.
		View pageView = View.inflate(this.context, R.layout.default_expression_gridview, null);
		GridView gridView = (GridView) pageView.findViewById(R.id.gridview);
		gridView.setNumColumns(this.columns);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		List pageExpressions = new ArrayList();
		if (page == getPagerCount())
			pageExpressions.addAll(this.expressDomains.subList(page * 20, this.expressDomains.size()));
		else
			pageExpressions.addAll(this.expressDomains.subList(page * 20, 20 * (page + 1)));
		// The click handler recognises the delete key by its file name express_del.
		DefaultExpressDomain deleteKey = new DefaultExpressDomain();
		deleteKey.setFilename("express_del");
		deleteKey.setExpressTag("express_del_tag");
		pageExpressions.add(deleteKey);
		// The click handler below captures this adapter, so a tapped position maps into the same
		// list this page shows.
		DefaultExpressAdapter adapter = new DefaultExpressAdapter(this.context, 1, pageExpressions);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				DefaultExpressDomain expressDomain = adapter.getItem(position);
				String filename = expressDomain.getFilename();
				String expressTag = expressDomain.getExpressTag();
				if (filename.equals("express_del"))
				{
					// Nothing is deleted when the text is empty or the cursor sits at the start.
					if (!TextUtils.isEmpty(ExpressionViewLayout.this.inputEditText.getText()))
					{
						// Deletes what lies just before the cursor: if the text from the last [
						// before the cursor up to the cursor is a key in emojiMap, the whole tag
						// goes at once, otherwise one character. Example: with hi[/05] and the
						// cursor at 7, the last [ is at 2, so [/05] is checked and, if known,
						// characters 2 to 7 are deleted.
						int i = ExpressionViewLayout.this.inputEditText.getSelectionStart();
						int j;
						if (i > 0)
						{
							String textBeforeCursor = ExpressionViewLayout.this.inputEditText.getText().toString().substring(0, i);
							j = textBeforeCursor.lastIndexOf("[");
							if (j != -1)
							{
								String tag = textBeforeCursor.substring(j, i);
								if (ExpressionViewLayout.this.emojiMap.containsKey(tag.toString()))
									ExpressionViewLayout.this.inputEditText.getEditableText().delete(j, i);
								else
									ExpressionViewLayout.this.inputEditText.getEditableText().delete(i - 1, i);
							}
							else
								ExpressionViewLayout.this.inputEditText.getEditableText().delete(i - 1, i);
						}
					}
				}
				else
				{
					// The drawable is found by name among the app's drawable resources, sized to
					// 1.2 times the text size (40 px text gives a 48 px square) and attached as an
					// ImageSpan over the whole tag, so the EditText holds the tag text but shows
					// the picture.
					int identifier = getResources().getIdentifier(filename, "drawable", context.getPackageName());
					Drawable imageDrawable = ExpressionViewLayout.this.getResources().getDrawable(identifier);
					imageDrawable.setBounds(0, 0, (int) (1.2D * ExpressionViewLayout.this.inputEditText.getTextSize()), (int) (1.2D * ExpressionViewLayout.this.inputEditText.getTextSize()));
					ImageSpan span = new ImageSpan(imageDrawable);
					int length = expressTag.length();
					SpannableString sstext = new SpannableString(expressTag);
					sstext.setSpan(span, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Inserted at the selection start, so a selected range is kept rather than
					// replaced.
					int insertPoint = ExpressionViewLayout.this.inputEditText.getSelectionStart();
					ExpressionViewLayout.this.inputEditText.getText().insert(insertPoint, sstext);
				}
			}
		});
		return pageView;
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener
	{
		/**
		 * Maps a pager position to its group by walking cumulative page counts, then highlights
		 * that tab and redraws the dots for that group with the page's index inside it. Example:
		 * counts [5] and position 3 give group 0, page 3.
		 */
		public void onPageSelected(int position)
		{
			int currentPage = 0;
			int group = 0;
			int count = 0;
			while (true)
			{
				// no group contains this page: fall back to the first group
				if (group >= ExpressionViewLayout.this.groupCount)
				{
					group = 0;
					break;
				}
				count += ExpressionViewLayout.this.pageCounts.get(group);
				if (position < count)
				{
					ExpressionViewLayout.this.selectedIndex = group;
					// count minus this group's size is the group's first pager position.
					currentPage = position - (count - ExpressionViewLayout.this.pageCounts.get(group));
					break;
				}
				group++;
			}
			ExpressionViewLayout.this.updateTabSelection();
			// Dots are recreated for the group's page count before one is selected, so switching
			// groups changes how many dots show.
			ExpressionViewLayout.this.circleDotView.createDots(ExpressionViewLayout.this.pageCounts.get(group));
			ExpressionViewLayout.this.circleDotView.selectDot(currentPage);
		}

		public void onPageScrollStateChanged(int state)
		{
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}
	}

	public interface ExpressChangeListener
	{
		void onExpressSelected(UserExpressDetailBean expressDetail);

		void onSettingsClick();

		void onAddExpress();
	}

	/**
	 * Pages are prebuilt views: instantiateItem adds the view at the position to the container and
	 * returns that same view as the key, which isViewFromObject compares by identity.
	 */
	public class ExpressionPagerAdapter extends PagerAdapter
	{
		public List<View> views;

		public ExpressionPagerAdapter(List<View> list)
		{
			this.views = list;
		}

		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// The list is the shared pageViews that setupPagers clears and refills, so positions
			// past its current size are skipped.
			if (position < this.views.size())
			{
				container.removeView(this.views.get(position));
			}
		}

		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(this.views.get(position));
			return this.views.get(position);
		}

		public int getCount()
		{
			return this.views.size();
		}

		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}

	/**
	 * Turns the tapped tab's tag into the first pager position of that group by summing the page
	 * counts of the groups before it; for example, counts [5, 3] and tag 1 give position 5. The
	 * page listener then updates tabs and dots.
	 */
	private OnClickListener groupClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			int groupIndex = (Integer) v.getTag();
			int pageIndex = 0;
			for (int i = 0; i < ExpressionViewLayout.this.groupCount; i++)
			{
				if (i == groupIndex)
					break;
				pageIndex += ExpressionViewLayout.this.pageCounts.get(i);
			}
			ExpressionViewLayout.this.facePager.setCurrentItem(pageIndex);
		}
	};
}
