/*
 * A stand-in for TestLink, which can't be had here: a small XML-RPC server on loopback with only
 * the two methods the integration calls. It checks the developer key it was started with and the
 * fields the client sends, records reported results in memory and stores uploaded attachments in
 * a folder. A failed check answers an XML-RPC fault.
 *
 * java -jar stubs/target/stubs-1.0.jar PORT DEV_KEY FOLDER
 */
package com.solbenia.stubs;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.server.XmlRpcNoSuchHandlerException;
import org.apache.xmlrpc.webserver.WebServer;

public class TestLinkStandIn {
	public final List<Map<String, Object>> executions = Collections
			.synchronizedList(new ArrayList<Map<String, Object>>());
	private final String devKey;
	private final File folder;
	private final WebServer webServer;

	public TestLinkStandIn(int port, String devKey, File folder) {
		this.devKey = devKey;
		this.folder = folder;
		folder.mkdirs();
		webServer = new WebServer(port, InetAddress.getLoopbackAddress());
		webServer.getXmlRpcServer().setHandlerMapping(this::getHandler);
	}

	public static void main(String[] args) throws IOException {
		new TestLinkStandIn(Integer.parseInt(args[0]), args[1], new File(
				args[2])).start();
		System.out.println("TestLink stand-in listening on 127.0.0.1:"
				+ args[0] + ", attachments in " + args[2]);
	}

	public void start() throws IOException {
		webServer.start();
	}

	public void stop() {
		webServer.shutdown();
	}

	private XmlRpcHandler getHandler(String name)
			throws XmlRpcNoSuchHandlerException {
		if (name.equals("tl.reportTCResult")) {
			return request -> reportTCResult(fields(request));
		}
		if (name.equals("tl.uploadTestProjectAttachment")) {
			return request -> uploadTestProjectAttachment(fields(request));
		}
		throw new XmlRpcNoSuchHandlerException("No such method: " + name);
	}

	// The one struct the client sends, once its developer key is checked.
	@SuppressWarnings("unchecked")
	private Map<String, Object> fields(XmlRpcRequest request)
			throws XmlRpcException {
		if (request.getParameterCount() != 1
				|| !(request.getParameter(0) instanceof Map)) {
			throw new XmlRpcException("Expected one struct");
		}
		Map<String, Object> fields = (Map<String, Object>) request
				.getParameter(0);
		if (!devKey.equals(fields.get("devKey"))) {
			throw new XmlRpcException("Invalid developer key");
		}
		return fields;
	}

	private static Map<String, Object> copy(Map<String, Object> fields,
			String... names) throws XmlRpcException {
		Map<String, Object> copy = new HashMap<String, Object>();
		for (String name : names) {
			Object value = fields.get(name);
			if (!(value instanceof String) || ((String) value).isEmpty()) {
				throw new XmlRpcException("Missing parameter " + name);
			}
			copy.put(name, value);
		}
		return copy;
	}

	private Object[] reportTCResult(Map<String, Object> fields)
			throws XmlRpcException {
		Map<String, Object> execution = copy(fields, "testcaseexternalid",
				"status", "buildname", "platformname");
		// Any int plan id is accepted and the name fields are only checked to be non-empty
		// strings; TestLink also checks that the plan, build, platform and test case exist and
		// belong together.
		if (!(fields.get("testplanid") instanceof Integer)) {
			throw new XmlRpcException("testplanid must be an int");
		}
		execution.put("testplanid", fields.get("testplanid"));
		synchronized (executions) {
			execution.put("id", executions.size() + 1);
			executions.add(execution);
		}
		System.out.println("reportTCResult " + execution);
		return new Object[] { execution };
	}

	private Map<String, Object> uploadTestProjectAttachment(
			Map<String, Object> fields) throws XmlRpcException {
		Map<String, Object> attachment = copy(fields, "testprojectid",
				"title", "filename", "filetype", "content");
		byte[] content;
		try {
			content = Base64.getDecoder().decode(
					(String) attachment.remove("content"));
		} catch (IllegalArgumentException e) {
			throw new XmlRpcException("content is not base64");
		}
		// Only the base name of filename is kept, so a second upload with that name replaces the
		// first file; TestLink keeps each upload as a separate attachment.
		File file = new File(folder,
				new File((String) attachment.get("filename")).getName());
		try {
			Files.write(file.toPath(), content);
		} catch (IOException e) {
			throw new XmlRpcException("Can not store " + file, e);
		}
		attachment.put("size", content.length);
		System.out.println("uploadTestProjectAttachment " + attachment
				+ " stored in " + file);
		return attachment;
	}
}
