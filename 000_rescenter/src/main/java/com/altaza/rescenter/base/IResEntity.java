/*
 * Resource shape shared by the center, the XML conversion and the clients: core fields, file data
 * and resource id.
 */
package com.altaza.rescenter.base;

import com.altaza.rescenter.Entity.ResCore;
import com.altaza.rescenter.Entity.ResData;

/**
 * 资源实体
 */
public interface IResEntity {

	ResCore getCore();

	ResData getData();

	String getNid();

	void setNid(String nid);
}
