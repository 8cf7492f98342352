/*
 * Extracts the numeric id field from a report response and returns it boxed as a Long, or null
 * when parsing fails.
 */
package parser.modelParser;

import parser.ExitJSONException;
import parser.ExitJSONObject;
import parser.JsonParser;

public class UserReportIdParser extends JsonParser {

	public Object parse(String result) {
		Long id=null;
		ExitJSONObject jsonObject;
		try {
			jsonObject = (ExitJSONObject)makeJsonElement(result);
			id=new Long(jsonObject.getLong("id"));
		} catch (ExitJSONException e) {}
		
		return id;
	}

}
