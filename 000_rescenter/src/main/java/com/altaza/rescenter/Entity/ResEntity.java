/*
 * Default IResEntity: the core and data objects are created with the entity and never replaced, so
 * callers change them through the getters; only nid, the resource id, is settable.
 */
package com.altaza.rescenter.Entity;

import com.altaza.rescenter.base.IResEntity;

/**
 * 资源实体：核心信息、文件数据和资源id
 */
public class ResEntity implements IResEntity {

	private final ResCore core = new ResCore();
	private final ResData data = new ResData();
	private String nid;

	@Override
	public ResCore getCore() {
		return core;
	}

	@Override
	public ResData getData() {
		return data;
	}

	@Override
	public String getNid() {
		return nid;
	}

	@Override
	public void setNid(String nid) {
		this.nid = nid;
	}
}
