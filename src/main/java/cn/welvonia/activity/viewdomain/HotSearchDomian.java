/*
 * Plain holder for a keyword string and a type string, with getters, setters and a toString that
 * prints both values in quotes.
 */
package cn.welvonia.activity.viewdomain;

public class HotSearchDomian {
	
	private String  keywords;
	private String  type;
	public String getKeywords() {
		return keywords;
	}
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	@Override
	public String toString() {
		return "HotSearchDomian{" +
				"keywords='" + keywords + '\'' +
				", type='" + type + '\'' +
				'}';
	}
}
