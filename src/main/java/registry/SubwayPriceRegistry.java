/*
 * Contract for receiving SubwayPrice objects, one per addPrice call.
 */
package registry;

import model.SubwayPrice;

public interface SubwayPriceRegistry {

	public void addPrice(SubwayPrice subwayPrice);
}
