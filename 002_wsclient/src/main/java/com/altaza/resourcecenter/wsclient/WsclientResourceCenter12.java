/*
 * Implements the resource-center client contract over a Spring WebServiceTemplate. It writes the
 * put request by hand: a source id, a keep-days count, and one fileMsg element per file with
 * Base64 content. It also parses the get reply itself, decoding each fileMsg back into a FileRes.
 * putMMs validates the size, builds the request, sends with retry and returns the success
 * statusText; getMMs builds the request, sends with retry, parses the reply and stamps the
 * requested id on the result. Status code 1000 is the only reply that returns; any other code
 * throws ResourceRuntimeException. serverUrl starts null here, so setServerUrl is expected before
 * any call.
 */
package com.altaza.resourcecenter.wsclient;

import com.altaza.base.util.Timestamp;
import com.altaza.rescenter.Entity.FileRes;
import com.altaza.rescenter.Entity.ResEntity;
import com.altaza.rescenter.IWsResCenter;
import com.altaza.rescenter.base.IResEntity;
import com.altaza.rescenter.util.ResEntityUtil;
import com.altaza.rescenter.util.ResourceRuntimeException;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Source;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ws.client.core.WebServiceTemplate;

public class WsclientResourceCenter12 implements IWsResCenter {

    /**
     * A single static codec instance used only for decoding replies; encoding uses the static
     * Base64.encodeBase64String instead.
     */
    private static final Base64 base64 = new Base64();

    private WebServiceTemplate webServiceTemplate = new WebServiceTemplate();
    static final Logger logger= LoggerFactory.getLogger(WsclientResourceCenter12.class);
    private String serverUrl;
    //资源获取重试次数 默认一次
    private int reGetCount = 1;
    //默认100k大小
    private long resourceSize = 100*1024;


    @Override
    public String putMMs(IResEntity resource) throws ResourceRuntimeException {
        validateMmsResource(resource);
        // 创建待发送的 Source 消息
        Source putMmsSource = createPutMmsSource(resource);
        // 创建保结果
        DocumentResult result = createResult();
        // 发送并等待结果
        webServiceTemplate.setDefaultUri(this.serverUrl);

        // A count of zero or below is raised to 1 and written back to the field, so that call and
        // later ones send once.
        if(reGetCount<1) {reGetCount=1;}
        for(int i =1;i<=reGetCount;i++){
            try{
                webServiceTemplate.sendSourceAndReceiveToResult(putMmsSource, result);
            }catch (Exception e){
                if(logger.isErrorEnabled()){
                    logger.error("上传资源失败重试;重试次数："+i);
                }
                // Only the last attempt's exception escapes; earlier failures are just logged, and
                // the same Source and result objects are used again for the next send.
                if(i==reGetCount){throw e;}
                continue;
            }
            break;
        }

        // 分析返回的的消息，如果成功则包含资源的ID，失败则返回错误代码和描述
        return analysisePutMmsResult(result);
    }

    @Override
    public IResEntity getMMs(String resourceId) throws ResourceRuntimeException {
        // 创建待发送的 Source 消息
        Source getMmsSource = createGetMmsSource(resourceId);
        // 创建保结果
        DocumentResult result = createResult();
        // 发送并等待结果
        webServiceTemplate.setDefaultUri(this.serverUrl);

        if(reGetCount<1){reGetCount=1;}
        for(int i=1;i<=reGetCount;i++){
            try{
                webServiceTemplate.sendSourceAndReceiveToResult(getMmsSource, result);
            }catch (Exception e){
                if(logger.isErrorEnabled()){
                    logger.error("获取资源失败重试 资源ID："+resourceId+";重试次数："+i);
                }
                if(i==reGetCount){throw e;}
                continue;
            }
            break;
        }

        // 分析返回的的消息，如果成功则包含资源的文件内容，失败则返回错误代码和描述
        IResEntity mmsResource = analysiseGetMmsResult(result);
        // The parsed reply carries only files, so the id is copied from the request argument onto
        // the new entity.
        mmsResource.setNid(resourceId);
        return mmsResource;
    }

    private Source createPutMmsSource(IResEntity resource){
        Document document = DocumentHelper.createDocument();
        Element eRoot = document.addElement("putMMSRequest");

        Element eSrcId = eRoot.addElement("srcId");
        // Always sent as the literal 0.
        eSrcId.addText("0");

        Element eKeepDay = eRoot.addElement("keepDay");
        // Milliseconds between the entity's converted timestamp and now, cut to whole days by
        // integer division: 36 hours ahead gives 1, and 20 hours ahead gives 0.
        long keepDays = (Timestamp.toStandardTime(resource.getCore().getTimestamp())-System.currentTimeMillis())/1000/60/60/24;
        // Zero or negative, meaning less than a day ahead or already past, falls back to 7 days.
        if(keepDays<=0){keepDays=7;}
        eKeepDay.addText(keepDays+"");
        List<FileRes> fileMsgList = resource.getData().getResourceList();
        for (int i = 0; i < fileMsgList.size(); i++) {
            FileRes fileMsg = fileMsgList.get(i);
            Element eFileMsg = eRoot.addElement("fileMsg");

            Element eFileName = eFileMsg.addElement("fileName");
            eFileName.addText( fileMsg.getName() );

            Element fileContent = eFileMsg.addElement("fileContent");
            // Each file's bytes are Base64-encoded into text, and the fileMsg elements follow the
            // order of the resource list.
            fileContent.addText( Base64.encodeBase64String(fileMsg.getContent())  );
        }
        //给时要把根节点的默认命名空间覆盖掉
        Namespace namespace = new Namespace("","http://www.example.org/resource-center");
        eRoot.add(namespace);
        return new DocumentSource( document );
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

    private String analysisePutMmsResult(DocumentResult result) throws ResourceRuntimeException {
        Document document = result.getDocument();

        Element eRoot = document.getRootElement();
        int statusCode = Integer.parseInt( eRoot.elementText("statusCode") );
        String statusText = eRoot.elementText("statusText");

        if( statusCode == 1000){
            //成功！！
            return statusText;
        }else{
            throw new ResourceRuntimeException(statusCode, statusText);
        }
    }
    private IResEntity analysiseGetMmsResult(DocumentResult result) throws ResourceRuntimeException {
        ResEntity entity = new ResEntity();
        Document document = result.getDocument();

        Element eRoot = document.getRootElement();
        int statusCode = Integer.parseInt( eRoot.elementText("statusCode") );
        String statusText = eRoot.elementText("statusText");

        if( statusCode == 1000){
            // Each fileMsg child becomes one FileRes in document order; a success reply with no
            // fileMsg yields an empty list.
            List<Element> eFileMsgList = eRoot.elements("fileMsg");
            List<FileRes> fileMsgList =new ArrayList<FileRes>();
            for (int i = 0; i < eFileMsgList.size(); i++) {
                Element eFileMsg = eFileMsgList.get(i);
                String fileName = eFileMsg.elementText("fileName");
                // fileContent is decoded with the shared codec, reversing the encoding applied
                // when putting.
                byte[] content = base64.decode( eFileMsg.elementText("fileContent") );
                FileRes  fileMsg =new FileRes();
                fileMsg.setName(fileName);
                fileMsg.setContent(content);
                fileMsgList.add(fileMsg);
            }
            // A failure while setting the list is logged and swallowed, so the entity is still
            // returned, possibly without its files.
            try{
                entity.getData().setResourceList(fileMsgList);
            }catch (Exception e){
                if(logger.isErrorEnabled()){
                    logger.error("设置资源对象到ResCore异常，{}",e);
                }
            }

            return entity;
        }else{
            throw new ResourceRuntimeException(statusCode, statusText);
        }
    }
    /**
     * Each call gets a fresh result holder, so replies from separate calls never share a document.
     */
    private DocumentResult createResult() {
        return new DocumentResult();
    }
    /**
     * Delegates the check to ResEntityUtil with the configured limit, 102400 (100*1024) unless
     * setResourceSize changed it.
     */
    private void validateMmsResource(IResEntity resource) throws ResourceRuntimeException {
        ResEntityUtil.validateMmsResourceSize(resource, resourceSize);
    }
    public void setReGetCount(int reGetCount) {
        this.reGetCount = reGetCount;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
    public void setWebServiceTemplate(WebServiceTemplate webServiceTemplate) {
        this.webServiceTemplate = webServiceTemplate;
    }
    /**
     * Takes an int and widens it into the long field, so limits beyond the int range cannot be set
     * here.
     */
    public void setResourceSize(int resourceSize) {
        this.resourceSize = resourceSize;
    }
}
