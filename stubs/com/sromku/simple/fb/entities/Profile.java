// Stand-in for the Simple Facebook library's user profile: the fields the app reads, set by the run or test.
package com.sromku.simple.fb.entities;

public class Profile {

	private final String id, email, firstName, lastName, gender, birthday;

	/** gender "male" or "female"; birthday as the run or test wants it stored. */
	public Profile(String id, String email, String firstName, String lastName, String gender, String birthday) {
		this.id = id;
		this.email = email;
		this.firstName = firstName;
		this.lastName = lastName;
		this.gender = gender;
		this.birthday = birthday;
	}

	public String getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getGender() {
		return gender;
	}

	public String getBirthday() {
		return birthday;
	}
}
