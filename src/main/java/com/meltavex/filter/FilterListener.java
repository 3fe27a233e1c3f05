/*
 * Declares no methods, so implementing it requires nothing of a class.
 */
package com.meltavex.filter;

public interface FilterListener {
}
