/*
 * Marks a JSONFactory that builds arrays, held apart in FactoryLocator.
 */
package parser;

public interface JSONArrayFactory extends JSONFactory {

}
