/*
 * Models a report that a user files at a position, as a Poi carrying block and incidence type, the
 * reporting user's name, a certified flag and a deleted flag. One constructor takes an id and
 * leaves incidenceType null; the other omits the id and takes the incidence type. Both set date
 * and creationDate to the current time with two separate Date objects, so changing one through its
 * setter leaves the other as it was.
 */
package model;

import java.util.Date;

public class UserReport extends Poi {

	private String blockType;
	private String incidenceType;
	private Date date;
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private boolean certified;
	private String userName;
	private Date creationDate;
	private boolean deleted;
	

	public UserReport(long id, double latitude, double longitude,
			String blockType) {
		super(id, latitude, longitude);
		this.blockType = blockType;
		date = new Date();
		creationDate = new Date();
	}

	public UserReport(double latitude, double longitude, String blockType,
			String incidenceType) {
		super(latitude, longitude);
		this.blockType = blockType;
		this.incidenceType = incidenceType;
		date = new Date();
		creationDate = new Date();
	}

	public void setBlockType(String blockType) {
		this.blockType = blockType;
	}

	public String getBlockType() {
		return blockType;
	}

	public void setIncidenceType(String incidenceType) {
		this.incidenceType = incidenceType;
	}

	public String getIncidenceType() {
		return incidenceType;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getDate() {
		return date;
	}

	public void setCertified(boolean certified) {
		this.certified = certified;
	}

	public boolean getCertified() {
		return certified;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	/**
	 * Minutes by type, ignoring case: construction and demonstration get 60, and accident, other,
	 * null or unknown get 30. These are the per-type defaults of TrafficPoiExpireTime; the
	 * incidence state plays no part here.
	 */
	public int getDurationInMinutes() {
		// Falls back to OTHER, where TrafficReport falls back to ACCIDENT. Both are 30, so the two
		// classes agree for an unknown type.
		int duracion = TrafficPoiExpireTime.OTHER;
		if ("accident".equalsIgnoreCase(incidenceType)) {
			duracion = TrafficPoiExpireTime.ACCIDENT;
		} else if ("construction".equalsIgnoreCase(incidenceType)) {
			duracion = TrafficPoiExpireTime.CONSTRUCTION;
		} else if ("demonstration".equalsIgnoreCase(incidenceType)) {
			duracion = TrafficPoiExpireTime.DEMONSTRATION;
		} else if ("other".equalsIgnoreCase(incidenceType)) {
			duracion = TrafficPoiExpireTime.OTHER;
		}
		return duracion;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

}
