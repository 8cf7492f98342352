/*
 * Abstract base for WebService that holds the state concrete clients share: the stored
 * Last-Modified string and the authentication flag. It also holds status-code and timeout
 * constants for subclasses to use.
 */
package connector;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class WebServiceImpl implements WebService {

	protected static final int HTTP_200 = 200;
	protected static final int HTTP_204 = 204;
	protected static final int HTTP_304 = 304;
	protected static final int HTTP_401 = 401;
	protected static final int HTTP_404 = 404;
	protected static final int HTTP_409 = 409;
	protected static final int HTTP_424 = 424;
	protected static final int TIMEOUT = 40000;

	public static final String AGENT_ANDROID = "android";

	public static final String AGENT_BLACKBERRY = "blackberry";

	public static final String IF_MODIFIED_SINCE = "If-Modified-Since";

	protected String lastModified;
	/**
	 * Starts false, so authentication is only applied after useAuthentication(true).
	 */
	protected boolean addAuthentication = false;

	protected abstract void setUserAgent(String agent, String value);

	public WebServiceImpl(String agent) {
		// This calls the abstract setUserAgent from the constructor, so the subclass override runs
		// before that subclass's own field initializers and constructor body.
		this.setUserAgent("X-User-Agent", agent);
	}

	@Override
	public void useAuthentication(boolean b) {
		this.addAuthentication = b;
	}

	public boolean needAuthentication() {
		return addAuthentication;
	}

	@Override
	public String getModifiedSinceFromDate(Date date) {
		// HTTP dates use English names and GMT time
		SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		// Without the GMT zone the literal 'GMT' suffix would label local time, shifting the
		// printed hour by the default time zone's offset.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		return formatter.format(date);
	}

	@Override
	public String getLastModified() {
		return lastModified;
	}

	@Override
	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

}
