/*
 * Spring calls setApplicationContext when it creates this bean, and the context is kept in a
 * static field; code that reads ctx before that sees null.
 */
package com.altaza.framework.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 持有Spring上下文，供端点按BeanName查找资源管理器
 */
public class GlobleStaticHandler implements ApplicationContextAware {

	public static ApplicationContext ctx;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		ctx = applicationContext;
	}
}
