package com.obbenor.sbc;

import com.yantra.yfc.ui.backend.util.APIManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Starts the webapp of src/main/webapp once per run and calls its URLs as a browser would. */
public class WebAppHarness {
	/**
	 * Null until the first call starts the server; the method is synchronized so parallel tests
	 * start only one server per run.
	 */
	private static String base;

	public static synchronized String base() throws Exception {
		if (base == null) {
			// Port 0 lets the system pick a free port; the real one is read back after start.
			Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
			WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
			// Classes on the test classpath win over the webapp's own, so the tests and the webapp
			// share one APIManager class and the store the tests read through getInstance().
			webapp.setParentLoaderPriority(true);
			// A webapp that fails to start makes start() throw instead of leaving a server that
			// answers nothing.
			webapp.setThrowUnavailableOnStartupException(true);
			server.setHandler(webapp);
			server.start();
			// The InetSocketAddress constructor creates exactly one connector, so index 0 is it.
			base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return base;
	}

	/** A client signed in as admin of the DEFAULT enterprise. */
	public static Client signedIn() throws Exception {
		Client client = signIn("admin", "DEFAULT");
		if (client.status != 200) {
			throw new IllegalStateException("sign-in failed: " + client.body);
		}
		return client;
	}

	/** A client after the sign-in of the user into the enterprise, with more name/value pairs. */
	public static Client signIn(String userId, String enterpriseCode, String... more) throws Exception {
		// The first four slots are the sign-in pair; more must hold whole name/value pairs.
		String[] params = new String[more.length + 4];
		params[0] = "UserId";
		params[1] = userId;
		params[2] = "EnterpriseCode";
		params[3] = enterpriseCode;
		System.arraycopy(more, 0, params, 4, more.length);
		Client client = new Client();
		client.call("/signin", params);
		return client;
	}

	/** The XPath of what an action put on the context under the name, in the plain view. */
	public static String context(String name) {
		// The name goes in unescaped, so it must not hold an apostrophe.
		return "/Context/Attribute[@Name='" + name + "']";
	}

	/** How many stored records of the entity have the attribute's value. */
	public static int stored(String entity, String attr, String value) {
		// Records are read under the APIManager instance's lock, the same lock every record read
		// in these tests takes.
		synchronized (APIManager.getInstance()) {
			int n = 0;
			for (Element r : APIManager.getInstance().records(entity)) {
				// A missing attribute reads as "", so it counts only when value is "".
				n += value.equals(r.getAttribute(attr)) ? 1 : 0;
			}
			return n;
		}
	}

	/**
	 * One browser session: every call overwrites status, body and setCookies, so read them before
	 * the next call.
	 */
	public static class Client {
		public String cookies = "";
		public int status;
		public String body;
		public List<String> setCookies;

		/** POSTs the name/value pairs to the path and keeps the answer. */
		public String call(String path, String... params) throws Exception {
			StringBuilder form = new StringBuilder();
			// Names go in as given and values URL-encoded: ("a", "x y") gives "a=x+y". An odd
			// count throws.
			for (int i = 0; i < params.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			HttpURLConnection con = (HttpURLConnection) new URL(base() + path).openConnection();
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			con.setRequestProperty("Cookie", cookies);
			try (OutputStream out = con.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			status = con.getResponseCode();
			setCookies = con.getHeaderFields().get("Set-Cookie");
			// Only the JSESSIONID pair is sent back; other cookies are only visible in setCookies.
			if (setCookies != null) {
				for (String c : setCookies) {
					if (c.startsWith("JSESSIONID=")) {
						cookies = c.split(";")[0];
					}
				}
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// getInputStream throws for an error status, and the error stream may be null, which
			// the loop allows.
			try (InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream()) {
				byte[] buf = new byte[8192];
				for (int n; in != null && (n = in.read(buf)) > 0;) {
					bytes.write(buf, 0, n);
				}
			}
			body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
			return body;
		}

		/** Runs a mashup through the host's mashup URL. */
		public String mashup(String mashupId, String input) throws Exception {
			// A null input sends no input parameter at all, not an empty one.
			return input == null ? call("/mashup", "mashupId", mashupId) : call("/mashup", "mashupId", mashupId, "input", input);
		}

		/** Switches the context organization as the organization picker does. */
		public void switchTo(String org) throws Exception {
			call("/sbc/home.action", "getOrganizationDetails_input", "<Organization OrganizationCode=\"" + org + "\"/>");
		}

		/** The user's recently modified list, read back through its mashup. */
		public String recentlyModified() throws Exception {
			mashup("sbc-getUserUIStateList", "<UserUiState ComponentName=\"SEARecentlyModified\"/>");
			return xp("//UserUiState/@Definition");
		}

		public Document xml() throws Exception {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
		}

		/** The XPath's string value over the last answer. */
		public String xp(String expr) throws Exception {
			return XPathFactory.newInstance().newXPath().evaluate(expr, xml());
		}

		public int count(String expr) throws Exception {
			return ((NodeList) XPathFactory.newInstance().newXPath().evaluate(expr, xml(), XPathConstants.NODESET)).getLength();
		}
	}
}
