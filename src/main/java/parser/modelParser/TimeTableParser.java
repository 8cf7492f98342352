/*
 * Turns a timetable JSON response into an array of TimeTable entries, one slot per day type. When
 * the object carries a route_start block, the result has eight slots. Slots 0 to 3 hold weekdays,
 * saturday, sunday and hollydays for route_start, and slots 4 to 7 hold the same four for
 * route_end. Otherwise it has four slots read straight from the top-level object. A day key that
 * is null leaves its slot null, and any ExitJSONException drops the whole array and returns null.
 */
package parser.modelParser;

import java.util.Date;

import model.TimeTable;

import parser.ExitJSONException;
import parser.ExitJSONObject;
import parser.JsonParser;

import util.ExitDateFormat;

public class TimeTableParser extends JsonParser {

	public Object parse(String result) {
		ExitJSONObject jsonObject = null;
		TimeTable[] timeSheet;
		try {
			jsonObject = (ExitJSONObject)makeJsonElement(result);
			// Eight slots are allocated up front for the two-route layout; the flat branch
			// replaces this with a four-slot array.
			timeSheet=new TimeTable[8];
			if(!jsonObject.isNull("route_start"))
			{
				//SI EXISTE route_start ENTONCES VOY A BUSCAR LOS DIAS, SINO DIRECTAMENTE LA LISTA DE DIAS
				ExitJSONObject routeStart=jsonObject.getJSONObject("route_start");
				// The boolean argument is true for every route_start entry and false for every
				// route_end entry, so the two halves can be told apart by more than their index.
				timeSheet[0]=getDayTimeSheetWithName(routeStart, "weekdays",true);
				timeSheet[1]=getDayTimeSheetWithName(routeStart, "saturday",true);
				timeSheet[2]=getDayTimeSheetWithName(routeStart, "sunday",true);
				timeSheet[3]=getDayTimeSheetWithName(routeStart, "hollydays",true);
				// route_end is read without an isNull check, so if that read raises an
				// ExitJSONException the whole result becomes null, not only slots 4 to 7.
				ExitJSONObject routeEnd=jsonObject.getJSONObject("route_end");
				timeSheet[4]=getDayTimeSheetWithName(routeEnd, "weekdays",false);
				timeSheet[5]=getDayTimeSheetWithName(routeEnd, "saturday",false);
				timeSheet[6]=getDayTimeSheetWithName(routeEnd, "sunday",false);
				timeSheet[7]=getDayTimeSheetWithName(routeEnd, "hollydays",false);
			}else{
				TimeTable timeSheetWeekday=getDayTimeSheet(jsonObject, "weekdays");
				TimeTable timeSheetSaturday=getDayTimeSheet(jsonObject, "saturday");
				TimeTable timeSheetSunday=getDayTimeSheet(jsonObject, "sunday");
				TimeTable timeSheetHollydays=getDayTimeSheet(jsonObject, "hollydays");
				timeSheet=new TimeTable[] {timeSheetWeekday,timeSheetSaturday,timeSheetSunday,timeSheetHollydays};
			}
			return timeSheet;

		} catch (ExitJSONException e) {
			return null;
		}
	}

	private TimeTable getDayTimeSheetWithName(ExitJSONObject route,
			String day,boolean first) throws ExitJSONException {
		
		if(route.isNull(day))
			return null;
		else
		{
			String stationName=route.getString("name");
			ExitJSONObject dayJSON = route.getJSONObject(day);
			String start=dayJSON.getString("from");
			String end=dayJSON.getString("to");
			// Both times are parsed with the HHmm pattern, four digits of hour then minute, so
			// "0530" stands for 05:30; the day key itself is passed as the first constructor
			// argument.
			Date startDate = ExitDateFormat.parse(start, "HHmm");
			Date endDate = ExitDateFormat.parse(end, "HHmm");
			return new TimeTable(day, stationName, first, false, startDate, endDate);
		}
	}
	
	private TimeTable getDayTimeSheet(ExitJSONObject jsonObject,String day) throws ExitJSONException {
		
		if(jsonObject.isNull(day))
			return null;
		else
		{
			ExitJSONObject dayJSON = jsonObject.getJSONObject(day);
			String start=dayJSON.getString("from");
			String end=dayJSON.getString("to");
			Date startDate = ExitDateFormat.parse(start, "HHmm");
			Date endDate = ExitDateFormat.parse(end, "HHmm");
			TimeTable timeTable = new TimeTable(day, startDate, endDate);
			// Flat timetables have no route split, so every entry is flagged first, matching the
			// route_start side of the two-route layout.
			timeTable.setFirst(true);
			return timeTable;
		}
	}
	

}
