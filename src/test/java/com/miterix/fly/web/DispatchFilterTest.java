package com.miterix.fly.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.miterix.fly.Base64;
import com.miterix.fly.RemoteInvocationHandler;
import com.miterix.fly.web.api.TestApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.resource.Resource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs DispatchFilter in an embedded Jetty, set up as a web.xml would: ContextHolder is static, so
 * one server serves every test.
 */
public class DispatchFilterTest {

	private static Server Server;
	private static String Base;

	public static class ErrorPage extends HttpServlet {
		protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
			res.getWriter().print(req.getAttribute("error_name") + ": " + req.getAttribute("error_message"));
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		Server = new Server();
		ServerConnector connector = new ServerConnector(Server);
		connector.setHost("127.0.0.1");
		Server.addConnector(connector);
		ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ctx.setContextPath("/");
		ctx.setBaseResource(Resource.newClassPathResource("/webapp"));
		// no fly.stage: the default stage applies
		ctx.setInitParameter("webrpc.packages", "com.miterix.fly.web.api");
		ctx.setInitParameter("spring.configLocation", "/WEB-INF/beans.xml /admin=/WEB-INF/admin.xml");
		ctx.addFilter(DispatchFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		ctx.addServlet(ErrorPage.class, "/boss/common/error/exception.jsp");
		Server.setHandler(ctx);
		Server.start();
		Base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		Server.stop();
	}

	private static class Reply {
		int status;
		String body;
		HttpURLConnection con;
	}

	// POSTs the form pairs (name, value, ...) to path; a "fly-invoke" or "Cookie" name goes as a header.
	private static Reply post(String path, String... pairs) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(Base + path).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i].equals("fly-invoke") || pairs[i].equals("Cookie"))
				con.setRequestProperty(pairs[i], pairs[i + 1]);
			else
				form.append(form.length() == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = con.getOutputStream();
		os.write(form.toString().getBytes("UTF-8"));
		os.close();
		Reply reply = new Reply();
		reply.con = con;
		reply.status = con.getResponseCode();
		InputStream is = reply.status < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b; is != null && (b = is.read()) != -1;)
			bytes.write(b);
		reply.body = bytes.toString("UTF-8");
		return reply;
	}

	private static String call(String method, String args, String... more) throws IOException {
		String[] pairs = new String[6 + more.length];
		String[] head = { "$rpc.name", "testApi", "$rpc.method", method, "$rpc.args", args };
		System.arraycopy(head, 0, pairs, 0, 6);
		System.arraycopy(more, 0, pairs, 6, more.length);
		return post("/rpc.do", pairs).body;
	}

	@Test
	public void callsRemoteMethodThroughBoundHandler() throws Exception {
		Reply reply = post("/rpc.do", "$rpc.name", "testApi", "$rpc.method", "echo", "$rpc.args", "[\"fly\"]");
		assertEquals(200, reply.status);
		assertEquals("\"echo fly\"", reply.body);
	}

	@Test
	public void callsRemoteMethodThroughDynamicActionWithClass() throws Exception {
		String cls = Base64.encode(RemoteInvocationHandler.class.getName().getBytes());
		String payload = Base64.encode(("{\"$class\":\"" + cls + "\",\"$rpc.name\":\"testApi\"}").getBytes());
		Reply reply = post("/.a" + payload + ".do", "$rpc.method", "echo", "$rpc.args", "[\"dyn\"]");
		assertEquals("\"echo dyn\"", reply.body);
	}

	@Test
	public void missingMethodGetsErrorBody() throws Exception {
		Reply reply = post("/rpc.do", "$rpc.name", "testApi", "$rpc.method", "nope", "$rpc.args", "[]", "fly-invoke", "1");
		assertEquals(500, reply.status);
		assertEquals("error", reply.con.getHeaderField("fly-rt"));
		assertEquals("{name:'com.miterix.fly.web.BadRequestException',message:\"Bad RPC request, Method [nope] not found in class ["
				+ TestApi.class.getName() + "].\",trace:\"\"}", reply.body);
	}

	@Test
	public void errorsAreFormattedQuotedOrForwarded() throws Exception {
		assertEquals("{name:'java.lang.IllegalStateException',message:\"bad \\\"x\\\" 7\\n\",trace:\"\"}",
				call("fail", "[\"x\"]", "id", "7", "fly-invoke", "1"));
		assertEquals("{name:'com.miterix.fly.web.BadRequestException',message:\"Bad RPC request, arguments json string format error.\",trace:\"\"}",
				call("echo", "[\"x\"", "fly-invoke", "1"));
		assertEquals("{name:'com.miterix.fly.web.WebException',message:\"authentication failed.\",trace:\"\"}",
				call("secret", "[]", "fly-invoke", "1"));
		Reply reply = post("/rpc.do", "$rpc.name", "testApi", "$rpc.method", "nope", "$rpc.args", "[]");
		assertEquals(500, reply.status);
		assertEquals("com.miterix.fly.web.BadRequestException: Bad RPC request, Method [nope] not found in class ["
				+ TestApi.class.getName() + "].", reply.body);
	}

	@Test
	public void startsOnDefaultStageWithoutFlyStage() {
		assertEquals(AbstractApplicationContext.DEFAULT_STAGE.name(), ContextHolder.getProperty("stage"));
	}

	@Test
	public void callsRemoteMethodByClassName() throws Exception {
		Reply reply = post("/rpc.do", "$rpc.class", TestApi.class.getName(), "$rpc.method", "echo", "$rpc.args", "[\"cls\"]");
		assertEquals("\"echo cls\"", reply.body);
	}

	@Test
	public void urlTypePassesArgumentsAsMap() throws Exception {
		assertEquals("\"b\"", call("fromUrl", "{\"a\":\"b\"}", "$rpc.type", "url"));
	}

	@Test
	public void actionURLsAnswerPost() throws Exception {
		WebApplicationContext ctx = ContextHolder.getContext();
		ActionURL byRef = ctx.createActionURL("/rpc.do");
		ActionURL byClass = ctx.createActionURL(RemoteInvocationHandler.class);
		for (ActionURL url : new ActionURL[] { byRef, byClass }) {
			url.setName("testApi");
			url.setParameter("$rpc.method", "echo");
			url.setParameter("$rpc.args", "[\"url\"]");
			assertEquals("\"echo url\"", post(url.toString()).body);
			url.setParameter("$rpc.method", "arrays");
			url.setParameter("$rpc.args", "[]");
			url.setParameter("k", new String[] { "k1", "k2" });
			url.setParameter("m", new String[] { "m1", "m2" });
			assertEquals("\"k1 m1,m2\"", post(url.toString()).body);
		}
	}

	@Test
	public void moduleWithContextIsInstalledOnThatContext() throws Exception {
		assertEquals("\"echo desk\"", post("/admin/desk.do", "$rpc.name", "testApi", "$rpc.method", "echo", "$rpc.args", "[\"desk\"]").body);
		// passed on to Jetty, which has no servlet there and refuses the POST
		assertEquals(405, post("/desk.do", "$rpc.name", "testApi", "$rpc.method", "echo", "$rpc.args", "[\"desk\"]").status);
		assertEquals("\"echo root\"", post("/admin/rpc.do", "$rpc.name", "testApi", "$rpc.method", "echo", "$rpc.args", "[\"root\"]").body);
	}

	@Test
	public void sessionKeepsAttributesAcrossRequests() throws Exception {
		Reply first = post("/rpc.do", "$rpc.name", "testApi", "$rpc.method", "remember", "$rpc.args", "[\"kept\"]");
		String cookie = first.con.getHeaderField("Set-Cookie").split(";")[0];
		assertEquals("\"session:kept\"", call("recall", "[]", "Cookie", cookie));
		assertEquals("\"session:\"", call("recall", "[]"));
	}

	@Test
	public void listedInterceptorsRunInOrder() throws Exception {
		assertEquals("\"[x]-a\"", call("traced", "[\"x\"]"));
	}

	@Test
	public void interceptorMayReplaceResultWithoutProceeding() throws Exception {
		assertEquals("\"replaced\"", call("blocked", "[]"));
		assertFalse(TestApi.BlockedRan);
	}

	@Test
	public void methodAnswersToItsRemoteName() throws Exception {
		assertEquals("\"HI\"", call("shout", "[\"hi\"]"));
	}
}
