/*
 * Holds the resource's ordered file list; it starts as an empty list so callers can add to
 * getResourceList() directly, and setResourceList replaces it.
 */
package com.altaza.rescenter.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源数据：文件列表
 */
public class ResData {

	private List<FileRes> resourceList = new ArrayList<FileRes>();

	public List<FileRes> getResourceList() {
		return resourceList;
	}

	public void setResourceList(List<FileRes> resourceList) {
		this.resourceList = resourceList;
	}
}
