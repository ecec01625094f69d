/*
 * For every request, whatever its method, prints the request's path info to standard output. A
 * static map, shared by all instances, holds an EntityHandler for each entity collection name,
 * filled through registerHandler.
 */
package net.zenbebex.servlet;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.zenbebex.entity.Entity;
import net.zenbebex.rest.EntityHandler;

public final class EntityDispatcherServlet extends HttpServlet {
	/**
	 * Registering the same collection name twice keeps only the later handler.
	 */
	private final static Map<String, EntityHandler<? extends Entity>> HANDLERS = new HashMap<>();
	
  @Override
  protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
	  // Prints "path=null;" when the request carries no extra path info.
	  System.out.println("path=" + req.getPathInfo() + ";");
  }
  
  /**
   * Регистрирует обработчик для коллекции сущностей.
   * 
   * @param entitiesCollectionName имя коллекции сущностей.
   * @param handler обработчик.
   */
  public final static void registerHandler(String entitiesCollectionName, EntityHandler<? extends Entity> handler) { HANDLERS.put(entitiesCollectionName, handler); }
  
}
