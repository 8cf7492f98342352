/*
 * Contract for receiving BikePath objects, one per addPath call.
 */
package registry;

import model.BikePath;

public interface BikePathRegistry {
	
	public void addPath(BikePath path);
}
