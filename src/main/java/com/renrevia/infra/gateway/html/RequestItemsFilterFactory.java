/*
 * Builds a RequestItemsFilter for a given HttpServletRequest and debug flag.
 */
package com.renrevia.infra.gateway.html;

import javax.servlet.http.HttpServletRequest;

public interface RequestItemsFilterFactory {
    public RequestItemsFilter newInstance(HttpServletRequest request,boolean debug);
}
