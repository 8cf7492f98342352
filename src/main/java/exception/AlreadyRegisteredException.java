/*
 * Stateless checked exception declared by all three WebService execute methods.
 */
package exception;

public class AlreadyRegisteredException extends Exception {

}
