// Stand-in for the maker's util library (not available here), written from this project's calls.
package uk.org.synotra.util.visitor;

/**
 * Marker for the visitors that nodes accept.
 */
public interface Visitor
{
}
