/*
 * Sends a form-encoded POST synchronously and returns the response body as text, blocking the
 * calling thread until the server answers or a timeout fires. Without a passed-in client it builds
 * a temporary one that follows the JVM's default proxy selector and the configured timeouts, then
 * shuts it down; a passed-in client is used as is and left open.
 */
package com.renrirex.taxialminuto.webservices;

import com.renrirex.taxialminuto.util.Constantes;

import java.io.IOException;
import java.net.ProxySelector;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Llamadas sincronas a los servicios web (para usar desde un AsyncTask).
 */
@SuppressWarnings("deprecation")
public class WebServices {

	/**
	 * Envia los parametros por POST de formulario y devuelve el cuerpo de la respuesta.
	 *
	 * @param url        direccion del servicio
	 * @param parametros campos del formulario
	 * @param httpClient cliente a usar; con <code>null</code> se crea uno que
	 *                   respeta el proxy del sistema
	 */
	public static String Servicio_http(String url, List<NameValuePair> parametros, HttpClient httpClient)
			throws ClientProtocolException, IOException {
		// Non-null only when this call built the client, which is what marks it for shutdown in
		// finally.
		DefaultHttpClient nuevo = null;
		if (httpClient == null) {
			nuevo = new DefaultHttpClient();
			// Routing through ProxySelector.getDefault makes requests follow the JVM proxy
			// settings, such as the http and https proxy system properties.
			nuevo.setRoutePlanner(new ProxySelectorRoutePlanner(
					nuevo.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
			// TIMEOUT is in seconds: a value of 15 gives 15000 ms for connecting and 15000 ms for
			// waiting on data.
			HttpConnectionParams.setConnectionTimeout(nuevo.getParams(), Constantes.TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(nuevo.getParams(), Constantes.TIMEOUT * 1000);
			httpClient = nuevo;
		}
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(parametros, "UTF-8"));
			HttpResponse respuesta = httpClient.execute(post);
			// The whole body is read as UTF-8 before finally runs, so shutting down the connection
			// manager cannot cut it short.
			return EntityUtils.toString(respuesta.getEntity(), "UTF-8");
		} finally {
			// Network and protocol exceptions still reach the caller, after the temporary client
			// has been shut down.
			if (nuevo != null) {
				nuevo.getConnectionManager().shutdown();
			}
		}
	}
}
