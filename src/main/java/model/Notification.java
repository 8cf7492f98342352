package model;

/**
 * A push notification as listed by the server. The date is kept as the server's "dd/MM/yyyy" text.
 */
public class Notification {

	private String title;
	private String shortdescription;
	private String longdescription;
	private String creationDate;

	public Notification(String title, String shortdescription, String longdescription, String creationDate) {
		this.title = title;
		this.shortdescription = shortdescription;
		this.longdescription = longdescription;
		this.creationDate = creationDate;
	}

	public String getTitle() {
		return title;
	}

	public String getShortdescription() {
		return shortdescription;
	}

	public String getLongdescription() {
		return longdescription;
	}

	public String getCreationDate() {
		return creationDate;
	}
}
