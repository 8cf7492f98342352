/*
 * Contract for receiving UserReport objects, one per addUserReport call.
 */
package registry;

import model.UserReport;

public interface UserReportRegistry {

	public abstract void addUserReport(UserReport userReport);
}
