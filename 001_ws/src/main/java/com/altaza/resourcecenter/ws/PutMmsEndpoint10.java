/*
 * Serves the namespaced put-MMS request by building the resource entity field by field from the
 * request XML. getMmsResource reads the client id, the client's own resource id, an optional
 * keepDay that becomes an absolute expiry stamp, and every fileMsg child as a named,
 * Base64-decoded file, then checks the total size; invokeInternal stores the entity and returns
 * its new id in statusText. A size failure travels from getMmsResource to invokeInternal through
 * two per-thread fields, while a parse error in a numeric field is not caught and leaves
 * invokeInternal as an exception. The main method only prints sample timestamps.
 */
package com.altaza.resourcecenter.ws;

import com.altaza.base.util.Timestamp;
import com.altaza.framework.util.GlobleStaticHandler;
import com.altaza.rescenter.Entity.FileRes;
import com.altaza.rescenter.Entity.ResEntity;
import com.altaza.rescenter.ICommonResourceCenter;
import com.altaza.rescenter.base.IResEntity;
import com.altaza.rescenter.util.ResEntityUtil;
import com.altaza.rescenter.util.ResourceRuntimeException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ws.server.endpoint.AbstractDom4jPayloadEndpoint;

/**
 * 彩信放入端点
 */
public class PutMmsEndpoint10 extends AbstractDom4jPayloadEndpoint  {
	private static final Logger logger = LoggerFactory.getLogger(PutMmsEndpoint10.class);
	
	/**
	 * 彩信接口http名字空间
	 */
	private static final String NAMESPACE_URI = "http://www.example.org/resource-center";

	private ICommonResourceCenter resourceCenter;
	/**
	 * 彩信最大尺寸，默认100k
	 */
	private int resourceSize = 102400;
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
		IResEntity resEntity = this.getMmsResource(requestElement);
		// 获取资源失败，已构造转化过的错误码
		if (resEntity == null) {
			// Reached only when size validation failed, which set both thread-locals during this
			// same call.
			return this.createResponseElement(responseDocument, statusCode.get(), statusCodeString.get());
		}
		try {
			String resourceId = resourceCenter.putMms(resEntity, null, true);
			return this.createResponseElement(responseDocument, 1000, resourceId);
		} catch (ResourceRuntimeException re) {
			return this.createResponseElement(responseDocument, re.getErrorCode(), re.getErrorText());
		}
	}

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
		ResEntity resEntity = new ResEntity();
		// srcId and clientId both set the client id; clientId is applied second, so when both
		// appear it wins.
		if (null != requestElement.elementText("srcId")) {
			// Short.parseShort throws NumberFormatException for non-numeric text or values outside
			// -32768..32767; nothing here catches it.
			resEntity.getCore().setClientID(Short.parseShort(requestElement.elementText("srcId")));
		}
		if (null != requestElement.elementText("clientId")) {
			resEntity.getCore().setClientID(Short.parseShort(requestElement.elementText("clientId")));
		}
		if (null != requestElement.elementText("clientResourceId")) {
			resEntity.getCore().setClientResourceID(requestElement.elementText("clientResourceId"));
		}
		if (null != requestElement.elementText("keepDay")) {
			int keepDay = Integer.parseInt(requestElement.elementText("keepDay"));
			// Expiry is now plus keepDay days in milliseconds, converted with Timestamp.toLxtTime;
			// keepDay 7 adds 7 × 86,400,000 = 604,800,000 ms. Without a keepDay element the
			// timestamp stays as the new ResEntity holds it.
			resEntity.getCore().setTimestamp( Timestamp.toLxtTime(System.currentTimeMillis()+(keepDay*24*60*60*1000L)) );
		}
		
		int fileCount = 0;
		List<FileRes> resList = new ArrayList<FileRes>();
		// No fileMsg children gives an empty list and a file count of zero; the size check below
		// still runs.
		List<Element> fileElements = requestElement.elements("fileMsg");
		for (Element element : fileElements) {
		    FileRes fileRes = new FileRes();
		    fileRes.setName(element.elementText("fileName"));
		    // Decoding uses the shared commons-codec Base64 instance declared at the bottom of the
		    // class.
		    fileRes.setContent(base64.decode(element.elementText("fileContent")));
		    resList.add(fileRes);
		    fileCount++;
		}
		
		try {
            // A failure here is only logged; validation and storage still go ahead.
            resEntity.getData().setResourceList(resList);
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("设置资源对象到ResCore异常，{}", e);
            }
        }
		// Records the number of fileMsg elements read, narrowed to short.
		resEntity.getCore().setMessageFileSize((short)fileCount);
		try {
			ResEntityUtil.validateMmsResourceSize(resEntity, resourceSize);
		} catch (ResourceRuntimeException re) {
			this.statusCode.set(re.getErrorCode());
			this.statusCodeString.set(re.getErrorText());
			if (logger.isErrorEnabled()) {
				logger.error(re.getMessage(), re);
			}
			// Null tells invokeInternal to answer with the stored error code and text.
			return null;
		}
		return resEntity;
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

	public void setResourceSize(int resourceSize) {
		this.resourceSize = resourceSize;
	}
	
	private static final Base64 base64 = new Base64();
	
	
	/**
	 * Prints raw millisecond values and the stamps produced for now plus 863,913,600,000 ms (9999
	 * days) and now plus 604,800,000 ms (7 days), each read back through Timestamp.getTime.
	 */
	public static void main(String[] args) {
		ResEntity resEntity = new ResEntity();
		
		long dd = 863913600000L;
		System.out.println(dd);
		
		long time = System.currentTimeMillis() + 625173504;
		System.out.println(time);
		
		time = System.currentTimeMillis() + 604800000;
		System.out.println(time);
		
		resEntity.getCore().setTimestamp( Timestamp.toLxtTime(System.currentTimeMillis()+863913600000L) );
		System.out.println("有效期：" + resEntity.getCore().getTimestamp());
		System.out.println("有效期：" + Timestamp.getTime(resEntity.getCore().getTimestamp()));
		
		resEntity.getCore().setTimestamp( Timestamp.toLxtTime(System.currentTimeMillis()+604800000) );
		System.out.println("有效期：" + resEntity.getCore().getTimestamp());
		System.out.println("有效期：" + Timestamp.getTime(resEntity.getCore().getTimestamp()));
		
	}
}
