/*
 * Client-side contract for fetching and storing resources over a web service; the id putMMs
 * returns is the one to pass to getMMs.
 */
package com.altaza.rescenter;

import com.altaza.rescenter.base.IResEntity;
import com.altaza.rescenter.util.ResourceRuntimeException;

/**
 * 资源中心的WS客户端
 */
public interface IWsResCenter {

	IResEntity getMMs(String resourceId) throws ResourceRuntimeException;

	String putMMs(IResEntity resource) throws ResourceRuntimeException;
}
