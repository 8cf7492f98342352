/*
 * Holds a Twitter account's display name, picture URL, OAuth access token and token secret, and a
 * logged-in flag. Both constructors assign through the setters. The empty one sets all four
 * strings to "" and the flag to false, so a fresh instance has no null fields until a setter
 * passes null.
 */
package model;

public class TwitterUser {

	private String user_name;
	private String user_picture_url;
	private boolean isTwitterLogedIn;
	private String oauth_acces_token;
	private String oauth_acces_token_secret;
	
	public TwitterUser(String user_name, String user_picture_url, String oauth_acces_token,
	String oauth_acces_token_secret, boolean isTwitterLogedIn) {
		super();
		this.setUser_name(user_name);
		this.setUser_picture_url(user_picture_url);
		this.setOauth_acces_token(oauth_acces_token);
		this.setOauth_acces_token_secret(oauth_acces_token_secret);
		this.setTwitterLogedIn(isTwitterLogedIn);
	}
	
	public TwitterUser() {
		this.setUser_name("");
		this.setUser_picture_url("");
		this.setOauth_acces_token("");
		this.setOauth_acces_token_secret("");
		this.setTwitterLogedIn(false);
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_picture_url() {
		return user_picture_url;
	}

	public void setUser_picture_url(String user_picture_url) {
		this.user_picture_url = user_picture_url;
	}

	public String getOauth_acces_token() {
		return oauth_acces_token;
	}

	public void setOauth_acces_token(String oauth_acces_token) {
		this.oauth_acces_token = oauth_acces_token;
	}

	public String getOauth_acces_token_secret() {
		return oauth_acces_token_secret;
	}

	public void setOauth_acces_token_secret(String oauth_acces_token_secret) {
		this.oauth_acces_token_secret = oauth_acces_token_secret;
	}

	/**
	 * The getter carries an Is prefix that its setter setTwitterLogedIn lacks, so code that pairs
	 * them by name must use these two exact names.
	 */
	public boolean getIsTwitterLogedIn() {
		return isTwitterLogedIn;
	}
	
	public void setTwitterLogedIn(boolean isTwitterLogedIn) {
		this.isTwitterLogedIn = isTwitterLogedIn;
	}
	
}
