/*
 * Describes one production entry: its id, the crId it belongs to, name, cover, content address,
 * description and the time it was added. Only the default constructor exists, so long fields start
 * at 0 and Strings at null until set.
 */
package cn.welvonia.domain;

import java.io.Serializable;

public class PosterProductionDomain implements Serializable{
	private long id;
	private long crId;
	private String productionName;
	private String productionCover;
	private String productionUrl;
	/**
	 * A plain long with no unit enforced here, so readers and writers must agree on how the time
	 * is encoded.
	 */
	private long addDate;
	private String productionDes;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCrId() {
		return crId;
	}

	public void setCrId(long crId) {
		this.crId = crId;
	}

	public String getProductionName() {
		return productionName;
	}

	public void setProductionName(String productionName) {
		this.productionName = productionName;
	}

	public String getProductionCover() {
		return productionCover;
	}

	public void setProductionCover(String productionCover) {
		this.productionCover = productionCover;
	}

	public String getProductionUrl() {
		return productionUrl;
	}

	public void setProductionUrl(String productionUrl) {
		this.productionUrl = productionUrl;
	}

	public long getAddDate() {
		return addDate;
	}

	public void setAddDate(long addDate) {
		this.addDate = addDate;
	}
	public String getProductionDes() {
		return productionDes;
	}

	public void setProductionDes(String productionDes) {
		this.productionDes = productionDes;
	}

}
