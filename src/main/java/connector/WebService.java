/*
 * Declares an HTTP client contract in which callers add parameters and headers, may turn
 * authentication on, and then call one of three execute methods with a URL to get a string back.
 * All three execute methods declare the same six checked exceptions, so callers must catch or
 * rethrow each one.
 */
package connector;

import exception.AlreadyRegisteredException;
import exception.InternalServerErrorException;
import exception.LoginUserException;
import exception.RecoveryUserException;
import exception.TimeoutException;
import exception.UserAuthenticationException;

import java.util.Date;

public interface WebService {
	public String executeGet(String url) throws UserAuthenticationException, AlreadyRegisteredException, InternalServerErrorException, TimeoutException, RecoveryUserException, LoginUserException;

	public String executePost(String url) throws UserAuthenticationException, AlreadyRegisteredException, InternalServerErrorException, TimeoutException, RecoveryUserException, LoginUserException;

	public String executeSecPost(String url) throws UserAuthenticationException, AlreadyRegisteredException, InternalServerErrorException, TimeoutException, RecoveryUserException, LoginUserException;

	public void useAuthentication(boolean b);

	public String getLastModified();

	public void setLastModified(String lastModified);

	/**
	 * WebServiceImpl builds this string in GMT with US-English day and month names, for use with
	 * the IF_MODIFIED_SINCE header name.
	 */
	public String getModifiedSinceFromDate(Date date);

	public void addParameter(Object parameter);

	public void addParameter(String key, Object value);
	
	public void addHeader(String key, String value);
}
