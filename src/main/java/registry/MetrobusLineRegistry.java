/*
 * Contract for receiving MetrobusLine objects, one per addMetrobus call.
 */
package registry;

import model.MetrobusLine;

public interface MetrobusLineRegistry {
public void addMetrobus(MetrobusLine metrobusLine);
}
