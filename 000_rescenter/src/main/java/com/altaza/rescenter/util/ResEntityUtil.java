/*
 * Turns resources into XML child elements and back, with file contents as Base64 text, and checks
 * file sizes. entity2Element and element2Entity are used as a pair, for example to copy a resource
 * in the in-memory center, so each field written by one must be read by the other.
 */
package com.altaza.rescenter.util;

import com.altaza.rescenter.Entity.FileRes;
import com.altaza.rescenter.Entity.ResEntity;
import com.altaza.rescenter.base.IResEntity;

import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.Element;

/**
 * 资源实体与xml元素的转换，及资源大小校验
 */
public class ResEntityUtil {

	/**
	 * 把资源实体写到父元素下，实体为null时不写
	 */
	public static void entity2Element(IResEntity resource, Element parent) {
		if (resource == null) {
			return;
		}
		if (resource.getNid() != null) {
			// resourceId and clientResourceId are written only when set, so reading them back
			// gives null again.
			parent.addElement("resourceId").addText(resource.getNid());
		}
		// clientId and timestamp are always written, as decimal text of the short and the int.
		parent.addElement("clientId").addText(resource.getCore().getClientID() + "");
		if (resource.getCore().getClientResourceID() != null) {
			parent.addElement("clientResourceId").addText(resource.getCore().getClientResourceID());
		}
		parent.addElement("timestamp").addText(resource.getCore().getTimestamp() + "");
		for (FileRes fileRes : resource.getData().getResourceList()) {
			Element fileMsgElement = parent.addElement("fileMsg");
			fileMsgElement.addElement("fileName").addText(fileRes.getName());
			// Base64 lets arbitrary bytes, including 0 and negative values, travel as XML text and
			// come back unchanged.
			fileMsgElement.addElement("fileContent").addText(Base64.encodeBase64String(fileRes.getContent()));
		}
	}

	/**
	 * 从元素读取资源实体，其他子元素（如statusCode）忽略
	 */
	public static IResEntity element2Entity(Element element) {
		ResEntity resEntity = new ResEntity();
		// elementText gives null for a missing child, so an absent resourceId leaves nid null.
		resEntity.setNid(element.elementText("resourceId"));
		// clientId and timestamp are parsed only when present; otherwise they stay 0, which the
		// center reads as no expiry given. Text that is not a number makes the parse throw
		// NumberFormatException.
		if (element.elementText("clientId") != null) {
			resEntity.getCore().setClientID(Short.parseShort(element.elementText("clientId")));
		}
		resEntity.getCore().setClientResourceID(element.elementText("clientResourceId"));
		if (element.elementText("timestamp") != null) {
			resEntity.getCore().setTimestamp(Integer.parseInt(element.elementText("timestamp")));
		}
		List<FileRes> resList = resEntity.getData().getResourceList();
		// fileMsg children are read in document order, so the file order written by entity2Element
		// is kept.
		for (Element fileMsgElement : element.elements("fileMsg")) {
			FileRes fileRes = new FileRes();
			fileRes.setName(fileMsgElement.elementText("fileName"));
			fileRes.setContent(Base64.decodeBase64(fileMsgElement.elementText("fileContent")));
			resList.add(fileRes);
		}
		// The file count is cast to short.
		resEntity.getCore().setMessageFileSize((short) resList.size());
		return resEntity;
	}

	/**
	 * 文件内容为空报1105，内容总长度超过max报1106
	 */
	public static void validateMmsResourceSize(IResEntity resource, long max) throws ResourceRuntimeException {
		// The total is a long so many large files can be summed. A null content fails with 1105
		// before the limit is checked; an empty list totals 0. Example: 60 and 41 bytes against
		// max 100 total 101, which gives 1106, while 60 and 40 total exactly 100 and pass, since
		// only a total strictly greater than max fails.
		long totalSize = 0;
		for (FileRes fileRes : resource.getData().getResourceList()) {
			if (fileRes.getContent() == null) {
				throw new ResourceRuntimeException(1105, StatusCode.getErrorText(1105));
			}
			totalSize += fileRes.getContent().length;
		}
		if (totalSize > max) {
			throw new ResourceRuntimeException(1106, StatusCode.getErrorText(1106));
		}
	}
}
