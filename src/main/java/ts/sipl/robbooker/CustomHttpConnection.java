/*
 * Builds one form-encoded POST from the stored name and value pairs and returns the whole response
 * body decoded as UTF-8. The backend property is read on every call to fireRequest, not at
 * construction, so setting or clearing it between calls redirects only the later requests.
 */
package ts.sipl.robbooker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts the parameters form-encoded to the URL and returns the response body. When the system
 * property "robbooker.backend" holds a base address (such as http://127.0.0.1:8080), the request
 * goes there instead, with the URL's own path.
 */
public class CustomHttpConnection {

	public static final String BACKEND_PROPERTY = "robbooker.backend";

	private static final int CONNECTION_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;

	private final String mUrl;
	private final List<NameValuePair> mParams;

	public CustomHttpConnection(String url, List<NameValuePair> params) {
		mUrl = url;
		mParams = params;
	}

	public String fireRequest() throws IOException {
		URL url = new URL(mUrl);
		String backend = System.getProperty(BACKEND_PROPERTY);
		if (backend != null) {
			// Only the path survives: the given URL's host, port, query and fragment are dropped.
			// The path already starts with a slash, so the property value should end without one.
			url = new URL(backend + url.getPath());
		}

		StringBuilder body = new StringBuilder();
		for (NameValuePair pair : mParams) {
			if (body.length() > 0) {
				body.append('&');
			}
			// A null value is sent empty.
			String value = pair.getValue() == null ? "" : pair.getValue();
			body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}

		// disconnect runs in finally, so a failed write, a timeout or an error status still
		// releases the connection. For a 4xx or 5xx answer, getInputStream throws IOException, so
		// callers see an exception and never the error body.
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				response.write(buffer, 0, n);
			}
			in.close();
			return response.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
