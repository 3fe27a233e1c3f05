/*
 * An empty interface with no members, so it serves only as a type tag.
 */
package com.meltavex.filter;

public interface FilterMarker
{

}
