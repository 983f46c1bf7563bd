/*
 * Models one lyric line that is active from fromTime to toTime. Display effects are computed from
 * the playback time: colour fades when the line starts and after it ends, an alpha based on the
 * line's position, and entry and exit scale factors. Every effect is measured as a fraction of
 * getDuring().
 */
package cn.welvonia.activity;

import android.graphics.Color;

import cn.welvonia.utils.StringUtils;

import java.io.Serializable;

public class YYMusicSentence implements Serializable {
	private static final long serialVersionUID = 20071125L;
	
	private long fromTime;//从什么时间开始
	
	private long toTime;//到什么时间结束
	
	private String content;//句子内容
	
	public YYMusicSentence(){
		
	}
	
	public YYMusicSentence(String content,long from,long to){
		this.content = content;
		this.fromTime = from;
		this.toTime = to;
	}
	
	public YYMusicSentence(String content,long from){
		this(content,from,0);
	}
	
	public YYMusicSentence(String content){
		this(content,0,0);
	}
	
	public long getFromTime() {
		return fromTime;
	}
	
	public void setFromTime(long fromTime) {
		this.fromTime = fromTime;
	}
	
	public long getToTime() {
		return toTime;
	}
	
	public void setToTime(long toTime) {
		this.toTime = toTime;
	}
	
	/**
	 * Both ends are inclusive.
	 */
	public boolean isInTime (long time){
		boolean returnValue = false;
		if(time >= fromTime && time <= toTime){
			returnValue = true;
		}
		return returnValue;
	}
	
	public String getContent() {
		// Returns the converted display text; toString uses the raw content.
		return StringUtils.toDisplayText(content);
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public long getDuring(){
		return toTime - fromTime;
	}
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append(fromTime);
		sb.append("(");
		sb.append(content);
		sb.append(")");
		sb.append(toTime);
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * 歌词出现时候的颜色,在前半段时,在时长的前10%内渐变
	 * @param originalColor 
	 * @param lastMusicGradientColor 
	 * @param time 播放到的时间
	 * @return
	 */
	public int getBestInColor(int originalColor,int lastMusicGradientColor,long time){
		// The outer fraction confines blending to the first half of the line; the inner one
		// divides by 10% of the duration. For a line from 1000 to 3000 at time 1100, the inner t
		// is 100/200 = 0.5, which gives a midway blend. At 1300, t is 1.5, so originalColor is
		// returned unchanged.
		float t = (time - fromTime) * 1.0f / getDuring();
		if(t >= 0 && t < 0.5){
			t = (time - fromTime) * 1.0f / (getDuring() * 0.2f / 2);
			if(!(t > 1 || t < 0)){
				originalColor = getGradientColor(lastMusicGradientColor, originalColor, t);
			}
		}
		return originalColor;
	}
	/**
	 * 歌词过去后一行的颜色,在时长的20%内从lastMusicGradientColor渐变到musicColor
	 * @param lastMusicGradientColor
	 * @param musicColor
	 * @param unHitColor
	 * @param time
	 * @return
	 */
	public int getBestOutColor(int lastMusicGradientColor,int musicColor,int unHitColor,long time){
		// Applies only after toTime, up to 40% of the duration past it; the inner t spans 20%. For
		// a line from 1000 to 3000 at time 3200, t is 200/400 = 0.5. At exactly toTime the outer t
		// is 0 and no blend happens.
		float t = (time - toTime) * 1.0f / getDuring();
		if(!(t > 0.4|| t <= 0)){
			t = (time - toTime) * 1.0f / (getDuring() * 0.2f );
			if(!(t > 1 || t < 0)){
				musicColor = getGradientColor(musicColor,lastMusicGradientColor,t);
			}
		}
		return musicColor;
	}
	/**
	 * 渐变颜色
	 * @param originalColor
	 * @param musicColor
	 * @param t
	 * @return
	 */
	public static int getGradientColor(int originalColor,int musicColor,float t){
		int r1 = Color.red(originalColor);
		int g1 = Color.green(originalColor);
		int b1 = Color.blue(originalColor);
		int r2 = Color.red(musicColor);
		int g2 = Color.green(musicColor);
		int b2 = Color.blue(musicColor);
		int r3 = (int) ((r1 - r2) * t + r2);
		int g3 = (int) ((g1 - g2) * t + g2);
		int b3 = (int) ((b1 - b2) * t + b2);
		return Color.rgb(r3, g3, b3);
	}
	
	/**
	 * Lines outside their time window, at index ≤ count - 3 and below count / 2, are dimmed in
	 * proportion. With count 10 and index 2, alpha is 150 * 8 / 10 = 120. Every other case keeps
	 * 150, and the count check prevents division by zero.
	 */
	public int getBestAplhaValue(long time,int count,int index){
		int defaultAlpha = 150;
		if(!isInTime(time)){
			if(index <= count - 3){
				if(count != 0 && index < count / 2){
					defaultAlpha = defaultAlpha * (count - index) / count; 
				}
			}
		}
		return defaultAlpha;
	}
	/**
	 * 进入歌词时的缩放
	 * @param time
	 * @return
	 */
	public float getBestInContentScale(long time){
		// Runs from 0 at fromTime to 1 at toTime.
		return ((time - fromTime) * 1.0f / getDuring() * 1.0f);
	}
	/**
	 * 离开歌词时的缩放
	 * @param time
	 * @return
	 */
	public float getBestOutContentScale(long time){
		// Starts at 0 at toTime and grows by 1.5 for each line duration that passes after it.
		return 1.5f * ((time - toTime) * 1.0f / getDuring());
	}
}
