/*
 * Serves a put-MMS request: the request element is converted to a resource entity by
 * ResEntityUtil.element2Entity, checked against a size limit, stored through the resource center,
 * and answered with a namespaced putMMSResponse. A failure while converting or validating is
 * recorded in two per-thread fields by getMmsResource, which then returns null; invokeInternal
 * reads those fields on the same thread to build the error response. On success the statusText
 * element carries the new resource id rather than a description.
 */
package com.altaza.resourcecenter.ws;

import com.altaza.framework.util.GlobleStaticHandler;
import com.altaza.rescenter.ICommonResourceCenter;
import com.altaza.rescenter.base.IResEntity;
import com.altaza.rescenter.util.ResEntityUtil;
import com.altaza.rescenter.util.ResourceRuntimeException;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ws.server.endpoint.AbstractDom4jPayloadEndpoint;

/**
 * 彩信放入端点
 */
public class PutMmsEndpoint extends AbstractDom4jPayloadEndpoint {
	private static final Logger logger = LoggerFactory.getLogger(PutMmsEndpoint.class);
	private static final String NAMESPACE_URI = "http://www.example.org/resource-center";

	private ICommonResourceCenter resCenter;
	private String resCenterName;// 资源管理器BeanName

	public void setResCenterName(String resCenterName) {
		this.resCenterName = resCenterName;
	}

	private void initResCenter() {
		if (null == resCenter) {
			resCenter = (ICommonResourceCenter) GlobleStaticHandler.ctx.getBean(resCenterName);
		}
	}

	/**
	 * 彩信最大尺寸，默认100k
	 */
	private long resourceSize = 102400;

	public PutMmsEndpoint() {
	}

	public PutMmsEndpoint(ICommonResourceCenter resCenter) {
		this.resCenter = resCenter;
	}

	/**
	 * 从xml请求获取并构造彩信资源，根据处理结果构造xml返回结果
	 * 
	 * @param requestElement
	 *            请求元素
	 * @param responseDocument
	 *            响应文档
	 * @return 响应元素
	 * @throws Exception
	 * @see org.springframework.ws.server.endpoint.AbstractDom4jPayloadEndpoint#invokeInternal(org.dom4j.Element,
	 *      org.dom4j.Document)
	 */
	@Override
	protected Element invokeInternal(Element requestElement, Document responseDocument) throws Exception {
		initResCenter();
		// Must run before the null check below, because the thread-local status values it sets are
		// what the error branch reads.
		IResEntity resEntity = this.getMmsResource(requestElement);
		// 获取资源失败，已构造转化过的错误码
		if (resEntity == null) {
			// Both thread-locals were set during this same call just before null was returned, so
			// values left from an earlier request on this thread are overwritten first.
			return this.createResponseElement(responseDocument, statusCode.get(), statusCodeString.get());
		}
		try {
			// A ResourceRuntimeException from storing is turned into a response below; any other
			// exception leaves invokeInternal.
			String resourceId = resCenter.putMms(resEntity, null, true);
			return this.createResponseElement(responseDocument, 1000, resourceId);
		}
		catch (ResourceRuntimeException re) {
			return this.createResponseElement(responseDocument, re.getErrorCode(), re.getErrorText());
		}
	}

	/**
	 * ThreadLocal keeps the error code separate per request thread, since one endpoint instance
	 * serves concurrent requests.
	 */
	private final ThreadLocal<Integer> statusCode = new ThreadLocal<Integer>();
	private final ThreadLocal<String> statusCodeString = new ThreadLocal<String>();

	/**
	 * 从请求元素生成彩信资源对象。如果过程中出现异常，则构造错误码
	 * 
	 * @param requestElement
	 *            请求元素
	 * @return 资源对象或null
	 */
	private IResEntity getMmsResource(Element requestElement) {
		IResEntity resEntity;
		try {
			resEntity = ResEntityUtil.element2Entity(requestElement);
			// Validation runs only on a converted entity; a failure in either step lands in the
			// same catch.
			ResEntityUtil.validateMmsResourceSize(resEntity, resourceSize);
			return resEntity;
		}
		catch (ResourceRuntimeException re) {
			this.statusCode.set(re.getErrorCode());
			this.statusCodeString.set(re.getErrorText());
			if (logger.isErrorEnabled()) {
				logger.error(re.getMessage(), re);
			}
			return null;
		}
	}

	/**
	 * 根据请求生成响应元素
	 * 
	 * @param responseDocument
	 *            响应文档
	 * @param statusCode
	 *            错误码
	 * @param statusText
	 *            错误码文本说明
	 * @return 响应元素
	 */
	private Element createResponseElement(Document responseDocument, int statusCode, String statusText) {
		// ResourceCenter
		Element root = responseDocument.addElement("putMMSResponse");
		Namespace namespace = new Namespace("", NAMESPACE_URI);
		root.add(namespace);
		// StatusCode
		Element statusCodeElement = root.addElement("statusCode");
		statusCodeElement.addText(statusCode + "");
		// StatusText
		Element statusTextElement = root.addElement("statusText");
		statusTextElement.addText(statusText);
		return responseDocument.getRootElement();
	}

	/**
	 * Takes an int and widens it into the long field.
	 */
	public void setResourceSize(int resourceSize) {
		this.resourceSize = resourceSize;
	}
}
