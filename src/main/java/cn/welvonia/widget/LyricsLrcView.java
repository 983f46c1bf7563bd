/*
 * Draws karaoke lyrics: a window of LINE_COUNT sentences around the one being sung, redrawn every
 * 35 ms once startRefresh has started the loop. Each frame, getPlayTime estimates the play
 * position, the shared lyric parser maps it to a sentence, and the block scrolls up one row during
 * the last 400 ms before the scroll time. The sung part of the current line is highlighted by
 * drawing the line twice under two clips. Rows of five dots count down the last five seconds
 * before the first sentence and before any sentence that follows a gap of ten seconds or more.
 * Playback state and the parser come from the LyricControlView singleton.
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
import cn.welvonia.activity.YYMusicSentence;
import cn.welvonia.activity.YYSBaseActivity;
import cn.welvonia.activity.ipresenter.YYMusicLyricParser;
import cn.welvonia.imp.LyricControlView;

/**
 * Class: 歌词视图.
 *         主要用于展示歌词效果
 */
public class LyricsLrcView extends View {

    /** 五个闪烁点 **/
    private static final int DOT_COUNT = 5;

    // 上下间隙
    private final static int LINE_PAD = 12;
    // 刷新时长
    private final static int UPDATE_TIME_GAP = 35;

    /**
     * Length in ms of a dot countdown: the dots fill over the last 5000 ms before a sentence
     * starts.
     */
    private final static int FadeTime = 5000;
    /**
     * A gap of at least 10000 ms between one sentence's end and the next one's start gets an extra
     * row of dots.
     */
    private final static int TimeThreshold = 10000;

    private Context context;
    private YYMusicLyricParser lyricParser;
    // 行数
    private int LINE_COUNT = 3;

    // 正常颜色
    private final int normalColor = Color.rgb(252, 252, 252);
    // 歌词划过后颜色
    private final int highlightColor = Color.rgb(255, 195, 48);
    // 卡拉OK颜色
    private final int KMusicLineColor = Color.rgb(173, 243, 132);

    // 每行高度
    private int lineHeight;

    private Paint paint = new Paint();

    /**
     * Sentence at the current play time; onDraw treats -1 as no sentence at that time.
     */
    private int index;
    private float scrollOffset = 0;
    private long playTime;
    /**
     * Set by startRefresh to the last sentence index; onDraw stops drawing rows beyond it.
     */
    private int lastLineIndex;
    private int centerX;
    private float txtSize;
    private float radius;
    /**
     * When true, the unsung text and the unlit dots also use the highlight colour.
     */
    private boolean KMusicLineHot;

    /**
     * Number of lit dots, 0 to 5, for the countdown before the first sentence; DotLevel2 is the
     * same for the countdown after a long gap.
     */
    private long DotLevel;
    private long DotLevel2;
    /**
     * Wall-clock time and player position at the last time the position changed; getPlayTime uses
     * them to interpolate.
     */
    private long lastClock;
    private long lastPlayTime;

    public LyricsLrcView(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
        // The context must be a YYSBaseActivity; centerX is half the screen width rather than half
        // the view width, so text and dots are centred on the screen.
        centerX = ((YYSBaseActivity) this.context).screenWidth / 2;
        txtSize = getResources().getDimensionPixelSize(R.dimen.lyrics_kmusic_text);
        radius = getResources().getDimensionPixelSize(R.dimen.radius_size);
        paint.setTextSize(txtSize);
        // 抗锯齿
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        lastClock = 0;
        lastPlayTime = 0;

        // The parser reference is taken once here and kept for the life of the view.
        lyricParser = LyricControlView.getInstance().getLyricParser();
    }

    protected void drawProgressDots(Canvas canvas, int marginTop, float lineH, Long dot) {

        // Each dot is 2r wide with a gap of r, so five dots span 14r; starting at centerX - 7r + r
        // gives the first dot's centre. With r = 4 the centres are centerX - 24, -12, 0, 12 and
        // 24.
        int leftPadding = (int) (centerX - (2 * radius * DOT_COUNT + radius * (DOT_COUNT - 1)) / 2 + radius);
        // 进度条

        for (int i = 0; i < DOT_COUNT; i++) {
            // The first `dot` dots are lit; the rest take the highlight colour only when
            // KMusicLineHot is set.
            if (i < dot) {
                paint.setColor(highlightColor);
                // The circle's centre sits one radius above the middle of the row.
                canvas.drawCircle(leftPadding, marginTop + lineH / 2 - radius, radius, paint);
            } else {
                if (KMusicLineHot) {
                    paint.setColor(highlightColor);
                } else {
                    paint.setColor(normalColor);
                }
                canvas.drawCircle(leftPadding, marginTop + lineH / 2 - radius, radius, paint);
            }
            leftPadding += 2 * radius + radius;

        }
    }

    public int getLineHeight() {
        return lineHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Nothing is drawn while playback is stopped.
        if (LyricControlView.getInstance().isPlaying()) {

            getPlayTime();
            index = lyricParser.indexAt(playTime);

            YYMusicSentence yyMusicSentence;

            // Requires a non-empty sentence list.
            long firstLinePlayTime = lyricParser.getSentenceList().get(0).getFromTime();
            // 从前奏到歌词
            if (playTime >= firstLinePlayTime - FadeTime && firstLinePlayTime >= playTime) {
                // Integer countdown, e.g. 3000 ms before the first sentence gives 5 - 15000/5000 =
                // 2 lit dots; exactly 5000 ms before gives 0, and the start itself gives 5.
                DotLevel = DOT_COUNT - (firstLinePlayTime - playTime) * DOT_COUNT / FadeTime;
            }
            // 前奏结束
            else {
                DotLevel = 0;
            }

            // 进入{点，点，点，歌词，歌词，歌词}状态
            boolean lyricsStarted = true;
            // 没在前奏
            if (index == -1) {
                // 开始唱歌
                if (playTime >= firstLinePlayTime)
                    return;
                // 还没开始唱歌
                else {
                    // During the intro, sentence 0 is treated as current but marked not started,
                    // so it is not highlighted. Once the first sentence has started, a -1 index
                    // ends the frame without drawing.
                    index = 0;
                    lyricsStarted = false;
                }
            }

            // 上下间隙
            int padding = LINE_PAD;
            // Row height is the view height minus the top pad, split across LINE_COUNT rows, e.g.
            // 312 px and 3 rows give 100.
            int height = (getHeight() - padding) / LINE_COUNT;
            lineHeight = height;

            yyMusicSentence = lyricParser.getSentenceList().get(index);
            int mTop = padding;
            // 滚屏时间
            long mScrollTime = yyMusicSentence.getToTime();
            // Only taken when a following sentence exists. If the next sentence starts before this
            // one ends, the scroll happens at the next sentence's start.
            if (index < lastLineIndex) {
                // 后-》前
                YYMusicSentence yyMusicSentenceTemp = lyricParser.getSentenceList().get(index + 1);
                // 歌词显示完毕已进入点{...}状态
                if (yyMusicSentenceTemp.getFromTime() < yyMusicSentence.getToTime()) {
                    mScrollTime = yyMusicSentenceTemp.getFromTime();
                }
            }

            // 距滚屏时间不足400毫秒时开始向上滚动
            if (mScrollTime - playTime < 400) {
                // Within 400 ms of the scroll time the block moves up linearly by up to one row,
                // e.g. with 100 ms left and height 100, mTop = 12 - 300*100/400 = -63. Once that
                // time has passed, mTop is a full row up.
                if (mScrollTime - playTime < 0) {
                    // 开始朝向第一行
                    mTop = padding - height;
                } else {
                    // 移动
                    mTop = (int) (padding - (400 - mScrollTime + playTime) * height / 400);
                }
            } else {
                // 正常状态
                mTop = padding;

            }
            // The window starts LINE_COUNT/2 rows above the current sentence (one row for 3). One
            // extra row is drawn to fill the space that opens up while scrolling.
            int leftTopIndex = index - LINE_COUNT / 2;
            for (int i = 0; i < LINE_COUNT + 1; i++) {
                // 到第一行后转到点{...}状态
                if (leftTopIndex < 0) {
                    // 从状态歌词转入点{...}状态，首先应该有个进入的空行
                    if (leftTopIndex == -1) {
                        if (lyricsStarted) {
                            paint.setColor(normalColor);
                        } else {
                            paint.setColor(highlightColor);
                        }
                        paint.setAlpha(0xFF);
                        // Only the row directly above sentence 0 shows the intro countdown; rows
                        // further up stay blank but still take up height.
                        drawProgressDots(canvas, mTop, height, DotLevel);
                    }
                    mTop += height;
                    leftTopIndex++;
                    continue;
                }
                // 在lastLineIndex行之前显示过去的歌词
                else if (leftTopIndex <= lastLineIndex) {
                } else {
                    // 超出最后一行，不再绘制
                    return;
                }

                // 现在歌词
                yyMusicSentence = lyricParser.getSentenceList().get(leftTopIndex);
                // 点状态
                if (yyMusicSentence.getContent().equals("")) {
                    // A sentence with empty content is drawn as a row of dots at the intro level.
                    drawProgressDots(canvas, mTop, height, DotLevel);
                } else {
                    // 显示歌词
                    // 当前唱过的歌词显示高亮歌词
                    if (leftTopIndex == index && lyricsStarted) {
                        paint.setTextSize(txtSize);
                        // 当句完成度
                        float progress = paint.measureText(yyMusicSentence.getContent());
                        if (progress > getWidth()) {
                            shrinkTextToFit(txtSize, yyMusicSentence.getContent(), paint);
                        }
                        float drawnWidth = paint.measureText(yyMusicSentence.getContent());
                        float highLightTextWidth = 0;
                        // The highlighted width follows the share of the sentence's time already
                        // played, e.g. a sentence from 1000 to 3000 ms, play time 2000 and a 400
                        // px line give 200 px.
                        highLightTextWidth = (playTime - yyMusicSentence.getFromTime()) * drawnWidth
                                / (yyMusicSentence.getToTime() - yyMusicSentence.getFromTime());
                        // 已唱部分

                        canvas.save();
                        // The text is centre-aligned at centerX, so the sung part runs from the
                        // line's left edge, centerX - width/2, to that edge plus the highlighted
                        // width.
                        canvas.clipRect(centerX - (drawnWidth / 2), mTop, centerX - (drawnWidth / 2) + highLightTextWidth,
                                mTop + height);
                        paint.setColor(highlightColor);
                        paint.setAlpha(0xFF);
                        paint.setTextSize(txtSize);
                        // The line is shrunk only when it is wider than the view. The clip above
                        // uses the width as drawn.
                        if (progress > getWidth()) {

                            shrinkTextToFit(txtSize, yyMusicSentence.getContent(), paint);
                        }
                        // Subtracting the ascent, which is negative, puts the top of the text at
                        // the top of the row.
                        canvas.drawText(yyMusicSentence.getContent(), centerX, mTop - paint.ascent(), paint);
                        canvas.restore();
                        // 未唱部分
                        canvas.save();
                        // The second pass clips to the remaining width and draws the same text in
                        // the unsung colour.
                        canvas.clipRect(centerX - (drawnWidth / 2) + highLightTextWidth, mTop, centerX + (drawnWidth / 2),
                                mTop + height);
                        if (KMusicLineHot) {
                            paint.setColor(highlightColor);
                        } else {
                            paint.setColor(normalColor);
                        }
                        paint.setAlpha(0xFF);
                        paint.setTextSize(txtSize);
                        if (progress > getWidth()) {

                            shrinkTextToFit(txtSize, yyMusicSentence.getContent(), paint);

                        }
                        canvas.drawText(yyMusicSentence.getContent(), centerX, mTop - paint.ascent(), paint);
                        canvas.restore();
                    } else {
                        paint.setColor(normalColor);
                        // Fades rows by loop position: for 3 rows, slot 1 is fully opaque, slots 0
                        // and 2 get 203 and slot 3 gets 151. Gap dot rows do not advance i.
                        paint.setAlpha(255 - Math.abs((LINE_COUNT + 1) / 2 - 1 - i) * 52);
                        paint.setTextSize(txtSize);
                        if (paint.measureText(yyMusicSentence.getContent()) > getWidth()) {
                            shrinkTextToFit(txtSize, yyMusicSentence.getContent(), paint);

                        }
                        canvas.drawText(yyMusicSentence.getContent(), centerX, mTop - paint.ascent(), paint);
                    }
                }

                mTop += height;

                // 歌词中加入点状态
                if (leftTopIndex + 1 < lyricParser.getSentenceList().size()) {
                    long endTime = lyricParser.getSentenceList().get(leftTopIndex).getToTime();
                    long startTime = lyricParser.getSentenceList().get(leftTopIndex + 1).getFromTime();

                    // 两句间距时长超过10秒，就加一个点状态
                    if (startTime - endTime >= TimeThreshold) {
                        if (playTime >= startTime - FadeTime) {
                            // Same countdown as the intro, e.g. 2000 ms before the next sentence
                            // gives 5 - 2 = 3 lit dots.
                            DotLevel2 = DOT_COUNT - (startTime - playTime) * DOT_COUNT / FadeTime;
                        } else {
                            DotLevel2 = 0;
                        }
                        paint.setAlpha(0xFF);// 255
                        drawProgressDots(canvas, mTop, height, DotLevel2);
                        mTop += height;
                    }
                }
                leftTopIndex++;
            }// for
        }
    }

    public void setKMusicLineHot(boolean hot) {
        KMusicLineHot = hot;

    }

    private Handler handler = new Handler();

    /**
     * Posts itself again every 35 ms, so one start keeps the view redrawing until stopRefresh
     * removes it.
     */
    private Runnable task = new Runnable() {
        public void run() {
            invalidate();
            handler.postDelayed(this, UPDATE_TIME_GAP);
        }
    };

    /**
     * 启动刷新view
     */
    public void startRefresh() {
        // Does nothing while playback is stopped, so it must be called again once playback is
        // running.
        if (LyricControlView.getInstance().isPlaying()) {
            lastLineIndex = lyricParser.getSentenceList().size() - 1;
            // Removing the pending task first keeps repeated calls from stacking several redraw
            // loops.
            handler.removeCallbacks(task);
            handler.postDelayed(task, UPDATE_TIME_GAP);
        }
    }

    /**
     * 终止刷新view
     */
    public void stopRefresh() {
        handler.removeCallbacks(task);
    }

    /**
     * The player's position can repeat between updates. While it stays the same, the wall-clock
     * time since it last changed is added, but only if under one second and the clock has not gone
     * backwards; e.g. 5000 ms unchanged for 300 ms reads as 5300.
     */
    protected void getPlayTime() {
        // 获取到歌曲当前播放时间
        playTime = LyricControlView.getInstance().getPosition();
        // 获取手机系统当前时间
        long now = System.currentTimeMillis();
        // 如果是已经过期的时间，使用修正的时间
        if (lastPlayTime == playTime) {
            if (now >= lastClock && now - lastClock < 1000)
                playTime += now - lastClock;

        } else {
            lastClock = now;
            lastPlayTime = playTime;
        }
    }

    public int getLINE_COUNT() {
        return LINE_COUNT;
    }

    /**
     * Takes effect on the next frame, changing both the row height and the size of the window.
     */
    public void setLINE_COUNT(int lineCount) {
        LINE_COUNT = lineCount;
    }

    /**
     * Recomputes the index from the last play time without reading a new position.
     */
    public int getIndex() {
        index = lyricParser.indexAt(playTime);
        return index;
    }


    /**
     * @param maxWidth 初始字体大小
     * @param text     文本
     * @param paint    字体Paint
     */
    private void shrinkTextToFit(float maxWidth, String text, Paint paint) {
        paint.setTextSize(maxWidth);
        float textWidth = paint.measureText(text);
        // 若依旧大于最大长度 那么一直缩减
        while (textWidth > (getWidth() - getPaddingLeft() - getPaddingRight())) {
            maxWidth--;

            paint.setTextSize(maxWidth);
            textWidth = paint.measureText(text);
        }
        paint.setTextSize(maxWidth);
    }

}
