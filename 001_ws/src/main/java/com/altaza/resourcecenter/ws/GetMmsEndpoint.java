/*
 * Serves a get-MMS web-service request: invokeInternal makes sure a resource center is available,
 * reads the resourceId child text, asks the center for the MMS and writes a getMMSResponse root
 * holding the entity followed by statusCode and statusText. The center comes either from the
 * constructor or, on the first request, from the static application context by the bean name given
 * to setResCenterName, so one of the two must be supplied before any request. Retrieval failures
 * raised as ResourceRuntimeException become error responses instead of propagating.
 */
package com.altaza.resourcecenter.ws;

import com.altaza.framework.util.GlobleStaticHandler;
import com.altaza.rescenter.ICommonResourceCenter;
import com.altaza.rescenter.base.IResEntity;
import com.altaza.rescenter.util.ResEntityUtil;
import com.altaza.rescenter.util.ResourceRuntimeException;
import com.altaza.rescenter.util.StatusCode;

import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.ws.server.endpoint.AbstractDom4jPayloadEndpoint;

/**
 * 彩信获取端点
 */
public class GetMmsEndpoint extends AbstractDom4jPayloadEndpoint {

    private ICommonResourceCenter resCenter;
    private String resCenterName;// 资源管理器BeanName
    
    public GetMmsEndpoint(ICommonResourceCenter resCenter) {
        this.resCenter = resCenter;
    }
    
    public void setResCenterName(String resCenterName) {
		this.resCenterName = resCenterName;
	}
    
    /**
     * Looks up the bean only while the field is still null, so a center passed to the constructor
     * is never replaced and, once a lookup succeeds, it is not repeated.
     */
    private void initResCenter() {
    	if (null == resCenter) {
    		resCenter = (ICommonResourceCenter) GlobleStaticHandler.ctx.getBean(resCenterName);
		}
	}
    
    public GetMmsEndpoint() {
    }

    /**
     * 从xml请求获取资源id并查询彩信资源，根据处理结果构造xml返回结果
     * 
     * @param requestElement
     * @param responseDocument
     * @return
     * @throws Exception
     * @see org.springframework.ws.server.endpoint.AbstractDom4jPayloadEndpoint#invokeInternal(org.dom4j.Element,
     *      org.dom4j.Document)
     */
    @Override
    protected Element invokeInternal(Element requestElement, Document responseDocument) throws Exception {
    	initResCenter();
        try {
            String resourceId = getResourceId(requestElement);
            IResEntity resource = resCenter.getMms(resourceId);
            // Code 1000 is the success status; its text comes from the same StatusCode table that
            // the error codes use.
            return createResponseElement(responseDocument, 1000, StatusCode.getErrorText(1000), resource);
        }
        catch (ResourceRuntimeException e) {
            // The error code and text carried by the exception are copied into the response, and a
            // null entity is passed in place of resource content.
            return createResponseElement(responseDocument, e.getErrorCode(), e.getErrorText(), null);
        }
    }

    /**
     * 获取资源id
     * 
     * @param requestElement
     *            xml请求元素
     * @return 资源id
     * @throws ResourceRuntimeException
     *             资源异常
     */
    private String getResourceId(Element requestElement) throws ResourceRuntimeException {
        String resourceId = requestElement.elementText("resourceId");
        // Only an absent resourceId element yields null here; an element with empty text passes on
        // to the center.
        if (resourceId == null) {
            throw new ResourceRuntimeException(1102, StatusCode.getErrorText(1102));
        }
        return resourceId;
    }

    /**
     * 构造响应xml元素
     * 
     * @param responseDocument
     *            响应文档
     * @param statusCode
     *            状态码
     * @param statusText
     *            状态说明
     * @param resource
     *            资源实体
     * @return xml根元素
     */
    private Element createResponseElement(Document responseDocument, int statusCode, String statusText,
            IResEntity resource) {
        Element root = responseDocument.addElement("getMMSResponse");
        // Entity content is appended before the status elements, so statusCode and statusText come
        // after it under the root.
        ResEntityUtil.entity2Element(resource, root);
        Element statusCodeElement = root.addElement("statusCode");
        statusCodeElement.addText(statusCode + "");
        Element statusTextElement = root.addElement("statusText");
        statusTextElement.addText(statusText);
        return responseDocument.getRootElement();
    }

}
