/*
 * Servlet whose only work is logging a success message at info level when the container
 * initializes it; destroy does nothing.
 */
package com.altaza.resourcecenter.ws;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemInitServlet extends HttpServlet{
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(SystemInitServlet.class);
	
	@Override
	public void init() throws ServletException {
		if (logger.isInfoEnabled()){
			logger.info("system init success");
		}
	}
	
	@Override
	public void destroy() {
	}
}
