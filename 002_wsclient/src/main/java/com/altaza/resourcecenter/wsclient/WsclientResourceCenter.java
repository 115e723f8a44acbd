/*
 * Sends resource-center SOAP requests through a Spring WebServiceTemplate. putMMs checks the
 * entity's size, builds a putMMSRequest document and returns the reply's statusText. getMMs builds
 * a getMMSRequest carrying only the id and turns the reply root into an entity. Both calls use the
 * same send-with-retry loop and the same reply check: status code 1000 returns, and any other code
 * becomes a ResourceRuntimeException carrying the code and text. The template, URL, size limit and
 * retry count are shared mutable fields set through the setters, and the URL is pushed into the
 * template on every call.
 */
package com.altaza.resourcecenter.wsclient;

import com.altaza.rescenter.Entity.FileRes;
import com.altaza.rescenter.Entity.ResEntity;
import com.altaza.rescenter.IWsResCenter;
import com.altaza.rescenter.base.IResEntity;
import com.altaza.rescenter.util.ResEntityUtil;
import com.altaza.rescenter.util.ResourceRuntimeException;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.transform.Source;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ws.client.core.WebServiceTemplate;

public class WsclientResourceCenter implements IWsResCenter {

	private static final Logger logger = LoggerFactory.getLogger(WsclientResourceCenter.class);

	/**
	 * Created here so the client works without injection; setWebServiceTemplate replaces it, and
	 * each call then overwrites that template's default URI with serverUrl.
	 */
	private WebServiceTemplate webServiceTemplate = new WebServiceTemplate();
	private String serverUrl = "http://203.0.113.10:7021/communication/resourcecenter-new/resourceCenter.wsdl";
	//默认100k大小
	private long resourceSize = 100*1024;
	//资源获取重试次数 默认一次
	private int reGetCount = 1;

	@Override
	public IResEntity getMMs(String resourceId) throws ResourceRuntimeException {
		//创建 获取资源请求
		Source getMmsSource = createGetMmsSource(resourceId);

		DocumentResult result = new DocumentResult();
		webServiceTemplate.setDefaultUri(this.serverUrl);

		// A count of zero or below is raised to 1 and written back to the field, so after
		// setReGetCount(0) the next call sends once and the field stays 1.
		if(reGetCount<1) {reGetCount=1;}
		// Each exception is logged with its attempt number and the next attempt starts; the last
		// attempt's exception is thrown. The first send that returns breaks out.
		for (int i = 1; i <=reGetCount; i++) {
			try{
				webServiceTemplate.sendSourceAndReceiveToResult(getMmsSource, result);
			}catch (Exception e) {
				if(logger.isErrorEnabled()){
					logger.error("获取资源失败重试 资源ID："+resourceId+";重试次数："+i);
						}
				if(i==reGetCount) {throw e;}
				continue;
			}
			break;
		}

		// Reached only after a send has returned, because a failing last attempt rethrows inside
		// the loop.
		Document document = result.getDocument();
		Element eRoot = document.getRootElement();
		// Integer.parseInt throws NumberFormatException when statusCode is missing or not numeric,
		// before any status check is made.
		int statusCode = Integer.parseInt( eRoot.elementText("statusCode") );
		String statusText = eRoot.elementText("statusText");

		if( statusCode == 1000){
			//成功！！
			return ResEntityUtil.element2Entity(eRoot);
		}else{
			throw new ResourceRuntimeException(statusCode, statusText);
		}
	}
	private Source createGetMmsSource(String resourceId){
		Document document = DocumentHelper.createDocument();
		Element eRoot = document.addElement("getMMSRequest");
		Element eResourceId = eRoot.addElement("resourceId");
		eResourceId.addText(resourceId);
		
		//给时要把根节点的默认命名空间覆盖掉
		Namespace namespace = new Namespace("","http://www.example.org/resource-center");
		eRoot.add(namespace);
		
		return new DocumentSource( document );
	}

	@Override
	public String putMMs(IResEntity entity) throws ResourceRuntimeException {
		//校验大小
		ResEntityUtil.validateMmsResourceSize(entity,resourceSize);

		//创建上传资源请求
		Source putMmsSource = createPutMmsSource(entity);
		DocumentResult result = new DocumentResult();
		webServiceTemplate.setDefaultUri(this.serverUrl);
		if(reGetCount<1) {reGetCount=1;}
		for (int i = 1; i <=reGetCount; i++) {
			try{
				webServiceTemplate.sendSourceAndReceiveToResult(putMmsSource, result);
			}catch (Exception e) {
				if(logger.isErrorEnabled()){
					logger.error("上传资源失败重试;重试次数："+i);
				}
				if(i==reGetCount) {throw e;}
					continue;
			}
			break;
		}
		//解析返回结果
		return analysisePutMmsResult(result);


	}
	private Source createPutMmsSource(IResEntity resource){
		Document document = DocumentHelper.createDocument();
		Element eRoot = document.addElement("putMMSRequest");
		// The put request's children come wholly from ResEntityUtil.entity2Element; unlike the get
		// request, no namespace is added to this root here.
		ResEntityUtil.entity2Element(resource,eRoot);
		return new DocumentSource( document );
	}
	private String analysisePutMmsResult(DocumentResult result) throws ResourceRuntimeException {
		Document document = result.getDocument();

		Element eRoot = document.getRootElement();
		int statusCode = Integer.parseInt( eRoot.elementText("statusCode") );
		String statusText = eRoot.elementText("statusText");

		// On success the status text itself is the value putMMs returns; main uses it as the
		// resource id.
		if( statusCode == 1000){
			//成功！！
			return statusText;
		}else{
			throw new ResourceRuntimeException(statusCode, statusText);
		}
	}

	/**
	 * Takes an int and widens it into the long field.
	 */
	public void setResourceSize(int resourceSize) {
		this.resourceSize = resourceSize;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}
	
    public void setWebServiceTemplate(WebServiceTemplate webServiceTemplate) {
        this.webServiceTemplate = webServiceTemplate;
    }
	public void setReGetCount(int reGetCount) {
		this.reGetCount = reGetCount;
	}

	/**
	 * 示例：args[0]为服务地址，其余为文件路径。放入一个包含这些文件的资源，再取回并打印各文件
	 */
	public static void main(String[] args) throws Exception {
		WsclientResourceCenter client = new WsclientResourceCenter();
		client.setServerUrl(args[0]);
		ResEntity resource = new ResEntity();
		for (int i = 1; i < args.length; i++) {
			FileRes fileRes = new FileRes();
			fileRes.setName(Paths.get(args[i]).getFileName().toString());
			fileRes.setContent(Files.readAllBytes(Paths.get(args[i])));
			resource.getData().getResourceList().add(fileRes);
		}
		String resourceId = client.putMMs(resource);
		System.out.println("resourceId: " + resourceId);
		// getMMs receives the statusText of the successful put as its id, so the printed files
		// come from that round trip.
		for (FileRes fileRes : client.getMMs(resourceId).getData().getResourceList()) {
			System.out.println(fileRes.getName() + ": " + fileRes.getContent().length + " bytes");
		}
	}

}
