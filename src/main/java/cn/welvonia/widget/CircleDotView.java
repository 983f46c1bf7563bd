/*
 * Shows a line of indicator dots in which one dot is drawn as current and the others as normal.
 * createDots rebuilds every dot; each dot sits in its own small LinearLayout whose padding depends
 * on circleViewType, and createDot gives it its starting drawable. selectDot later repaints the
 * dots for a new position. circleViewType, or the drawables passed to setCustomCircleView, are
 * read when dots are built and when they are selected, so set them before createDots.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.welvonia.R;
import cn.welvonia.utils.DensityUtil;

/****************************************************************
 * Description: 可选中的动态圆点
 ****************************************************************/
public class CircleDotView extends LinearLayout {


    private Context context;
    /**
     * One ImageView per built dot, indexed by wrapped position; it stays null until createDots
     * runs, and selectDot does nothing while it is null.
     */
    private ImageView[] dots = null;

    /**
     * Modulus for every position passed in; createDots(0) leaves an empty array, and selectDot
     * then has no loop pass and so never divides by it.
     */
    private int dotCount = 0;

    /**
     * 1, 2 and 4 pick fixed drawable sets and paddings, -1 picks the custom pair, and any other
     * value, including the default 0, picks the white set.
     */
    private int circleViewType ;

    /**
     * Used only while circleViewType is -1.
     */
    private int customSelectRes=R.drawable.dot_yellow_select;

    private int customNormalRes=R.drawable.dot_yellow_normal;

    public CircleDotView(Context context) {
        this(context, null);
    }

    public CircleDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }



    public void setCircleViewType(int circleViewType) {
        this.circleViewType = circleViewType;
    }

    /**
     * Switching to type -1 affects only dots built or selected after this call; dots already shown
     * keep their drawables until then.
     */
    public void setCustomCircleView(int select,int defult){
        customSelectRes=select;
        customNormalRes=defult;
        circleViewType=-1;
    }

    //加载圆点
    public void createDots(int count) {
        // The count must be stored before createDot uses it as the modulus, and old views are
        // removed so that repeated calls do not add a second set.
        dotCount = count;
        dots = new ImageView[count];
        this.removeAllViews();

        for (int i = 0; i < count; i++) {
            // The 5dp square, weight-1 params apply to the dot inside this wrapper; the wrapper's
            // padding, in raw pixels rather than dp, sets the gap between dots.
            LinearLayout ln = new LinearLayout(this.context);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    DensityUtil.dipToPx(context, 5), DensityUtil.dipToPx(context, 5),
                    1.0f);

            // Types 1, 2 and 4 use 12px on each side, with a bottom of 2px for type 1 and 10px for
            // types 2 and 4; every other type uses 6px on each side.
            if (circleViewType == 1) {

                ln.setPadding(12, 0, 12, 2);//外边框的倍距

            } else if(circleViewType == 2){

                ln.setPadding(12, 0, 12, 10);

            } else if(circleViewType == 4){

                ln.setPadding(12, 0, 12, 10);
            } else{

                ln.setPadding(6, 0, 6, 0);

            }
            // Passing param here replaces the 8x8 pixel params that createDot set, so each dot
            // ends up 5dp square.
            ln.addView(createDot(i), param);
            this.addView(ln);

        }
    }

    /**
     * Position is wrapped by dotCount, so with 3 dots position 4 fills slot 1; createDots must
     * already have set the array and a count above zero.
     */
    public ImageView createDot(int position) {
        ImageView dot = new ImageView(this.context);
        dot.setLayoutParams(new LayoutParams(8, 8));
        dot.setScaleType(ImageView.ScaleType.FIT_XY);
        dot.setPadding(6, 0, 6, 0);
        dots[position % dotCount] = dot;

        // Only the first dot starts as current. Type 1 gives it dot_gray_normal and the others
        // dot_gray_select, the opposite naming to the other sets.
        if (position == 0) {
            if (circleViewType == 1) {

                dots[position % dotCount].setBackgroundResource
                        (R.drawable.dot_gray_normal);
            } else if(circleViewType == 2){
                dots[position % dotCount].setBackgroundResource
                        (R.drawable.dot_yellow_select);
            }else if(circleViewType == 4){
                dots[position % dotCount].setBackgroundResource
                        (R.drawable.dot_red_select);
            } else if(circleViewType==-1){
                dots[position % dotCount].setBackgroundResource(customSelectRes);

            }else{

                dots[position % dotCount].setBackgroundResource(R.drawable.dot_white_select);

            }
        } else {

            if(circleViewType==1){

                dots[position % dotCount].setBackgroundResource
                        (R.drawable.dot_gray_select);

            }else if(circleViewType==2){

                dots[position % dotCount].setBackgroundResource
                        (R.drawable.dot_yellow_normal);
            }else if(circleViewType == 4){
                dots[position % dotCount].setBackgroundResource
                        (R.drawable.dot_red_normal);
            }else if(circleViewType==-1){
                dots[position % dotCount].setBackgroundResource(customNormalRes);

            }else{
                dots[position % dotCount].setBackgroundResource(R.drawable.dot_white_normal);

            }
        }
        return dots[position % dotCount];
    }


    //选择第几个圆点
    public void selectDot(int position) {
        if (dots != null) {
            // Every pass repaints the wrapped target dot with the same drawable and then resets
            // index i if it differs. For example, with 4 dots, position 6 marks index 2 as current
            // and indexes 0, 1 and 3 as normal.
            for (int i = 0; i < dots.length; i++) {


                if (dots[position % dotCount] != null) {
                    if (circleViewType == 1) {
                        dots[position % dotCount].setBackgroundResource
                                (R.drawable.dot_gray_normal);
                    } else if (circleViewType == 2) {
                        dots[position % dotCount].setBackgroundResource
                                (R.drawable.dot_yellow_select);
                    } else if (circleViewType == 4) {
                        dots[position % dotCount].setBackgroundResource
                                (R.drawable.dot_red_select);
                    }else if(circleViewType == -1){
                        dots[position % dotCount].setBackgroundResource(customSelectRes);

                    } else {
                        dots[position % dotCount].setBackgroundResource(R.drawable.dot_white_select);

                    }
                }
                //其余圆点设为未选中
                if (position % dotCount != i) {
                    if (dots[i] != null) {
                        if (circleViewType == 1) {
                            dots[i].setBackgroundResource
                                    (R.drawable.dot_gray_select);
                        } else if (circleViewType == 2) {
                            dots[i].setBackgroundResource
                                    (R.drawable.dot_yellow_normal);
                        } else if (circleViewType == 4) {
                            dots[i].setBackgroundResource
                                    (R.drawable.dot_red_normal);
                        }else if(circleViewType == -1){
                            dots[i].setBackgroundResource(customNormalRes);
                        }else{
                            dots[i].setBackgroundResource(R.drawable.dot_white_normal);

                        }
                    }
                }

            }

        }
    }

}
