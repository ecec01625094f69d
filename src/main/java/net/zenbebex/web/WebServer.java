/*
 * Server contract for registering servlets, where addServlet wraps a path and servlet class in a
 * ServletConfig and returns whatever addServletConfig returns.
 */
package net.zenbebex.web;

import javax.servlet.http.HttpServlet;

import net.zenbebex.server.Server;
import net.zenbebex.servlet.ServletConfig;

public interface WebServer extends Server {

    WebServer addServletConfig(ServletConfig cfg);

    default WebServer addServlet(String path,
                                 Class<? extends HttpServlet> servletClass) {
        return addServletConfig(new ServletConfig(path, servletClass));
    }
}
