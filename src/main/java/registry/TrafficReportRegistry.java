/*
 * Contract for receiving TrafficReport objects, one per addTrafficReport call.
 */
package registry;

import model.TrafficReport;

public interface TrafficReportRegistry {

	public void addTrafficReport(TrafficReport trafficReport);
}
