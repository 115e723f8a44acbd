/*
 * Serves the namespaced get-MMS request and reports how many days the stored MMS has left instead
 * of its raw expiry stamp. invokeInternal resolves the center lazily by bean name, fetches the
 * entity by resourceId, converts its stored timestamp to milliseconds with
 * Timestamp.toStandardTime, turns the distance from now into whole days and writes that number
 * back into the entity's timestamp. createResponseElement then reads that field as keepDay and
 * lists each file with its name and Base64-encoded content, so the two steps must run in that
 * order.
 */
package com.altaza.resourcecenter.ws;

import com.altaza.base.util.Timestamp;
import com.altaza.framework.util.GlobleStaticHandler;
import com.altaza.rescenter.Entity.FileRes;
import com.altaza.rescenter.ICommonResourceCenter;
import com.altaza.rescenter.base.IResEntity;
import com.altaza.rescenter.util.ResourceRuntimeException;
import com.altaza.rescenter.util.StatusCode;

import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.springframework.ws.server.endpoint.AbstractDom4jPayloadEndpoint;

/**
 * 彩信获取端点，返回的keepday为资源剩余的有效天数
 */
public class GetMmsEndpoint10 extends AbstractDom4jPayloadEndpoint{
	
	 /**
     * 彩信接口http名字空间
     */
    private static final String NAMESPACE_URI = "http://www.example.org/resource-center";
    
    private ICommonResourceCenter resourceCenter;
    /**
     * 资源管理器BeanName
     */
    private String resCenterName;
    
    public void setResCenterName(String resCenterName) {
		this.resCenterName = resCenterName;
	}
    
    private void initResCenter() {
        if (null == resourceCenter) {
        	resourceCenter = (ICommonResourceCenter) GlobleStaticHandler.ctx.getBean(resCenterName);
        }
    }
    
	@Override
	protected Element invokeInternal(Element requestElement,
			Document responseDocument) throws Exception {
		initResCenter();
        try {
            String resourceId = getResourceId(requestElement);
            IResEntity resource = resourceCenter.getMms(resourceId);
            // The stored timestamp is in the format Timestamp converts from; it is not
            // milliseconds until toStandardTime runs.
            int lxttime = resource.getCore().getTimestamp();
            long standtime = Timestamp.toStandardTime(lxttime);
            // Integer division truncates toward zero: an expiry 3.5 days ahead, 302,400,000 ms,
            // gives 302400000 / 86400000 = 3, and an expired stamp gives zero or a negative count.
            int keepDay = (int)( ( standtime - System.currentTimeMillis() )/24/60/60/1000);
            // The day count replaces the timestamp on the fetched entity object, which is how
            // createResponseElement receives it.
            resource.getCore().setTimestamp(keepDay);
            return createResponseElement(responseDocument, 1000, StatusCode.getErrorText(1000), resource);
        }
        catch (ResourceRuntimeException e) {
            // The error branch passes no entity, so the response carries only the namespace and
            // the status elements.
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
    private Element createResponseElement(Document responseDocument, int statusCode, String statusText, IResEntity resource) {
        Element root = responseDocument.addElement("getMMSResponse");
        // An empty prefix makes the resource-center URI the default namespace declared on the
        // root.
        Namespace namespace = new Namespace("", NAMESPACE_URI);
        root.add(namespace);
        Element statusCodeElement = root.addElement("statusCode");
        statusCodeElement.addText(statusCode + "");
        Element statusTextElement = root.addElement("statusText");
        statusTextElement.addText(statusText);
        if (resource != null) {
            // invokeInternal已把剩余有效天数写入timestamp
            root.addElement("keepDay").addText(resource.getCore().getTimestamp() + "");
            // Each file becomes its own fileMsg element in list order; its bytes go out as one
            // Base64 string from commons-codec.
            List<FileRes> files = resource.getData().getResourceList();
            for(FileRes fileRes:files){
            	Element fileMsgElement = root.addElement("fileMsg");
            	Element fileNameElement = fileMsgElement.addElement("fileName");
            	fileNameElement.addText(fileRes.getName());
            	Element fileContentElement = fileMsgElement.addElement("fileContent");
            	fileContentElement.addText(Base64.encodeBase64String(fileRes.getContent()));
            }
        }
        return responseDocument.getRootElement();
    }
	
}
