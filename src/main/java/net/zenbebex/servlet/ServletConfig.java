package net.zenbebex.servlet;

import javax.servlet.http.HttpServlet;

/**
 * A servlet class and the path it serves.
 */
public final class ServletConfig {
    public final String path;
    public final Class<? extends HttpServlet> servletClass;

    public ServletConfig(String path, Class<? extends HttpServlet> servletClass) {
        this.path = path;
        this.servletClass = servletClass;
    }
}
