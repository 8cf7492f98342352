/*
 * Contract for receiving SubwayLine objects, one per addSubway call.
 */
package registry;

import model.SubwayLine;

public interface SubwayLineRegistry {
public void addSubway(SubwayLine subwayline);
}
