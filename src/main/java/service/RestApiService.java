/*
 * Client for the backend's REST endpoints, built on one WebService held for the object's lifetime.
 * Each call follows the same order on that shared instance: stage parameters and headers, choose
 * whether to authenticate, execute a GET or POST against an address from getUrl, then hand the
 * response text to a model parser. Staging and execution are separate calls on shared state, so
 * most methods that do both are synchronized to keep two threads from mixing their requests on one
 * instance. Several catalog fetches record the response's Last-Modified value in one shared field,
 * which getTrafficLastModified exposes for use as If-Modified-Since. Many methods swallow
 * transport exceptions and return null or 0 instead.
 */
package service;

import android.util.Log;

import connector.WebService;

import exception.AlreadyRegisteredException;
import exception.InternalServerErrorException;
import exception.LoginUserException;
import exception.RecoveryUserException;
import exception.TimeoutException;
import exception.UserAuthenticationException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import model.BicycleStation;
import model.BikePath;
import model.MetrobusLine;
import model.MetrobusStation;
import model.ParkingLot;
import model.Poi;
import model.SubwayLine;
import model.TimeTable;
import model.TrafficReport;
import model.User;
import model.UserReport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parser.modelParser.BicycleStationsParser;
import parser.modelParser.BikePathCodesParser;
import parser.modelParser.BikePathParser;
import parser.modelParser.MetrobusLineParser;
import parser.modelParser.ParkingLotParser;
import parser.modelParser.SubwayCodesParser;
import parser.modelParser.SubwayPathParser;
import parser.modelParser.TimeTableParser;
import parser.modelParser.TrafficStatePoiParser;
import parser.modelParser.UserProfileParser;
import parser.modelParser.UserReportIdParser;

public class RestApiService {

	private WebService webService;
	/**
	 * Read once when the class loads, from a system property with a fixed fallback, so setting the
	 * property later has no effect here.
	 */
	private static final String URL = System.getProperty("bamovil.server", "http://203.0.113.10:80");
	/**
	 * Holds the Last-Modified value from whichever fetch method stored one most recently, not only
	 * the traffic fetch. It stays null until a fetch stores one or setTrafficLastModified is
	 * called.
	 */
	private String webServiceLastModified;

	/**
	 * The RestApiService constructor
	 * @param webService used for connections to the server
	 */
	public RestApiService(WebService webService) 
	{
		// Every request goes through this instance, so its staged parameters, headers and
		// authentication flag are state shared by all methods in this class.
		this.webService = webService;
	}

	/**
	 * Register the user in the server
	 * @param mail the user's e-mail
	 * @param password the user's password
	 */
	public synchronized void register(String mail, String password) throws AlreadyRegisteredException, TimeoutException, RecoveryUserException, LoginUserException, UserAuthenticationException, InternalServerErrorException 
	{
		//doesnt use authetication in register
		webService.addParameter("email",mail);
		webService.addParameter("password",password);
		webService.useAuthentication(false);
		webService.executePost(getUrl("user/register"));
	}
	/**
	 * Sends the same three Facebook fields to the same register endpoint as facebookRegister,
	 * without authentication; only the order in which the parameters are staged differs.
	 */
	public synchronized void registerFB(String fb_id,String fb_token,String fb_expirationDate) throws AlreadyRegisteredException, TimeoutException, RecoveryUserException, LoginUserException, UserAuthenticationException, InternalServerErrorException 
	{
		//doesnt use authetication in register
		webService.addParameter("fb_id",fb_id);
		webService.addParameter("fb_token",fb_token);
		webService.addParameter("fb_expiration_date",fb_expirationDate);
		webService.useAuthentication(false);
		webService.executePost(getUrl("user/register"));
	}

	public synchronized void facebookRegister(String facebookId,String facebookToken,String facebookExpirationDate)
	throws AlreadyRegisteredException, TimeoutException,
	RecoveryUserException, LoginUserException, UserAuthenticationException, InternalServerErrorException {
		webService.addParameter("fb_expiration_date", facebookExpirationDate);
		webService.addParameter("fb_id", facebookId);
		webService.addParameter("fb_token", facebookToken);
		webService.useAuthentication(false);
		webService.executePost(getUrl("user/register"));
	}

	public synchronized String getVuelosEZE() 
	{
		// Only the airport parameter separates this call from getVuelosEAP; any exception, checked
		// or unchecked, is printed and turned into a null result.
		webService.addParameter("airportId", "EZE");
		webService.useAuthentication(false);

		try 
		{
			String response = webService.executeGet(getUrl("airlines/for_airport"));
			return response;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return null;
	}

	public synchronized String getVuelosEAP() 
	{
		webService.addParameter("airportId", "AEP");
		webService.useAuthentication(false);

		try 
		{
			String response = webService.executeGet(getUrl("airlines/for_airport"));
			// Unlike getVuelosEZE, the raw response is also saved to a file before it is returned;
			// a failed write is only logged, and the response is still returned.
			writeToFile(response);
			return response;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return null;
	}

	private void writeToFile(String data) 
	{
		try 
		{
			// Fixed absolute path; each call overwrites the file with the latest response, encoded
			// in the platform default charset.
			File sdCard =new File("/sdcard/vuelos.txt");
			FileOutputStream fOut = new FileOutputStream(sdCard);
			byte[] buffer = data.getBytes();
			fOut.write(buffer);
			fOut.close();
		}
		catch (IOException e) 
		{
			Log.e("Exception", "File write failed: " + e.toString());
		} 
	}

	public synchronized String getAerolineaDetail(String idAerolinea) 
	{
		// The airline code is sent as the iata parameter, without authentication, and failures of
		// any kind yield null.
		webService.addParameter("iata", idAerolinea);
		webService.useAuthentication(false);
		try 
		{
			String response = webService.executeGet(getUrl("airlines/airline_data"));
			return response;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Get the user profile from the server
	 * @return the user profile, or null if none was received
	 */
	public synchronized User getProfile() throws UserAuthenticationException, TimeoutException, RecoveryUserException, LoginUserException {
		// Authenticated GET. A null body returns null, and so does an unreadable body, because
		// UserProfileParser returns null on ExitJSONException. AlreadyRegistered and
		// InternalServerError are swallowed, while timeout and login-related exceptions reach the
		// caller.
		webService.useAuthentication(true);
		try 
		{
			String result = webService.executeGet(getUrl("user/data"));
			if(result != null)
			{
				User user = (User)(new UserProfileParser().parse(result));
				return user;
			}
		} 
		catch (AlreadyRegisteredException ex) { } 
		catch (InternalServerErrorException ex) { } 

		return null;
	}

	public synchronized void setProfile(model.User user) throws TimeoutException, UserAuthenticationException, RecoveryUserException, LoginUserException, InternalServerErrorException {
		try 
		{
			webService.addParameter("name",user.getName());
			webService.addParameter("lastname",user.getLastName());
			// Identity document, phone and both Facebook fields are sent as empty strings when
			// null; name, last name, birthday, gender and password are passed to addParameter as
			// they are.
			String pid = user.getIdentityDocument() == null ? "" : user.getIdentityDocument();
			String phone = user.getPhoneNumber() == null ? "" : user.getPhoneNumber();
			webService.addParameter("pid",pid);
			webService.addParameter("birthday",user.getBirthdate());
			webService.addParameter("mobile", phone);
			webService.addParameter("gender",user.getGender());
			webService.addParameter("password",user.getPassword());
			String expires = user.getFacebookExpires() == null ? "" : user.getFacebookExpires();
			String token = user.getFacebookToken() == null ? "" : user.getFacebookToken();
			webService.addParameter("fb_expiration_date",expires);
			webService.addParameter("fb_token",token);
			// Authentication is switched on after all parameters are staged and just before the
			// POST. An AlreadyRegisteredException from the POST is ignored, while the other
			// declared exceptions propagate.
			webService.useAuthentication(true);

			webService.executePost(getUrl("user/data"));
		} 
		catch (AlreadyRegisteredException ex) { } 
	}

	public synchronized Poi[] getTrafficState(int radio, double xFrom, double yFrom, 
			String modifiedSince) throws RecoveryUserException, LoginUserException {
		return null;
	}

	public synchronized Poi[] getTrafficState(int radio, String modifiedSince) throws RecoveryUserException, LoginUserException {
		webService.useAuthentication(false);
		// The server is asked for at most 20 items with an X-Version header of 3;
		// If-Modified-Since is added only when a timestamp is supplied.
		webService.addParameter("max","20");
		webService.addHeader("X-Version","3");

		if(modifiedSince!=null)
			webService.addHeader("If-Modified-Since", modifiedSince);

		try 
		{
			String result = webService.executeGet(getUrl("/traffic_state"));
			if(result != null)
			{
				// Last-Modified is captured as soon as a body comes back, before parsing, so it is
				// updated even if the JSON then fails to parse and null is returned.
				this.webServiceLastModified=webService.getLastModified();
				// The body must be a JSON array. TrafficStatePoiParser skips bad elements, so a
				// valid array always yields a Poi array, possibly of length zero.
				return new TrafficStatePoiParser().parse(new JSONArray(result)).toArray(new Poi[0]);
			}
		} 
		catch(AlreadyRegisteredException ex) {} 
		catch(InternalServerErrorException ex) {} 
		catch(TimeoutException ex) {} 
		catch (UserAuthenticationException e) {}
		catch (JSONException e) {}

		return null;
	}

	public synchronized long sendReport1(UserReport userReport) throws InternalServerErrorException, UserAuthenticationException, RecoveryUserException, LoginUserException, TimeoutException {
		long reportId = 0;
		// Coordinates are sent as their String.valueOf forms, so 0.5 becomes "0.5", together with
		// the report's block and incidence types.
		webService.addParameter("latitude",String.valueOf(userReport.getLatitude()));
		webService.addParameter("longitude",String.valueOf(userReport.getLongitude()));
		webService.addParameter("interruption_type",userReport.getBlockType());
		webService.addParameter("incidence_type",userReport.getIncidenceType());
		webService.useAuthentication(true);
		try 
		{
			// Posted through executeSecPost, whereas sendFBReport uses executePost and a path
			// without the trailing slash.
			String result = webService.executeSecPost(getUrl("/traffic_state/user_report/"));
			if(result != null)
			{
				Long id = (Long)(new UserReportIdParser().parse(result));
				
								// reportId stays 0 in three cases: the body was null, the parser
								// found no readable id, or the post raised
								// AlreadyRegisteredException.
								if(id != null) 
									reportId = id.longValue();
			}
		} 
		catch (AlreadyRegisteredException e) {
			e.printStackTrace();
		} 
		return reportId;
	}
	
	public synchronized long sendFBReport(UserReport fbReport) throws InternalServerErrorException, UserAuthenticationException, RecoveryUserException, LoginUserException, TimeoutException 
	{
		long reportId = 0;
		webService.addParameter("latitude",String.valueOf(fbReport.getLatitude()));
		webService.addParameter("longitude",String.valueOf(fbReport.getLongitude()));
		webService.addParameter("interruption_type",fbReport.getBlockType());
		webService.addParameter("incidence_type",fbReport.getIncidenceType());
		webService.useAuthentication(true);

		try
		{
			String result = webService.executePost(getUrl("/traffic_state/user_report"));
			if(result != null)
			{
				Long id = (Long)(new UserReportIdParser().parse(result));

				if(id != null) 
					reportId = id.longValue(); 
			}
		} catch (AlreadyRegisteredException e) 
		{
			e.printStackTrace();
		}
		return reportId;
	}
	
	/**
	 * Get the report detail
	 * @param reportId the report id
	 * @return the report, or null
	 * @throws UserAuthenticationException
	 * @throws RecoveryUserException
	 * @throws LoginUserException
	 */
	public synchronized UserReport getUserReportDetails(Long reportId) throws UserAuthenticationException, RecoveryUserException, LoginUserException 
	{
		return (UserReport)getReportDetails(reportId);
	}
	
	public synchronized TrafficReport getTrafficReportDetails(Long reportId) throws UserAuthenticationException, RecoveryUserException, LoginUserException {
		return (TrafficReport)getReportDetails(reportId);
	}
	
	private Object getReportDetails(Long reportId) throws UserAuthenticationException, RecoveryUserException, LoginUserException {
			return null;
	}

	public synchronized BicycleStation[] getBikeStations(String modifiedSince) throws RecoveryUserException, LoginUserException {
		webService.useAuthentication(false);

		if(modifiedSince!=null)
			webService.addHeader("If-Modified-Since", modifiedSince);

		try 
		{
			// All four transport exceptions are caught here, including
			// UserAuthenticationException, so any failure other than a recovery or login problem
			// gives null.
			String result = webService.executeGet(getUrl("/bikepath/stations"));
			if(result != null)
			{
				this.webServiceLastModified=webService.getLastModified();
				return (BicycleStation[])(new BicycleStationsParser()).parse(result);
			}
		} 
		catch(AlreadyRegisteredException ex) {} 
		catch(InternalServerErrorException ex) {} 
		catch(TimeoutException ex) {} 
		catch (UserAuthenticationException e) {}

		return null;
	}

	public synchronized BikePath[] getBikePaths(String modifiedSince) throws UserAuthenticationException, RecoveryUserException, LoginUserException {
		webService.useAuthentication(false);

		if(modifiedSince!=null)
			webService.addHeader("If-Modified-Since", modifiedSince);

		try 
		{
			String result = webService.executeGet(getUrl("/bikepath"));
			if(result != null)
			{
				this.webServiceLastModified=webService.getLastModified();
				// Unlike getBikeStations, this method does not catch UserAuthenticationException,
				// so it reaches the caller; this call returns the list of paths, while
				// getBikePathRoute fetches a single route.
				return (BikePath[])(new BikePathCodesParser()).parse(result);
			}
		} 
		catch(AlreadyRegisteredException ex) {} 
		catch(InternalServerErrorException ex) {} 
		catch(TimeoutException ex) {}

		return null;
	}

	public synchronized MetrobusLine[] getMetrobusLines(String modifiedSince) throws UserAuthenticationException, RecoveryUserException, LoginUserException{
		webService.useAuthentication(false);
		// City and country parameters are fixed values, and the X-Version header is 3, as in the
		// traffic fetch.
		webService.addParameter("cityName","CABA");
		webService.addParameter("countryName","Argentina");
		webService.addHeader("X-Version","3");

		if(modifiedSince!=null)
			webService.addHeader("If-Modified-Since", modifiedSince);

		try 
		{
			String result = webService.executeGet(getUrl("/metrobus/all_routes"));
			if(result != null)
			{
				this.webServiceLastModified=webService.getLastModified();
				// MetrobusLineParser's result is returned without a cast, so its parse method
				// already returns the MetrobusLine array type.
				return (new MetrobusLineParser()).parse(result);
			}
		} 
		catch(AlreadyRegisteredException ex) {} 
		catch(InternalServerErrorException ex) {} 
		catch(TimeoutException ex) {}

		return null;
	}

	public synchronized MetrobusStation[] getMetrobusStationStatus(String modifiedSince) throws UserAuthenticationException, RecoveryUserException, LoginUserException {
		webService.useAuthentication(false);
		webService.addParameter("cityName","CABA");
		webService.addParameter("countryName","Argentina");
		webService.addHeader("X-Version","3");

		if(modifiedSince!=null)
			webService.addHeader("If-Modified-Since", modifiedSince);

		try 
		{
			String result = webService.executeGet(getUrl("/metrobus/eta"));
			if(result != null)
			{
				this.webServiceLastModified=webService.getLastModified();
			}
		} catch(AlreadyRegisteredException ex) {} catch(InternalServerErrorException ex) {} catch(TimeoutException ex) {}

		return null;
	}

	public synchronized BikePath getBikePathRoute(String bikePathCode) throws UserAuthenticationException, RecoveryUserException, LoginUserException {
		// No If-Modified-Since header is sent and no Last-Modified is captured here: each route is
		// fetched in full by its code.
		webService.addParameter("bikepath_code",bikePathCode);
		webService.useAuthentication(false);

		try 
		{
			String result = webService.executeGet(getUrl("/bikepath/route"));
			if(result != null)
				return (BikePath)(new BikePathParser()).parse(result);
		} catch(AlreadyRegisteredException ex) {} catch(InternalServerErrorException ex) {} catch(TimeoutException ex) {}
		return null;
	}

	public synchronized ParkingLot[] getParkingLots(int radio, double xFrom, double yFrom) throws RecoveryUserException, LoginUserException {
		webService.useAuthentication(false);

		try 
		{ 
			String result=webService.executeGet(getUrl("/parking_lot"));
			if(result != null)
				return (ParkingLot[])(new ParkingLotParser()).parse(result);
		} catch(AlreadyRegisteredException ex) {} catch(InternalServerErrorException ex) {} catch(TimeoutException ex) {} catch (UserAuthenticationException e) {}

		return null;	
	}

	public synchronized void recoverPassword(String email) throws RecoveryUserException, LoginUserException {
		try
		{
			webService.addParameter("email",email);
			// Only the email is sent, without authentication; recoverUser posts to the same
			// endpoint with a password and authentication on. Of the declared exceptions, only
			// RecoveryUserException and LoginUserException can reach the caller.
			webService.useAuthentication(false);

			webService.executePost(getUrl("user/recover"));
		}
		catch(AlreadyRegisteredException ex) {} catch(InternalServerErrorException ex) {} catch(TimeoutException ex) {} catch (UserAuthenticationException e) {}
	}

	public synchronized void recoverUser(String email, String password) throws RecoveryUserException, LoginUserException {
		try
		{
			webService.addParameter("email",email);
			webService.addParameter("password",password);
			webService.useAuthentication(true);

			webService.executePost(getUrl("user/recover"));
		}
		catch(AlreadyRegisteredException ex) {} catch(InternalServerErrorException ex) {} catch(TimeoutException ex) {} catch (UserAuthenticationException e) {}
	}

	public synchronized SubwayLine[] getSubwayCodes(String modifiedSince) throws UserAuthenticationException, RecoveryUserException, LoginUserException {
		webService.useAuthentication(false);
		if(modifiedSince!=null)
			webService.addHeader("If-Modified-Since", modifiedSince);

		try 
		{ 
			String result = webService.executeGet(getUrl("/subway/lines"));
			if(result != null)
			{
				this.webServiceLastModified=webService.getLastModified();
				return (SubwayLine[])(new SubwayCodesParser()).parse(result);
			}
		} 
		catch(AlreadyRegisteredException ex) {} 
		catch(InternalServerErrorException ex) {} 
		catch(TimeoutException ex) {}

		return null;
	}

	public synchronized SubwayLine getSubwayRoute(String subwayId, Date lastModified) throws UserAuthenticationException, RecoveryUserException, LoginUserException {
		webService.addParameter("line_code",subwayId);
		webService.useAuthentication(false);
		// Unlike the other fetches, this one takes a Date and has webService format it into header
		// text; it does not update the stored Last-Modified.
		if(lastModified!=null)
			webService.addHeader("If-Modified-Since", webService.getModifiedSinceFromDate(lastModified));
		try 
		{
			String result = webService.executeGet(getUrl("/subway/line_route"));
			if(result != null)
				return (SubwayLine)(new SubwayPathParser()).parse(result);
		} 
		catch(AlreadyRegisteredException ex) {} 
		catch(InternalServerErrorException ex) {} 
		catch(TimeoutException ex) {}
		return null;
	}

	public synchronized SubwayLine[] getSubwayStatus() throws RecoveryUserException, LoginUserException {
		webService.useAuthentication(false);
		try{
			// Uses the same parser as getSubwayCodes but a different endpoint, with no conditional
			// header and no Last-Modified capture.
			String json=webService.executeGet(getUrl("/subway/all_lines"));
			if(json != null)
				return (SubwayLine[])(new SubwayCodesParser()).parse(json);
		} catch(AlreadyRegisteredException ex) {} catch(InternalServerErrorException ex) {} catch(TimeoutException ex) {} catch (UserAuthenticationException e) {}
		return null;
	}

	public synchronized TimeTable[] getSubwayTimeTable(String subwayId, String modifiedSince) throws UserAuthenticationException, RecoveryUserException, LoginUserException {
		webService.addParameter("line_code",subwayId);
		webService.useAuthentication(false);
		if(modifiedSince!=null)
			webService.addHeader("If-Modified-Since", modifiedSince);

		try 
		{
			String result = webService.executeGet(getUrl("/subway/timetable"));
			if(result != null)
			{
				this.webServiceLastModified = webService.getLastModified();
				// The array has eight entries when the response splits into route_start and
				// route_end, and four otherwise; it is null if TimeTableParser hits an
				// ExitJSONException.
				return (TimeTable[])(new TimeTableParser()).parse(result);
			}
		} 
		catch(AlreadyRegisteredException ex) {} 
		catch(InternalServerErrorException ex) {} 
		catch(TimeoutException ex) {}
		return null;
	}

	public String getTrafficLastModified() {
		return this.webServiceLastModified;
	}

	/**
	 * Overwrites the value that several fetch methods also write, so the next successful fetch of
	 * any of them replaces it.
	 */
	public void setTrafficLastModified(String lastModified) {
		this.webServiceLastModified = lastModified;
	}

	public synchronized  String getUrl(String action) {
		StringBuffer urlAndMethod = new StringBuffer(URL);
		if(!URL.endsWith("/"))
			urlAndMethod.append("/");
		urlAndMethod.append(action);
		return urlAndMethod.toString();
	}

	public String idRegisterGcm(String apikey) throws JSONException {
		String result="";
		webService.useAuthentication(false);
		webService.addParameter("key",apikey);
		webService.addParameter("so","ANDROID");
		// Registers the device key with so set to ANDROID and empty oldKey and id values; unlike
		// most request methods here, this one is not synchronized.
		webService.addParameter("oldKey","");
		webService.addParameter("id", "");
		
		
		try {
			result=webService.executeGet(getUrl("/devices/newOrUpdateDevice"));
			// The body is parsed as a JSON object and its id value is returned through
			// String.valueOf, so a numeric id 42 comes back as "42". A JSONException from parsing
			// is thrown to the caller, while the web exceptions below are printed and give an
			// empty string.
			JSONObject json = new JSONObject(result);
			return String.valueOf(json.get("id"));
		} catch (UserAuthenticationException e) {
			e.printStackTrace();
		} catch (RecoveryUserException e) {
			e.printStackTrace();
		} catch (LoginUserException e) {
			e.printStackTrace();
		} catch (AlreadyRegisteredException e) {
			e.printStackTrace();
		} catch (InternalServerErrorException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		
		return "";
	}

}
