package model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import util.ExitDateFormat;

/**
 * MALE and FEMALE are the offered gender values. setGender does not check against them.
 */
public class User {
	public static final String MALE = "male";
	public static final String FEMALE = "female";

	private String name;
	private String lastName;
	private String gender;
	/**
	 * Kept as a "yyyyMMdd" string. getBirthdateAsDate parses it on every call.
	 */
	private String birthdate;
	private String phoneNumber;
	private String email;
	private String password;
	private String identityDocument; 
	private boolean useLocation;
	private String facebookToken;
	private String facebookExpires;
	/**
	 * Set on its own and never derived from facebookExpires, so the two can disagree.
	 */
	private long facebookExpiresLong;
	private boolean validEmail;
	private String facebookId;

	public User() {
	}

	public User(String name, String lastName, String gender, String birthdate,
			String phoneNumber, String email, String password, String document, boolean location) {
		super();
		this.name = name;
		this.lastName = lastName;
		this.gender = gender;
		this.birthdate = birthdate;
		this.phoneNumber = phoneNumber;
		this.email = email;
		this.password = password;
		this.identityDocument = document;
		this.useLocation = location;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getGender() {
		return gender;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public void setIdentityDocument(String document) {
		this.identityDocument = document;
	}

	public String getIdentityDocument() {
		return identityDocument;
	}

	public void setUseLocation(boolean location) {
		this.useLocation = location;
	}

	public boolean getUseLocation() {
		return useLocation;
	}

	/**
	 * Returns null when birthdate is null or fails to parse. The ParseException is only printed,
	 * never rethrown.
	 */
	public Date getBirthdateAsDate() {
		String fecha = birthdate;
		Date date = null;
		if (fecha != null) {
			try {
				date = ExitDateFormat.parseDate(fecha, "yyyyMMdd");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}

	public String getFacebookToken() {
		return facebookToken;
	}

	public void setFacebookToken(String facebookToken) {
		this.facebookToken = facebookToken;
	}

	public String getFacebookExpires() {
		return facebookExpires;
	}
	
	/**
	 * Returns the Facebook expiration String.
	 * @return Facebook expiration TimeStamp in String format.
	 */
	public String getFacebookExpirationString() {
		// facebookExpires must match "yyyyMMdd HH:mm:ss" in the default time zone. The result is
		// epoch milliseconds as decimal digits. Null or unparsable input falls through to the
		// fixed date at the end, 2036-02-15 00:00:00 in the same zone.
		long fecha;
		// A new formatter on each call means no SimpleDateFormat instance is shared between
		// threads.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");

		if (facebookExpires != null) {
			Date date;

			try {
				date = formatter.parse(facebookExpires);

				fecha = date.getTime();

				return Long.toString(fecha);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Long.toString(new GregorianCalendar(2036, Calendar.FEBRUARY, 15).getTimeInMillis());
	}
	
	/**
	 * set the facebook expiration String.
	 * @param facebookExpires is String format facebooks expiration TimeStamp
	 */
	public void setFacebookExpires(String facebookExpires) {
		this.facebookExpires = facebookExpires;
	}

	public boolean isValidEmail() {
		return validEmail;
	}

	public void setValidEmail(boolean validEmail) {
		this.validEmail = validEmail;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}
	
	/**
	 * Returns true if user can report. Given the user has Facebook login data or is using email registration.
	 * @return boolean
	 */
	public boolean canReport() {
		// There are two ways to qualify: a full Facebook login (id, expiry string and token all
		// non-null) or all seven registration fields non-null. Empty strings count as present, and
		// password is not checked.
		if ((facebookId != null && facebookExpires != null && facebookToken != null)
				|| (birthdate != null && email != null
				&& identityDocument != null && lastName != null && name != null
				&& phoneNumber != null && gender != null)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the Facebook expiration TimeStamp.
	 * @return Facebook expiration TimeStamp
	 */
	public long getFacebookExpiresLong() {
		return facebookExpiresLong;
	}

	/**
	 * Set the Facebook expiration TimeStamp.
	 * @param facebookExpiresLong is the Facebook expiration TimeStamp.
	 */
	public void setFacebookExpiresLong(long facebookExpiresLong) {
		this.facebookExpiresLong = facebookExpiresLong;
	}
}
