/*
 * Marker interface that narrows Service to web services without adding members.
 */
package net.zenbebex.web;

import net.zenbebex.Service;

public interface WebService extends Service {
}
