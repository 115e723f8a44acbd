/*
 * Starts the webapp in an embedded Jetty server on a free port, then drives it with hand-written
 * SOAP payloads and through both client classes. The tests cover put, get and update replies,
 * error status codes, round trips of binary files, the client-side size check, and network
 * failure. One server is shared by all tests in the class and stopped after the last one.
 */
package com.altaza.resourcecenter.ws;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.altaza.rescenter.Entity.FileRes;
import com.altaza.rescenter.Entity.ResEntity;
import com.altaza.rescenter.IWsResCenter;
import com.altaza.rescenter.util.ResourceRuntimeException;
import com.altaza.resourcecenter.wsclient.WsclientResourceCenter;
import com.altaza.resourcecenter.wsclient.WsclientResourceCenter12;

import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.Element;
import org.dom4j.io.DocumentResult;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.ws.client.WebServiceIOException;
import org.springframework.ws.client.core.WebServiceTemplate;
import org.springframework.xml.transform.StringSource;

/**
 * Runs src/main/webapp in Jetty, as the jetty-maven-plugin does, and talks SOAP to it, by hand and
 * through both clients.
 */
public class ResourceCenterServiceTest {

	/**
	 * Default namespace placed on the root element of each hand-written request.
	 */
	private static final String NS = " xmlns=\"http://www.example.org/resource-center\"";
	private static Server server;
	static String baseUrl;

	@BeforeClass
	public static void startWebapp() throws Exception {
		// Port 0 lets the system choose a free port; the real port is read back from the connector
		// after start.
		server = new Server(0);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/communication");
		// Parent-first class loading makes the webapp use the classes already on the test
		// classpath.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		baseUrl = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/communication";
	}

	@AfterClass
	public static void stopWebapp() throws Exception {
		server.stop();
	}

	/**
	 * Posts the raw payload to the .wsdl address and returns the root element of the reply
	 * document.
	 */
	private static Element call(String request) {
		DocumentResult result = new DocumentResult();
		new WebServiceTemplate().sendSourceAndReceiveToResult(baseUrl + "/resourcecenter/resourceCenter.wsdl",
				new StringSource(request), result);
		return result.getDocument().getRootElement();
	}

	/**
	 * Builds one file element; the name and Base64 text are inserted without XML escaping.
	 */
	private static String fileMsg(String name, String base64) {
		return "<fileMsg><fileName>" + name + "</fileName><fileContent>" + base64 + "</fileContent></fileMsg>";
	}

	private static Element get(String resourceId) {
		return call("<getMMSRequest" + NS + "><resourceId>" + resourceId + "</resourceId></getMMSRequest>");
	}

	@Test
	public void putGetUpdateGet() {
		// Put for client 1 with keepDay 9 and two Base64 files.
		Element put = call("<putMMSRequest" + NS + "><clientId>1</clientId><keepDay>9</keepDay>"
				+ fileMsg("a.txt", "aGVsbG8=") + fileMsg("b.txt", "d29ybGQ=") + "</putMMSRequest>");
		assertEquals("1000", put.elementText("statusCode"));
		// On success the new resource id comes back in statusText.
		String resourceId = put.elementText("statusText");
		// 01 comes from the client id, then 16 digits, then 0009 from keepDay 9.
		assertTrue(resourceId, resourceId.matches("01\\d{16}0009"));

		Element got = get(resourceId);
		assertEquals("1000", got.elementText("statusCode"));
		// the remaining whole days: a little less than the 9 given
		assertEquals("8", got.elementText("keepDay"));
		// Files must come back in the order they were put, with unchanged Base64 text.
		List<Element> files = got.elements("fileMsg");
		assertEquals(2, files.size());
		assertEquals("a.txt", files.get(0).elementText("fileName"));
		assertEquals("aGVsbG8=", files.get(0).elementText("fileContent"));
		assertEquals("b.txt", files.get(1).elementText("fileName"));
		assertEquals("d29ybGQ=", files.get(1).elementText("fileContent"));
		// the keepDay of a reply does not change what is stored
		assertEquals("8", get(resourceId).elementText("keepDay"));

		// An update sends one file, and after it only c.txt is left, so the update replaces the
		// file list rather than appending to it.
		Element update = call("<updateMMSRequest" + NS + "><resourceId>" + resourceId + "</resourceId>"
				+ fileMsg("c.txt", "bmV3") + "</updateMMSRequest>");
		assertEquals("1000", update.elementText("statusCode"));
		// The update reply echoes the same resource id in statusText.
		assertEquals(resourceId, update.elementText("statusText"));
		files = get(resourceId).elements("fileMsg");
		assertEquals(1, files.size());
		assertEquals("c.txt", files.get(0).elementText("fileName"));
		assertEquals("bmV3", files.get(0).elementText("fileContent"));
	}

	@Test
	public void errorReplies() {
		// A get without a resourceId gives 1102.
		assertEquals("1102", call("<getMMSRequest" + NS + "/>").elementText("statusCode"));
		// A well-formed but unknown id gives 1103.
		assertEquals("1103", get("0126010100000000000007").elementText("statusCode"));
		// 102401 bytes, 100 KiB plus one byte, is refused with 1106.
		String oversized = Base64.encodeBase64String(new byte[102401]);
		Element put = call("<putMMSRequest" + NS + ">" + fileMsg("big.bin", oversized) + "</putMMSRequest>");
		assertEquals("1106", put.elementText("statusCode"));
	}

	/**
	 * Two files of size and size + 1 bytes whose first bytes are 1 and 2, so they differ in both
	 * length and content; size must be at least 1 or writing the first byte fails.
	 */
	private static ResEntity twoFiles(int size) {
		ResEntity resource = new ResEntity();
		for (int i = 0; i < 2; i++) {
			FileRes fileRes = new FileRes();
			fileRes.setName("f" + i + ".bin");
			fileRes.setContent(new byte[size + i]);
			fileRes.getContent()[0] = (byte) (i + 1);
			resource.getData().getResourceList().add(fileRes);
		}
		return resource;
	}

	/**
	 * Puts the files, fetches them by the returned id, and compares names and bytes file by file,
	 * in order.
	 */
	private static void assertRoundTrip(IWsResCenter client) {
		ResEntity sent = twoFiles(3);
		List<FileRes> got = client.getMMs(client.putMMs(sent)).getData().getResourceList();
		assertEquals(2, got.size());
		for (int i = 0; i < 2; i++) {
			assertEquals(sent.getData().getResourceList().get(i).getName(), got.get(i).getName());
			assertArrayEquals(sent.getData().getResourceList().get(i).getContent(), got.get(i).getContent());
		}
	}

	@Test
	public void bothClientsPutAndGetTwoFiles() {
		// The first client talks to resourcecenter-new, and the other one,
		// WsclientResourceCenter12, talks to resourcecenter.
		WsclientResourceCenter client = new WsclientResourceCenter();
		client.setServerUrl(baseUrl + "/resourcecenter-new/resourceCenter.wsdl");
		assertRoundTrip(client);
		WsclientResourceCenter12 client12 = new WsclientResourceCenter12();
		client12.setServerUrl(baseUrl + "/resourcecenter/resourceCenter.wsdl");
		assertRoundTrip(client12);
	}

	@Test
	public void clientErrors() {
		WsclientResourceCenter client = new WsclientResourceCenter();
		client.setServerUrl(baseUrl + "/resourcecenter-new/resourceCenter.wsdl");
		// An unknown id reaches the caller as ResourceRuntimeException with code 1103.
		assertEquals(1103, assertThrows(ResourceRuntimeException.class, () -> client.getMMs("0126010100000000000007")).getErrorCode());
		// no server URL: the size rule refuses before anything is sent
		assertEquals(1106, assertThrows(ResourceRuntimeException.class,
				() -> new WsclientResourceCenter12().putMMs(twoFiles(60 * 1024))).getErrorCode());
	}

	@Test
	public void clientsThrowTheLastSendError() {
		// Nothing is expected to listen on port 1 of localhost, so every send fails with an I/O
		// error.
		String nowhere = "http://localhost:1/communication/resourcecenter/resourceCenter.wsdl";
		WsclientResourceCenter client = new WsclientResourceCenter();
		client.setServerUrl(nowhere);
		// Only the first client gets setReGetCount(2); both clients must still end with
		// WebServiceIOException.
		client.setReGetCount(2);
		WsclientResourceCenter12 client12 = new WsclientResourceCenter12();
		client12.setServerUrl(nowhere);
		// Each client is checked for both get and put.
		for (IWsResCenter each : new IWsResCenter[] { client, client12 }) {
			assertThrows(WebServiceIOException.class, () -> each.getMMs("0126010100000000000007"));
			assertThrows(WebServiceIOException.class, () -> each.putMMs(twoFiles(3)));
		}
	}
}
