/*
 * Animates a row of thin translucent bars that bob up and down like an audio level meter. start()
 * builds one AudioColumnDomain per bar across the screen width, then a background thread posts a
 * message about every 50 ms. The handler moves each bar's height one step toward its peak or
 * half-peak and calls invalidate(), and onDraw paints each bar centred vertically in a band
 * columnMaxHeight tall. The active flag picks between a taller, faster pattern and a short, slower
 * one, and stop() ends the ticking thread.
 */
package cn.welvonia.widget.audiocolumn;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import cn.welvonia.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AudioColumnView extends View {

    private float measuredWidth;
    private float measuredHeight;

    private int screenWidth;

    /**
     * One more than the number of whole bar-plus-gap slots across the screen width.
     */
    private int columnCount;
    private List<AudioColumnDomain> columns = new ArrayList<AudioColumnDomain>();
    private Random random = new Random();

    private int columnWidth = 4;
    private final int columnGap = 6;
    private int columnMaxHeight;
    private int columnMinHeight;

    /**
     * Pixels a bar moves per tick; initColumns sets 5 in active mode and 2 otherwise.
     */
    private int step = 2;

    private boolean active = false;

    /**
     * While true the paint thread posts ticks; start() clears it while the bars are rebuilt.
     */
    private boolean running = false;
    private PaintThread paintThread = new PaintThread();
    /**
     * Bound to the looper of the constructing thread, normally the UI thread, so bar updates and
     * invalidate() run there rather than on the paint thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    for (int i = 0; i < columns.size(); i++) {
                        AudioColumnDomain column = columns.get(i);
                        int maxHeight = column.getMaxHeight();
                        // Rising bars climb by step and turn at maxHeight without overshooting;
                        // e.g. maxHeight 40, step 5, height 38 gives 43, so it is clamped to 40
                        // and starts falling.
                        if (column.isRising()) {
                            if (column.getHeight() == maxHeight) {
                                column.setHeight(column.getHeight() - step);
                                column.setRising(false);
                            } else {
                                int h = column.getHeight() + step;
                                if (h > maxHeight) {
                                    column.setHeight(maxHeight);
                                    column.setRising(false);
                                } else if (h == maxHeight) {
                                    column.setHeight(h);
                                    column.setRising(false);
                                } else if (h < maxHeight) {
                                    column.setHeight(h);
                                }
                            }
                        } else {
                            // Falling bars drop by step down to maxHeight / 2 and then turn; e.g.
                            // maxHeight 40, height 22 would reach 17, so it is clamped to 20 and
                            // starts rising.
                            if (column.getHeight() == maxHeight / 2) {
                                column.setHeight(column.getHeight() + step);
                                column.setRising(true);
                            } else {
                                int h = column.getHeight() - step;
                                if (h < maxHeight / 2) {
                                    column.setHeight(maxHeight / 2);
                                    column.setRising(true);
                                } else if (h == maxHeight / 2) {
                                    column.setHeight(h);
                                    column.setRising(true);
                                } else if (h > maxHeight / 2) {
                                    column.setHeight(h);
                                }
                            }
                        }
                    }
                    invalidate();
                    break;
            }
        }
    };

    public AudioColumnView(Context context) {
        this(context, null);
    }

    public AudioColumnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioColumnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initColumns(context);
    }

    private void initColumns(Context context) {
        // The context must be an Activity or the cast throws; e.g. a 1080-pixel-wide screen gives
        // 1080 / (4 + 6) + 1 = 109 columns.
        screenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
        columnCount = (screenWidth / (columnWidth + columnGap)) + 1;
        columnMaxHeight = DensityUtil.dipToPx(context, 50);
        columnMinHeight = DensityUtil.dipToPx(context, 20);
        columns.clear();
        if (active) {
            step = 5;

            int columnsInRun = 0;
            int halfRun = 0;
            for (int i = 0; i < columnCount; i++) {
                AudioColumnDomain column = new AudioColumnDomain();

                // switch between full and half height every 7 columns
                columnsInRun++;
                // The counter is bumped before the check, so the first run has six full-height
                // bars, then runs of seven alternate: columns 6 to 12 half height, 13 to 19 full,
                // and so on.
                if (columnsInRun == 7) {
                    halfRun = halfRun == 0 ? 1 : 0;
                    columnsInRun = 0;
                }
                if (halfRun != 0) {
                    column.setMaxHeight(columnMaxHeight / 2);
                } else {
                    column.setMaxHeight(columnMaxHeight);
                }
                // Starting height is half the peak plus k/7 of the other half, k from 1 to 7; with
                // maxHeight 40, k = 1 gives 22 and k = 7 gives 40.
                column.setHeight((int) ((column.getMaxHeight() / 2) + ((float)(random.nextInt(7) + 1) / 7) * column.getMaxHeight() / 2.0F));
                // Odd indexes start rising and even ones falling, so neighbouring bars move in
                // opposite directions.
                column.setRising((i + 1) % 2 == 0);

                columns.add(column);
            }
        } else {
            step = 2;
            for (int i = 0; i < columnCount; i++) {
                AudioColumnDomain column = new AudioColumnDomain();

                // Inactive mode gives every bar the same short peak, with no alternating runs.
                column.setMaxHeight(columnMinHeight);
                column.setHeight((int) ((column.getMaxHeight() / 2) + ((float)(random.nextInt(7) + 1) / 7) * column.getMaxHeight() / 2.0F));
                column.setRising((i + 1) % 2 == 0);

                columns.add(column);
            }
        }
        // When called from the constructor measuredHeight is still 0 and this is skipped;
        // onMeasure applies the same clamp later, and only the drawing band shrinks, not the
        // per-bar peaks set above.
        if (columnMaxHeight > measuredHeight && measuredHeight > 0) {
            columnMaxHeight = (int)measuredHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (columnMaxHeight > measuredHeight && measuredHeight > 0) {
            columnMaxHeight = (int)measuredHeight;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#17ffffff"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // Skips drawing unless the list length matches columnCount.
        if (columns.size() == columnCount) {
            for (int i = 0; i < columnCount; i++) {
                AudioColumnDomain column = columns.get(i);

                // The difference is halved in int arithmetic before widening; e.g. columnMaxHeight
                // 40 and height 30 give top 5 and bottom 35, centring the bar.
                float top = (columnMaxHeight - column.getHeight()) / 2;
                float bottom = columnMaxHeight - top;

                // Bar i starts at i * (columnWidth + columnGap) and spans columnGap pixels
                // horizontally.
                RectF rect = new RectF(i * columnWidth + i * columnGap, top, i * columnWidth + (i + 1) * columnGap, bottom);
                canvas.drawRect(rect, paint);
            }
        }
    }

    private class PaintThread extends Thread {

        @Override
        public void run() {
            super.run();

            try {
                // Posts a tick about every 50 ms while running is true; an interrupt during sleep
                // ends the loop and the thread.
                while (true) {
                    if (running) {
                        handler.sendEmptyMessage(1);
                        sleep(50);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Leaves running true, so a later start() finds a null thread, skips the early return and
     * creates a fresh one.
     */
    public void stop() {
        if (paintThread != null) {
            paintThread.interrupt();
            paintThread = null;
        }
    }

    public void start(boolean isActive) {
        setVisibility(View.VISIBLE);
        // Returns early only when the mode is unchanged and a thread is already ticking.
        if (this.active == isActive) {
            if (running && paintThread != null) {
                return;
            }
        }

        this.active = isActive;

        // Stops new ticks from being posted while the bars are rebuilt.
        running = false;

        initColumns(getContext());

        running = true;

        try {
            // A Thread object can be started only once, so a new one is made after stop(), and a
            // live one is left running.
            if (paintThread == null)
                paintThread = new PaintThread();
            if (!paintThread.isAlive())
                paintThread.start();
        } catch (Exception e) {

        }
    }
}
