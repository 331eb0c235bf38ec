/*
 * Declares read access to request parameters and headers plus an enable switch;
 * RequestItemsFilterFactory builds the implementations.
 */
package com.renrevia.infra.gateway.html;

import java.util.Map;

/**
 *  Filters GET/POST parameters and request headers.
 */
public interface RequestItemsFilter {
	public String[] getParameterValues(String name);
	public String getParameter(String name) ;
	/**
	 * Raw Map, so the compiler checks neither its key nor its value types.
	 */
	public Map getParameterMap();
	public String getHeader(String name);
	public Map getHeaderMap();
	public void enable(boolean flag);
}
