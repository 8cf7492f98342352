/*
 * Maps a user-profile JSON response onto a new User, copying each optional field only when its key
 * is present and non-null. Any ExitJSONException prints its trace and makes the method return null
 * instead of a partly filled user.
 */
package parser.modelParser;

import model.User;

import parser.ExitJSONException;
import parser.ExitJSONObject;
import parser.JsonParser;

public class UserProfileParser extends JsonParser {

	public Object parse(String result) {
		User user = null;
		ExitJSONObject jsonObject;
		try {
			jsonObject = (ExitJSONObject)makeJsonElement(result);
			user = new User();
			if(!jsonObject.isNull("name"))
				user.setName(jsonObject.getString("name"));
			if(!jsonObject.isNull("lastname"))
				user.setLastName(jsonObject.getString("lastname")); 
			if(!jsonObject.isNull("email"))
				user.setEmail(jsonObject.getString("email"));
			if(!jsonObject.isNull("birthday"))
				user.setBirthdate(jsonObject.getString("birthday"));
			if(!jsonObject.isNull("mobile"))
				user.setPhoneNumber(jsonObject.getString("mobile")); 
			if(!jsonObject.isNull("pid"))
				user.setIdentityDocument(jsonObject.getString("pid"));
			if(!jsonObject.isNull("gender"))
				user.setGender(jsonObject.getString("gender"));
			if(!jsonObject.isNull("fb_token"))
				user.setFacebookToken(jsonObject.getString("fb_token")); 
			if(!jsonObject.isNull("fb_id"))
				user.setFacebookId(jsonObject.getString("fb_id"));
			if(!jsonObject.isNull("fb_expiration_date"))
				user.setFacebookExpires(jsonObject.getString("fb_expiration_date"));
			// valid_email is read with no isNull guard, unlike every other field here, so if that
			// read raises an ExitJSONException the whole profile is discarded.
			user.setValidEmail(jsonObject.getBoolean("valid_email"));

		} catch (ExitJSONException e) {
			e.printStackTrace();
			user = null;
		}

		return user;
	}

}
