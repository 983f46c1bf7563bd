/*
 * Draws karaoke lyrics as a centred window of lineCount rows around the line being sung. The
 * current line fills in highlightColor word by word, and the window scrolls up one row in the last
 * 400 ms of that line. Rows of five dots count down the 5 s before the first line, and before any
 * next line that follows a gap of 10 s or more. start() posts refreshTask, which invalidates every
 * 35 ms until stop(); each onDraw reads the position from LyricControlView, smooths it in
 * getPlayTime and asks NativeMrcParse for line and word times. lastLineIndex is set only in
 * start(), from the parser's line count, and bounds every row drawn.
 */
package cn.welvonia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import cn.welvonia.R;
import cn.welvonia.activity.YYSBaseActivity;
import cn.welvonia.imp.LyricControlView;
import cn.welvonia.utils.StringUtils;
import cn.ixteren.service.karaoke.NativeMrcParse;

/**
 * K歌歌词
 */
public class LyricsMrcView extends View {

    private Context context;

    private Paint paint;// 画笔

    /**
     * Half of the host activity's screenWidth, not of this view's width; every text line and dot
     * row is centred on it.
     */
    private int centerX;// x居中位置

    /**
     * Base size in pixels; each draw resets the paint to it before fitTextSize shrinks a line that
     * is too wide.
     */
    private float textSize;
    
    /**
     * 行数
     */
    private int lineCount = 3;
    
    /**
     * 歌词顶部偏移
     */
    private final int textTopOffset = 12;

    /**
     * 小圆点半径
     */
    private float dotRadius;

    /**
     * 更新歌词刷新间隔
     */
    private final int refreshInterval = 35;

    /**
     * 最大的dots数目
     */
    private final int maxDots = 5;

    /**
     * dots对应的时间窗口
     */
    private final int dotWindow = 5000;

    /**
     * 两行歌词间隔达到此值时显示圆点
     */
    private final int gapThreshold = 10000;

    /**
     * 前后歌词文字的颜色
     */
    private final int normalColor = Color.rgb(255, 255, 255);

    /**
     * 当前歌词文字的颜色
     */
    private final int highlightColor = Color.rgb(255, 195, 48);

    /**
     * 绿色
     */
    private final int greenColor = Color.rgb(173, 243, 132);

    /**
     * 唱歌的当前播放时间
     */
    private long playTime;

    /**
     * 第一行歌词之前点亮的圆点数目
     */
    private int leftDots;

    /**
     * 歌词间隔处点亮的圆点数目
     */
    private int gapDots;

    /**
     * 歌词当前行
     */
    private int curLine;

    /**
     * 歌词最后一行的索引
     */
    private int lastLineIndex;

    /**
     * 每行歌词高度
     */
    private int lineHeight;

    /**
     * 当前行是否高亮显示
     */
    private boolean kMusicLineHot;

    /**
     * Shared out-buffer for NativeMrcParse.getWordTime: the code reads index 0 as a word's start
     * time and index 1 as its duration. Each call overwrites it, so values are copied into locals
     * before the next call.
     */
    int[] wordTimes = new int[2];

    /**
     * 启用Handler来更新歌词
     */
    private Handler handler = new Handler();

    /**
     * Redraws, then reposts itself, so once posted it repeats every refreshInterval ms until
     * stop() removes it. start() removes any pending copy first, so only one chain runs.
     */
    private Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            invalidate();
            handler.postDelayed(this, refreshInterval);
        }
    };

    /**
     * 最后一次播放时间变化时的系统时间
     */
    private long lastTickMillis;

    /**
     * 最后一次获取播放时间
     */
    private long lastPlayTime;

    /**
     * The context is cast to YYSBaseActivity to read screenWidth, so any other context throws
     * ClassCastException here.
     */
    public LyricsMrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        centerX = ((YYSBaseActivity) this.context).screenWidth / 2;
        textSize = getResources().getDimensionPixelSize(R.dimen.lyrics_kmusic_text);
        dotRadius = getResources().getDimensionPixelSize(R.dimen.radius_size);
        paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.lastTickMillis = 0;
        this.lastPlayTime = 0;
    }

    /**
     * 画圆点
     * 
     * @param canvas
     * @param y
     * @param lineHeight
     * @param currentDots
     */
    protected void drawDots(Canvas canvas, int y, float lineHeight, int currentDots) {
        int x;
        // A row of maxDots circles of radius r with gaps of r spans 10r + 4r = 14r, and x starts
        // at the first circle's centre, centerX - 7r + r. Example r = 6: x = centerX - 36,
        // stepping by 3r = 18 up to centerX + 36.
        x = (int) (centerX - (maxDots * 2 * dotRadius + (maxDots - 1) * dotRadius) / 2 + dotRadius);
        for (int i = 0; i < maxDots; i++) {
            // The first currentDots circles are lit; the others follow kMusicLineHot.
            if (i < currentDots) {
                paint.setColor(highlightColor);
                canvas.drawCircle(x, y + lineHeight / 2 - dotRadius, dotRadius, paint);
            } else {
                if (kMusicLineHot) {
                    paint.setColor(highlightColor);
                } else {
                    paint.setColor(normalColor);
                }
                canvas.drawCircle(x, y + lineHeight / 2 - dotRadius, dotRadius, paint);
            }
            x += dotRadius * 2 + dotRadius;
        }
        // After the loop the paint colour is set by kMusicLineHot rather than left at the last
        // circle's colour.
        if (kMusicLineHot) {
            paint.setColor(highlightColor);
        } else {
            paint.setColor(normalColor);
        }
    }

    /**
     * Row height stored by the latest onDraw that got past the no-line check; it stays 0 until
     * then.
     */
    public int getLineHeight() {
        return this.lineHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While LyricControlView reports not playing, nothing at all is drawn.
        if (LyricControlView.getInstance().isPlaying()) {
            this.getPlayTime();
            int time = (int) playTime;
            NativeMrcParse.getWordTime(0, 0, wordTimes);
            int startTime = wordTimes[0];
            curLine = NativeMrcParse.getCurLineNumber((time + 1));
            if (time < startTime - dotWindow || startTime < time) {
                leftDots = 0;
            } else {
                // Dots light up over the dotWindow before startTime. Example: startTime 10000,
                // time 7000 gives 5 - 3000*5/5000 = 2 dots, and time 10000 gives all 5; outside
                // that window leftDots is 0.
                leftDots = maxDots - (startTime - time) * maxDots / dotWindow;
            }
            boolean hasCurLine = true;
            if (curLine == -1) {
                NativeMrcParse.getWordTime(0, 0, wordTimes);
                if (playTime >= wordTimes[0]) {
                    return;
                } else {
                    curLine = 0;
                    hasCurLine = false;
                }
            }
            // Rows split the height left after textTopOffset; e.g. a 312 px view with 3 lines
            // gives (312 - 12) / 3 = 100 px rows.
            int lineHeight = (getHeight() - textTopOffset) / lineCount;
            this.lineHeight = lineHeight;
            int offset = 0;
            NativeMrcParse.getWordTime(curLine, 0, wordTimes);
            int sTime = wordTimes[0];
            int eTime = sTime + NativeMrcParse.getLineTime(curLine);

            // When a next line exists up to lastLineIndex, the current line counts as ending no
            // later than the next line's start.
            if (NativeMrcParse.getNextLineID(curLine) <= lastLineIndex) {
                NativeMrcParse.getWordTime(NativeMrcParse.getNextLineID(curLine), 0, wordTimes);
                int nStime = wordTimes[0];
                eTime = eTime > nStime ? nStime : eTime;
            }
            // In the last 400 ms before eTime the window slides up by one row. Example: lineHeight
            // 100, eTime 20000, playTime 19800 gives 12 - 100*200/400 = -38; after eTime it stays
            // at 12 - 100 = -88.
            if (eTime - playTime < 400) {
                if (eTime - playTime < 0) {
                    offset = textTopOffset - lineHeight;
                } else {
                    offset = (int) (textTopOffset - lineHeight * (playTime - (eTime - 400)) / 400);
                }
            } else {
                offset = textTopOffset;
            }

            int height = offset;
            // Drawing starts lineCount/2 rows above the current line (curLine - 1 for 3 lines).
            // lineCount + 1 rows are drawn, so a row is ready to slide in from below while the
            // window scrolls.
            int tmpCurrentIndex = curLine - lineCount / 2;
            for (int i = 0, size = lineCount + 1; i < size; i++) {
                if (tmpCurrentIndex < 0) {
                    if (tmpCurrentIndex == -1) {
                        if (hasCurLine) {
                            paint.setColor(normalColor);
                        } else {
                            paint.setColor(highlightColor);
                        }
                        paint.setAlpha(255);
                        drawDots(canvas, height, lineHeight, leftDots);
                    }
                    height += lineHeight;
                    tmpCurrentIndex++;
                    continue;
                } else if (tmpCurrentIndex > lastLineIndex) {
                    break;
                } else {
                    String tmpLineStr = StringUtils.toDisplayText(NativeMrcParse.getLineStr(tmpCurrentIndex));
                    // Word count of the current line, used only when drawing that line.
                    int wNum = NativeMrcParse.getWordNum(curLine);
                    // The current line is drawn twice under two clip rectangles: left of
                    // curWordLen in highlightColor, and the rest in the normal or hot colour, so
                    // the fill can stop partway through a word.
                    if (tmpCurrentIndex == curLine && hasCurLine) {
                        paint.setTextSize(textSize);
                        float lineStrLen = paint.measureText(tmpLineStr);
                        // For a line wider than the view, fitTextSize is applied again before each
                        // drawText, because every draw first resets the size to textSize.
                        boolean shrink = lineStrLen > getWidth();
                        if (shrink) {
                            fitTextSize(textSize, tmpLineStr, paint);
                            lineStrLen = paint.measureText(tmpLineStr);
                        }
                        float curWordLen = 0;
                        // Sums the widths of fully sung words, plus the elapsed fraction of the
                        // word being sung, and stops at the first word not yet started. Example:
                        // words of 80 and 60 px, second word 1000 to 1600 ms, time 1300 gives 80 +
                        // 300*60/600 = 110.
                        for (int k = 0; k < wNum; k++) {
                            NativeMrcParse.getWordTime(curLine, k, wordTimes);
                            sTime = wordTimes[0];
                            eTime = wordTimes[0] + wordTimes[1];
                            if (time < sTime) {
                                break;
                            }
                            String wStr = StringUtils.toDisplayText(NativeMrcParse.getWordStr(curLine, k));
                            float curLen = paint.measureText(wStr);
                            if (time >= sTime && time <= eTime) {
                                // A zero-length word adds nothing and ends the sum, which avoids
                                // dividing by zero.
                                if (eTime != sTime) {
                                    curWordLen += ((time - sTime) * curLen) / (eTime - sTime);
                                }
                                break;
                            }
                            curWordLen += curLen;
                        }
                        canvas.save();
                        canvas.clipRect(centerX - lineStrLen / 2, height, centerX - lineStrLen / 2 + curWordLen, height + lineHeight);
                        paint.setColor(highlightColor);
                        paint.setAlpha(255);
                        paint.setTextSize(textSize);
                        if (shrink) {
                            fitTextSize(textSize, tmpLineStr, paint);
                        }
                        // ascent is negative, so height - ascent puts the top of the text at the
                        // top of the row.
                        canvas.drawText(tmpLineStr, centerX, height - paint.ascent(), paint);
                        canvas.restore();
                        canvas.save();
                        canvas.clipRect(centerX - lineStrLen / 2 + curWordLen, height, centerX + lineStrLen / 2, height + lineHeight);
                        if (kMusicLineHot) {
                            paint.setColor(highlightColor);
                        } else {
                            paint.setColor(normalColor);
                        }
                        paint.setAlpha(255);
                        paint.setTextSize(textSize);
                        if (shrink) {
                            fitTextSize(textSize, tmpLineStr, paint);
                        }
                        canvas.drawText(tmpLineStr, centerX, height - paint.ascent(), paint);
                        canvas.restore();
                    } else {
                        paint.setColor(normalColor);
                        // Alpha falls by 52 for each step of i away from (lineCount+1)/2 - 1. With
                        // 3 lines, i = 0, 1, 2, 3 give alpha 203, 255, 203, 151.
                        paint.setAlpha(255 - Math.abs(((lineCount + 1) / 2 - 1 - i)) * 52);
                        paint.setTextSize(textSize);
                        if (paint.measureText(tmpLineStr) > getWidth()) {
                            fitTextSize(textSize, tmpLineStr, paint);
                        }
                        canvas.drawText(tmpLineStr, centerX, height - paint.ascent(), paint);
                    }
                    height += lineHeight;
                }

                // If the gap from the end of this line to the start of the next is at least
                // gapThreshold, an extra dot row is drawn. It counts down the last dotWindow
                // before the next line and pushes the later rows down by one lineHeight.
                if (tmpCurrentIndex + 1 < NativeMrcParse.getLineCount()) {
                    NativeMrcParse.getWordTime(tmpCurrentIndex, 0, wordTimes);
                    sTime = wordTimes[0];
                    eTime = NativeMrcParse.getLineTime(tmpCurrentIndex) + sTime;
                    NativeMrcParse.getWordTime(NativeMrcParse.getNextLineID(tmpCurrentIndex), 0, wordTimes);
                    int nStime = wordTimes[0];
                    if (nStime - eTime >= gapThreshold) {
                        if (time < nStime - dotWindow || nStime < time) {
                            gapDots = 0;
                        } else {
                            gapDots = maxDots - (nStime - time) * maxDots / dotWindow;
                        }
                        paint.setAlpha(255);
                        drawDots(canvas, height, lineHeight, gapDots);
                        height += lineHeight;
                    }
                }

                tmpCurrentIndex++;
            }
        }
    }

    /**
     * When true, unlit dots and the unsung part of the current line use highlightColor instead of
     * normalColor.
     */
    public void setKMusicLineHot(boolean isHot) {
        this.kMusicLineHot = isHot;
    }

    /**
     * 开始播放歌词效果
     */
    public void start() {
        // Does nothing unless playing. The line count is read only here, so lyrics loaded later
        // are clipped to the old lastLineIndex until start() runs again.
        if (LyricControlView.getInstance().isPlaying()) {
            lastLineIndex = NativeMrcParse.getLineCount() - 1;
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, refreshInterval);
        }
    }

    /**
     * 停止歌词的播放
     */
    public void stop() {
        handler.removeCallbacks(refreshTask);
    }

    /**
     * Smooths the position between updates. If the reported position has not changed since the
     * last call, the wall-clock time since it last changed is added, but only within 1 s and when
     * the clock has not gone backwards. Example: position 5000 first seen at tick 100000, then
     * again at tick 100300, gives playTime 5300.
     */
    protected void getPlayTime() {
        playTime = LyricControlView.getInstance().getPosition();
        long currentTick = System.currentTimeMillis();
        if (lastPlayTime == playTime) {
            if (currentTick >= lastTickMillis && currentTick - lastTickMillis < 1000) {
                playTime += currentTick - lastTickMillis;
            }
        } else {
            lastPlayTime = playTime;
            lastTickMillis = currentTick;
        }
    }

    public int getLINE_COUNT() {
        return lineCount;
    }

    /**
     * Takes effect at the next draw, which recomputes lineHeight and the rows shown above the
     * current line from it.
     */
    public void setLINE_COUNT(int lineCount) {
        this.lineCount = lineCount;
    }

    // 返回当前播放时间对应的歌词行
    public int getIndex() {
        // Uses playTime from the latest draw and overwrites curLine as well as returning it.
        curLine = NativeMrcParse.getCurLineNumber(((int) playTime + 1));
        return curLine;
    }

    /**
     * Lowers the size 1 px at a time until str fits within the width minus padding, and leaves the
     * paint at that size.
     */
    private void fitTextSize(float size, String str, Paint paint) {
        paint.setTextSize(size);
        while (paint.measureText(str) > (getWidth() - getPaddingLeft() - getPaddingRight())) {
            size--;
            paint.setTextSize(size);
        }
        paint.setTextSize(size);
    }
}
