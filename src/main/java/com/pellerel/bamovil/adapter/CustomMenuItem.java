package com.pellerel.bamovil.adapter;

/**
 * One entry of the popup menu (CustomMenu): a caption, the image shown normally, the image shown
 * while the entry is pressed or selected, and the id the screens use to tell the entries apart
 * (R.id.menu_*).
 */
public class CustomMenuItem {

	private String caption;
	private int imageResourceId;
	private int imageResourceIdFocus;
	private int id;

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public int getImageResourceId() {
		return imageResourceId;
	}

	public void setImageResourceId(int imageResourceId) {
		this.imageResourceId = imageResourceId;
	}

	public int getImageResourceIdFocus() {
		return imageResourceIdFocus;
	}

	public void setImageResourceIdFocus(int imageResourceIdFocus) {
		this.imageResourceIdFocus = imageResourceIdFocus;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
