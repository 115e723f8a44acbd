/*
 * Contract for storing and fetching resources by id; failures surface as ResourceRuntimeException
 * carrying a status code from StatusCode.
 */
package com.altaza.rescenter;

import com.altaza.rescenter.base.IResEntity;
import com.altaza.rescenter.util.ResourceRuntimeException;

/**
 * 资源中心：按资源id存取彩信资源
 */
public interface ICommonResourceCenter {

	IResEntity getMms(String resourceId) throws ResourceRuntimeException;

	/**
	 * 存入资源，返回资源id。resourceId为空时用资源的nid，再为空时生成新id；overwrite为false时id已存在报1107
	 */
	String putMms(IResEntity resource, String resourceId, boolean overwrite) throws ResourceRuntimeException;
}
