/*
 * Plain holder for one file's name and raw bytes; the content array is stored and returned as is,
 * without copying.
 */
package com.altaza.rescenter.Entity;

/**
 * 资源文件：文件名和内容
 */
public class FileRes {

	private String name;
	private byte[] content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}
}
