/*
 * Marks a JSONFactory that builds objects, held apart in FactoryLocator.
 */
package parser;

public interface JSONObjectFactory extends JSONFactory {

}
