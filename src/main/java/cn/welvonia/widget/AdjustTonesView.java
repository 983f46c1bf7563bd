/*
 * Custom frame holding minus and plus buttons and eleven bar images that show and step a pitch
 * value kept as an integer percent, from 85 to 115 in steps of 3, starting at 100. A click first
 * checks app-wide state from AppConfig and the flags given by setSingModel; if allowed, it moves
 * the value, redraws the bars through updateToneBars and reports the new factor to the registered
 * ChangeAdjustTonesListener. setAdjustTones restores a value and redraws without notifying the
 * listener.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.utils.AppConfig;
import cn.welvonia.utils.MyUtils;

public class AdjustTonesView extends FrameLayout implements View.OnClickListener {
    /**
     * Bars 1 to 11 stand for the values 85, 88, … 115, and exactly one is lit when the value is on
     * that grid.
     */
    private ImageView toneBar1, toneBar2, toneBar3, toneBar4, toneBar5, toneBar6, toneBar7, toneBar8, toneBar9, toneBar10, toneBar11;

    private ImageView btnUp, btnDown;
    /**
     * Pitch as a percent; 100 means unchanged, and the listener receives it divided by 100.
     */
    private int adjustTones = 100;
    private ChangeAdjustTonesListener adjustListener;
    /**
     * Set by setSingModel; if singing is true a click only shows a toast, and originalMode true
     * has the same effect with a different toast.
     */
    boolean singing;
    boolean originalMode;

    private Context context;

    public AdjustTonesView(Context context) {
        this(context, null);
    }

    public AdjustTonesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdjustTonesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflated without a parent, so the layout root's own layout attributes are not applied,
        // and addView gives it this frame's default params.
        View view = LayoutInflater.from(this.context).inflate(R.layout.adjust_tones_view, null);
        btnDown = (ImageView) view.findViewById(R.id.iv_jian);
        btnUp = (ImageView) view.findViewById(R.id.iv_jia);
        toneBar1 = (ImageView) view.findViewById(R.id.iv_tiao01);
        toneBar2 = (ImageView) view.findViewById(R.id.iv_tiao02);
        toneBar3 = (ImageView) view.findViewById(R.id.iv_tiao03);
        toneBar4 = (ImageView) view.findViewById(R.id.iv_tiao04);
        toneBar5 = (ImageView) view.findViewById(R.id.iv_tiao05);
        toneBar6 = (ImageView) view.findViewById(R.id.iv_tiao06);
        toneBar7 = (ImageView) view.findViewById(R.id.iv_tiao07);
        toneBar8 = (ImageView) view.findViewById(R.id.iv_tiao08);
        toneBar9 = (ImageView) view.findViewById(R.id.iv_tiao09);
        toneBar10 = (ImageView) view.findViewById(R.id.iv_tiao10);
        toneBar11 = (ImageView) view.findViewById(R.id.iv_tiao11);
        addView(view);
        //初始化控件和事件

        btnDown.setOnClickListener(this);
        // Both buttons share onClick, which tells them apart by view id.
        btnUp.setOnClickListener(this);

    }

    /**
     * Clears all bars and then lights the one that matches the current value. For example, 100
     * clears everything and then sets toneBar6, since (100 - 85) / 3 + 1 = 6. Every grid value 85,
     * 88, … 115 leaves remainder 1 when divided by 3, which is what the (adjustTones - 1) % 3 test
     * checks, so a value off that grid or out of range leaves the bars untouched.
     */
    private void updateToneBars() {
        if (adjustTones <= 115 && adjustTones >= 85) {
            if ((adjustTones - 1) % 3 == 0) {
                hideToneBars();
            }
        }
        if (adjustTones == 85) {
            toneBar1.setImageDrawable(context.getResources().getDrawable(R.drawable.tiaoyin02_01));
        } else if (adjustTones == 88) {
            toneBar2.setImageDrawable(context.getResources().getDrawable(R.drawable.tiaoyin02_02));
        } else if (adjustTones == 91) {
            toneBar3.setImageDrawable(context.getResources().getDrawable(R.drawable.tiaoyin02_03));
        } else if (adjustTones == 94) {
            toneBar4.setImageDrawable(context.getResources().getDrawable(R.drawable.tiaoyin02_04));
        } else if (adjustTones == 97) {
            toneBar5.setImageDrawable(context.getResources().getDrawable(R.drawable.tiaoyin02_05));
        } else if (adjustTones == 100) {
            toneBar6.setImageDrawable(context.getResources().getDrawable(R.drawable.tiaoyin02_06));
        } else if (adjustTones == 103) {
            toneBar7.setImageDrawable(context.getResources().getDrawable(R.drawable.tiaoyin02_07));
        } else if (adjustTones == 106) {
            toneBar8.setImageDrawable(context.getResources().getDrawable(R.drawable.tiaoyin02_08));
        } else if (adjustTones == 109) {
            toneBar9.setImageDrawable(context.getResources().getDrawable(R.drawable.tiaoyin02_09));
        } else if (adjustTones == 112) {
            toneBar10.setImageDrawable(context.getResources().getDrawable(R.drawable.tiaoyin02_10));
        } else if (adjustTones == 115) {
            toneBar11.setImageDrawable(context.getResources().getDrawable(R.drawable.tiaoyin02_11));
        }
    }

    private void hideToneBars() {
        toneBar1.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        toneBar2.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        toneBar3.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        toneBar4.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        toneBar5.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        toneBar6.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        toneBar7.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        toneBar8.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        toneBar9.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        toneBar10.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        toneBar11.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setSingModel(boolean isSinging, boolean isOriginalMode) {
        this.singing = isSinging;
        this.originalMode = isOriginalMode;
    }

    @Override
    public void onClick(View v) {
        // Clicks are honoured only when the stored song id is neither -1 nor -2 and singing is
        // false; otherwise a toast is shown and the value stays as it is.
        Integer orderId = AppConfig.getKRoomSongInfoId();
        if (orderId != -1 && !singing && orderId != -2) {
            // Both the stored kroom_orginalmodel flag and originalMode must be false for the pitch
            // to change; otherwise a different toast is shown.
            boolean accompany = AppConfig.getBooleanByKey("kroom_orginalmodel");
            if (!accompany && !originalMode) {
                switch (v.getId()) {
                    case R.id.iv_jian://降调
                        // Steps down by 3 but never below 85; at 85 the value stays 85, yet the
                        // bars are redrawn and the listener is notified again with 0.85.
                        if (adjustTones > 85) {
                            adjustTones = adjustTones - 3;
                        } else {
                            adjustTones = 85;
                        }
                        updateToneBars();
                        if (adjustListener != null) {
                            if (adjustTones <= 115 && adjustTones >= 85) {
                                if ((adjustTones - 1) % 3 == 0) {
                                    // onToneChanged always comes before the direction callback;
                                    // stepping down from 100, for example, gives 97 and sends
                                    // 0.97.
                                    adjustListener.onToneChanged((float) adjustTones / 100);
                                    adjustListener.onToneDown();
                                }
                            }
                        }
                        break;
                    case R.id.iv_jia://升调
                        // Steps up by 3 with a ceiling of 115, so 112 becomes 115 and sends 1.15,
                        // and a further click keeps 115 and reports it again.
                        if (adjustTones < 115) {
                            adjustTones = adjustTones + 3;
                        } else {
                            adjustTones = 115;
                        }
                        updateToneBars();
                        if (adjustListener != null) {
                            if (adjustTones <= 115 && adjustTones >= 85) {
                                if ((adjustTones - 1) % 3 == 0) {
                                    adjustListener.onToneChanged((float) adjustTones / 100);
                                    adjustListener.onToneUp();
                                }
                            }
                        }
                        break;
                }
            } else {
                MyUtils.showToast(Sheng.getInstance(), "跟唱模式下暂不支持升降调功能");
            }
        } else {
            MyUtils.showToast(Sheng.getInstance(), "本地伴奏暂不支持升降调功能");
        }
    }

    public int getAdjustTones() {
        return adjustTones;
    }

    /**
     * Accepts any int without clamping; only grid values from 85 to 115 redraw the bars, and the
     * listener is not called.
     */
    public void setAdjustTones(int adjustTones) {
        this.adjustTones = adjustTones;
        updateToneBars();
    }

    public interface ChangeAdjustTonesListener {
        void onToneUp();

        void onToneChanged(float val);

        void onToneDown();
    }

    public void setChangeAdjustTonesListener(ChangeAdjustTonesListener listener) {
        adjustListener = listener;
    }

}
