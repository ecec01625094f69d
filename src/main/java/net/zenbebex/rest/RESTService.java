/*
 * Marker type that classes a WebService as a REST service without adding members.
 */
package net.zenbebex.rest;

import net.zenbebex.web.WebService;

public interface RESTService extends WebService {
}
