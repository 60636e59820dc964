/*
 * Static HTTP helpers for one REST service. Every request path is joined to a base URL that can be
 * replaced at run time. Send (POST form) and SendGet (GET) run requests through getHttpClient and
 * the single shared getLocalContext, so cookies from one response go out with later requests. Each
 * returns the response body as one string, or "" on failure. The typed getters build a query with
 * addParamsToUrl, call SendGet and turn the JSON array or object into model objects. The
 * add/delete/register methods POST form fields and return the raw body. getFbTaggableFriends
 * instead uses the Facebook SDK asynchronously.
 */
package mn.greenlink.zooog.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import mn.greenlink.zooog.object.MainType;
import mn.greenlink.zooog.object.National;
import mn.greenlink.zooog.object.Org;
import mn.greenlink.zooog.object.OrgEvent;
import mn.greenlink.zooog.object.OrgFilter;
import mn.greenlink.zooog.object.OrgPhoto;
import mn.greenlink.zooog.object.OrgRate;
import mn.greenlink.zooog.object.OrgType;
import mn.greenlink.zooog.object.Review;
import mn.greenlink.zooog.object.TaggableFriend;
import mn.greenlink.zooog.object.User;
import mn.greenlink.zooog.object.Wish;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

	/**
	 * Base prefix for every request. Send and SendGet append "/" and the method path to it.
	 * Replaced by setServerUrl.
	 */
	private static String SERVICE_URI = "https://api.example/zooog";
	/**
	 * Base for relative image paths. setServerUrl keeps it as SERVICE_URI minus its last path
	 * segment.
	 */
	private static String SERVICE_IMAGE_URI = "https://api.example";

	/**
	 * Created together with localContext in getLocalContext and registered in it, so it holds the
	 * cookies shared by all requests.
	 */
	public static CookieStore cookieStore;
	public static List<Cookie> cookies;
	/**
	 * Created once, lazily, and reused by every Send and SendGet call, which is what carries
	 * cookies from one request to the next.
	 */
	public static HttpContext localContext;
	/**
	 * Overwritten on every getHttpClient call; it never holds a client that is reused.
	 */
	public static HttpClient httpClient;

	private static final String TAG = "HttpUtils";

	public static void setServerUrl(String url){
		SERVICE_URI = url;
		SERVICE_IMAGE_URI = url.substring(0, url.lastIndexOf('/'));
		Utils.log(TAG, "Server url : "+url);
	}
	public static String getServerUrl(){
		return SERVICE_URI;
	}
	/**
	 * Returns "" when url is null or empty, or when ImageValidator.validate rejects it. Otherwise
	 * it prefixes the image base: "img/a.jpg" becomes SERVICE_IMAGE_URI + "/img/a.jpg".
	 */
	public static String getServerImageUrl(String url){
		String mainUrl = "";
		if(!TextUtils.isEmpty(url))
			if(ImageValidator.validate(url)){
				mainUrl = SERVICE_IMAGE_URI+"/"+url;
			}
		return mainUrl;
	}

	/**
	 * POSTs nameValuePairs as a UTF-8 form body to SERVICE_URI/method. Returns the body only for
	 * status 200 or 201. Any other status, including redirects (which the client is set not to
	 * follow), and any caught IO or protocol error give "". Callers therefore cannot tell an empty
	 * body from a failure.
	 */
	public static String Send(String method, List<NameValuePair> nameValuePairs) {
		StringBuilder builder = new StringBuilder();
		String data = "";
		String Url = SERVICE_URI+"/"+method;
		Utils.log(TAG, "Request url : "+Url);
		HttpPost request = new HttpPost(Url);
		request.setHeader("User-Agent","Android-Zooog,ID=1");
		try {
			// UrlEncodedFormEntity can throw UnsupportedEncodingException here; it is an
			// IOException and lands in the catch below.
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			// getHttpClient returns null when its keystore setup fails. execute would then throw a
			// NullPointerException, which neither catch block handles.
			DefaultHttpClient httpClient = (DefaultHttpClient) getHttpClient();
			// Passing the shared context makes the request use and update the common cookie store.
			HttpResponse response = httpClient.execute(request,getLocalContext());
			Utils.log(TAG, "Response HTTP code : "+response.getStatusLine().getStatusCode());
			StatusLine result = response.getStatusLine();
			int statusCode = result.getStatusCode();

			if (statusCode == 200 || statusCode == 201) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				String line;
				// readLine drops line terminators and the loop appends lines with no separator, so
				// a body of "a\nb" becomes "ab". The reader uses the platform default charset, not
				// the UTF-8 set on the client.
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				// Closing the content stream finishes the entity, which lets the connection
				// manager release the connection.
				content.close();
				data = builder.toString();
			} else {
				Log.e(TAG, "Failed to download file");
				// Draining the unused body on a failed status serves the same purpose as the close
				// above: the connection is released.
				if (response.getEntity() != null) response.getEntity().consumeContent();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Logs the whole response body, which for user/Validate includes whatever the server
		// returns about the user.
		Utils.log(TAG, " Response data ("+data+")");
		return data;
	}

	/**
	 * GET counterpart of Send. method may already carry a query string built by addParamsToUrl.
	 * The status handling, body reading and "" failure result match Send exactly.
	 */
	public static String SendGet(String method) {
		StringBuilder builder = new StringBuilder();
		String data = "";
		String Url = SERVICE_URI+"/"+method;
		Utils.log(TAG, "Request url : "+Url);
		HttpGet request = new HttpGet(Url);
		request.setHeader("User-Agent","Android-Zooog,ID=1");
		// These headers are only set on the request. The body is still read as plain text and the
		// callers parse the JSON themselves.
		request.setHeader("Accept","application/json,cookie");
		request.setHeader("Content-type", "application/json");

		try {
			DefaultHttpClient httpClient = (DefaultHttpClient) getHttpClient();
			HttpResponse response = httpClient.execute(request,getLocalContext());
			Utils.log(TAG, "Response HTTP code : "+response.getStatusLine().getStatusCode());
			StatusLine result = response.getStatusLine();
			int statusCode = result.getStatusCode();

			if (statusCode == 200 || statusCode == 201) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				String line;
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				content.close();
				data = builder.toString();
			} else {
				Log.e(TAG, "Failed to download file");
				if (response.getEntity() != null) response.getEntity().consumeContent();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Utils.log(TAG, " Response data ("+data+")");
		return data;
	}

	/**
	 * Lazily creates one context and one BasicCookieStore. Storing the store under
	 * "http.cookie-store" makes the client read and write cookies there for every request that
	 * passes this context. The check-then-create is not synchronized.
	 */
	public static HttpContext getLocalContext(){
		if (localContext == null) {
			localContext = new BasicHttpContext();
			cookieStore = new BasicCookieStore();
			localContext.setAttribute("http.cookie-store", cookieStore);
		}
		return localContext;
	}

	/**
	 * Clearing httpClient first means the null check always passes, so every call builds a new
	 * client with its own connection manager. The method returns null if any keystore or SSL setup
	 * exception is thrown, because each catch only prints the trace.
	 */
	public static synchronized HttpClient getHttpClient() {
		httpClient = null;
		if (httpClient == null) {
			try {
				// "AndroidCAStore" is the platform store of trusted CA certificates; loading it
				// with null arguments fills it from the system.
				KeyStore trustStore = KeyStore.getInstance("AndroidCAStore");
				trustStore.load(null, null);
				// Socket factory for https that validates server certificates against the CA store
				// loaded above.
				SSLSocketFactory sf = new SSLSocketFactory(trustStore);
				sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				HttpParams params = new BasicHttpParams();
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params, "UTF-8");
				SchemeRegistry registry = new SchemeRegistry();
				// Standard ports: plain sockets for http on 80 and the CA-backed factory for https
				// on 443.
				registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				registry.register(new Scheme("https", sf, 443));
				// params (HTTP/1.1, UTF-8) configures only the connection manager; the client
				// itself gets the separate httpParameters below.
				ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

				HttpParams httpParameters = new BasicHttpParams();
				// Both the connect timeout and the socket read timeout are 20000 ms, i.e. 20
				// seconds each. A slow server makes execute throw an IOException, which Send and
				// SendGet turn into "".
				HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
				HttpConnectionParams.setSoTimeout(httpParameters, 20000);

				httpClient = new DefaultHttpClient(ccm ,httpParameters);
				// Same User-Agent value that Send and SendGet also set as an explicit header.
				httpClient.getParams().setParameter("http.useragent","Android-Zooog,ID=1");
				httpClient.getParams().setParameter("http.protocol.cookie-policy", "best-match");
				// With redirects off, a 3xx response reaches Send or SendGet as a non-200/201
				// status, and they return "".
				httpClient.getParams().setParameter("http.protocol.handle-redirects",false);
			} catch (KeyStoreException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
			}
		}
		return httpClient;
	}

	/**
	 * Joins all lines with no separators and closes the stream before returning. An IOException
	 * from reading propagates to the caller, and the stream is then left open.
	 */
	public static String convertInputStreamToString(InputStream inputStream) throws IOException{
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;
	}

	/**
	 * Appends "?" unless url already ends with one, then the pairs URL-encoded as UTF-8 and joined
	 * with "&". For example, "Review/ListByOrgId" with id=5 gives "Review/ListByOrgId?id=5", and a
	 * value "a b" is encoded as "a+b".
	 */
	private static String addParamsToUrl(String url, List<NameValuePair> params) {
		if(!url.endsWith("?"))
			url += "?";

		String paramString = URLEncodedUtils.format(params, "utf-8");

		url += paramString;
		return url;
	}

	/**
	 * Returns null when SendGet gave "" (any HTTP failure). A JSONException partway through keeps
	 * the items parsed before it, so the list can be partial. The list getters below all follow
	 * this same pattern.
	 */
	public static List<MainType> getMainTypeList() {
		String resultStr = SendGet("MainType/ListWithCount");
		List<MainType> result = null;
		if(!TextUtils.isEmpty(resultStr)){
			MainType item;
			JSONArray entries = null;
			result = new ArrayList<MainType>();
			try {
				entries = new JSONArray(resultStr);
				for (int i = 0; i < entries.length(); i++) {
					JSONObject jsonObj = entries.getJSONObject(i);
					item = new MainType(jsonObj);
					result.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Utils.log(TAG, "Result : "+result);
		return result;
	}

	/**
	 * start and end go to the server as decimal strings through string concatenation, for example
	 * 0 and 20 become "0" and "20".
	 */
	public static List<Org> getOrgMainTypeList(String typeId, String userId,int start,int end) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("mainTypeId", typeId));
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("start", start+""));
		params.add(new BasicNameValuePair("end", end+""));
		String url = addParamsToUrl("Organization/ListByMainTypeIdUserAndRange", params);

		String resultStr = SendGet(url);
		List<Org> result = null;
		if(!TextUtils.isEmpty(resultStr)){
			Org item;
			JSONArray entries = null;
			result = new ArrayList<Org>();
			try {
				entries = new JSONArray(resultStr);
				for (int i = 0; i < entries.length(); i++) {
					JSONObject jsonObj = entries.getJSONObject(i);
					item = new Org(jsonObj);
					result.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Utils.log(TAG, "Result : "+result);
		return result;
	}

	/**
	 * Doubles are converted with Double.toString. For example, 47.92 becomes "47.92", but a radius
	 * of 0.0001 becomes "1.0E-4", and the server receives it in that form.
	 */
	public static List<Org> getOrgRangeList(double lat, double lon,
			double radius) {
		String url = "";
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("lat", lat+""));
		params.add(new BasicNameValuePair("lon", lon+""));
		params.add(new BasicNameValuePair("rad", radius+""));
		url = addParamsToUrl("Organization/ListByLocation", params);

		String resultStr = SendGet(url);
		List<Org> result = null;
		if(!TextUtils.isEmpty(resultStr)){
			Org item;
			JSONArray entries = null;
			result = new ArrayList<Org>();
			try {
				entries = new JSONArray(resultStr);
				for (int i = 0; i < entries.length(); i++) {
					JSONObject jsonObj = entries.getJSONObject(i);
					item = new Org(jsonObj);
					result.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Utils.log(TAG, "Result : "+result);
		return result;
	}
	/**
	 * The id lists are sent exactly as passed; any joining into one string is up to the caller.
	 */
	public static List<Org> getOrgFilterList(String orgName, String filterIds,String nationalIds, String typeIds) {
		String url = "";
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("orgName", orgName));
		params.add(new BasicNameValuePair("filterIds", filterIds));
		params.add(new BasicNameValuePair("nationalIds", nationalIds));
		params.add(new BasicNameValuePair("typeIds", typeIds));
		url = addParamsToUrl("Organization/ListByFilterNationalAndType", params);

		String resultStr = SendGet(url);
		List<Org> result = null;
		if(!TextUtils.isEmpty(resultStr)){
			Org item;
			JSONArray entries = null;
			result = new ArrayList<Org>();
			try {
				entries = new JSONArray(resultStr);
				for (int i = 0; i < entries.length(); i++) {
					JSONObject jsonObj = entries.getJSONObject(i);
					item = new Org(jsonObj);
					result.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Utils.log(TAG, "Result : "+result);
		return result;
	}
	/**
	 * The org id goes out under the key "id", not "orgId" as in getRate.
	 */
	public static List<Review> getReviewListById(String orgId) {
		String url = "";
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("id", orgId));
		url = addParamsToUrl("Review/ListByOrgId", params);

		String resultStr = SendGet(url);

		List<Review> result = null;
		if(!TextUtils.isEmpty(resultStr)){
			Review item;
			JSONArray entries = null;
			result = new ArrayList<Review>();
			try {
				entries = new JSONArray(resultStr);
				for (int i = 0; i < entries.length(); i++) {
					JSONObject jsonObj = entries.getJSONObject(i);
					item = new Review(jsonObj);
					result.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Utils.log(TAG, "Result : "+result);
		return result;
	}

	/**
	 * Each entry is built with Wish(jsonObj, true); getWish builds its single item with false.
	 */
	public static List<Wish> getWishListById(String userId ,int start ,int end) {
		String url = "";
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("id", userId));
		params.add(new BasicNameValuePair("start", start+""));
		params.add(new BasicNameValuePair("end", end+""));
		url = addParamsToUrl("WishList/ListByUserIdAndRange", params);

		String resultStr = SendGet(url);

		List<Wish> result = null;
		if(!TextUtils.isEmpty(resultStr)){
			Wish item;
			JSONArray entries = null;
			result = new ArrayList<Wish>();
			try {
				entries = new JSONArray(resultStr);
				for (int i = 0; i < entries.length(); i++) {
					JSONObject jsonObj = entries.getJSONObject(i);
					item = new Wish(jsonObj,true);
					result.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Utils.log(TAG, "Result : "+result);
		return result;
	}

	/**
	 * Sends userId under the key "id"; the result is parsed like the other lists.
	 */
	public static List<OrgPhoto> getOrgImageByUserId(String userId) {
		String url = "";
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("id", userId));
		url = addParamsToUrl("OrgImage/ListByUserId", params);

		String resultStr = SendGet(url);

		List<OrgPhoto> result = null;
		if(!TextUtils.isEmpty(resultStr)){
			OrgPhoto item;
			JSONArray entries = null;
			result = new ArrayList<OrgPhoto>();
			try {
				entries = new JSONArray(resultStr);
				for (int i = 0; i < entries.length(); i++) {
					JSONObject jsonObj = entries.getJSONObject(i);
					item = new OrgPhoto(jsonObj);
					result.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Utils.log(TAG, "Result : "+result);
		return result;
	}

	/**
	 * Unlike the list getters there is no empty check. When SendGet fails it returns "", new
	 * JSONObject("") throws a JSONException, and the method returns null.
	 */
	public static Org getOrg(String id,String userId) {
		String url = "";
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("userId", userId));
		url = addParamsToUrl("Organization/GetUserFullData", params);

		String resultStr = SendGet(url);

		Org result = null;
		try {
			JSONObject jsonObj = new JSONObject(resultStr);
			result = new Org(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Utils.log(TAG, "Result : "+result);
		return result;
	}

	/**
	 * Takes no parameters, so the path is used without a query. A failed request gives null in the
	 * same way as getOrg.
	 */
	public static Org getOrgRandom() {
		String url = "";
		url = "Organization/GetRandomFullData";
		String resultStr = SendGet(url);
		Org result = null;
		try {
			JSONObject jsonObj = new JSONObject(resultStr);
			result = new Org(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Utils.log(TAG, "Result : "+result);
		return result;
	}

	/**
	 * Fixed path with no query; null on request failure, and possibly a partial list on a parse
	 * error.
	 */
	public static List<National> getNationalList() {
		String resultStr = SendGet("National/List");
		List<National> result = null;
		if(!TextUtils.isEmpty(resultStr)){
			JSONArray entries = null;
			result = new ArrayList<National>();
			try {
				entries = new JSONArray(resultStr);
				for (int i = 0; i < entries.length(); i++) {
					JSONObject jsonObj = entries.getJSONObject(i);
					result.add(new National(jsonObj));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Utils.log(TAG, "Result : "+result);
		return result;
	}

	public static List<OrgType> getOrgTypeList() {
		String resultStr = SendGet("Type/List");
		List<OrgType> result = null;
		if(!TextUtils.isEmpty(resultStr)){
			JSONArray entries = null;
			result = new ArrayList<OrgType>();
			try {
				entries = new JSONArray(resultStr);
				for (int i = 0; i < entries.length(); i++) {
					JSONObject jsonObj = entries.getJSONObject(i);
					result.add(new OrgType(jsonObj));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Utils.log(TAG, "Result : "+result);
		return result;
	}

	/**
	 * Every filter is created with the constant "0" as its second argument.
	 */
	public static List<OrgFilter> getOrgFilterList() {
		String resultStr = SendGet("Filter/list");
		List<OrgFilter> result = null;
		if(!TextUtils.isEmpty(resultStr)){
			JSONArray entries = null;
			result = new ArrayList<OrgFilter>();
			try {
				entries = new JSONArray(resultStr);
				for (int i = 0; i < entries.length(); i++) {
					JSONObject jsonObj = entries.getJSONObject(i);
					result.add(new OrgFilter(jsonObj, "0"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Utils.log(TAG, "Result : "+result);
		return result;
	}

	/**
	 * The path starts with lowercase "event/"; the server decides whether case matters.
	 */
	public static List<OrgEvent> getOrgEventList(String userId) {

		String url = "";
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		url = addParamsToUrl("event/ListUser", params);

		String resultStr = SendGet(url);

		List<OrgEvent> result = null;
		if(!TextUtils.isEmpty(resultStr)){
			OrgEvent item;
			JSONArray entries = null;
			result = new ArrayList<OrgEvent>();
			try {
				entries = new JSONArray(resultStr);
				for (int i = 0; i < entries.length(); i++) {
					JSONObject jsonObj = entries.getJSONObject(i);
					item = new OrgEvent(jsonObj);
					result.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Utils.log(TAG, "Result : "+result);
		return result;
	}
	
	/**
	 * Same null-on-failure rule as getOrg, because the empty body is passed straight to the
	 * JSONObject constructor.
	 */
	public static OrgEvent getOrgEvent(String eventId, String userId) {

		String url = "";
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("id", eventId));
		params.add(new BasicNameValuePair("userId", userId));
		url = addParamsToUrl("event/GetUser", params);

		String resultStr = SendGet(url);

		OrgEvent result = null;
		try {
			JSONObject jsonObj = new JSONObject(resultStr);
			result = new OrgEvent(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Utils.log(TAG, "Result : "+result);
		return result;
	}

	/**
	 * Same single-object pattern: null if the request fails or the body is not a JSON object.
	 */
	public static OrgRate getRate(String userId, String orgId) {

		String url = "";
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("orgId", orgId));
		url = addParamsToUrl("Rate/GetByUserAndOrgId", params);

		String resultStr = SendGet(url);

		OrgRate result = null;
		try {
			JSONObject jsonObj = new JSONObject(resultStr);
			result = new OrgRate(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Utils.log(TAG, "Result : "+result);
		return result;
	}

	/**
	 * POST form keys are lowercase ("userid", "orgid"), while the GET queries use "userId" and
	 * "orgId". Returns the raw body, or "" on failure. The list capacity is only an initial size;
	 * the list grows as needed.
	 */
	public static String addRate(String userId , String orgId , int rate) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		params.add(new BasicNameValuePair("userid", userId));
		params.add(new BasicNameValuePair("orgid", orgId));
		params.add(new BasicNameValuePair("rate", String.valueOf(rate)));
		String result = Send("rate/add", params);
		Utils.log(TAG, "Result : "+result);
		return result;
	}

	/**
	 * Sends four fields even though the list starts with capacity 3; ArrayList grows, so all four
	 * are posted.
	 */
	public static String addReview(String userId , String orgId ,String body,int rate) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		params.add(new BasicNameValuePair("userid", userId));
		params.add(new BasicNameValuePair("orgid", orgId));
		params.add(new BasicNameValuePair("body", body));
		params.add(new BasicNameValuePair("rate", String.valueOf(rate)));
		String result = Send("review/add", params);
		Utils.log(TAG, "Result : "+result);
		return result;
	}

	/**
	 * Posts the same three fields as deleteWish to a different path and returns the raw body.
	 */
	public static String addWish(String userId , String orgId , String  type) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		params.add(new BasicNameValuePair("userid", userId));
		params.add(new BasicNameValuePair("orgid", orgId));
		params.add(new BasicNameValuePair("type", type));
		String result = Send("WishList/add", params);
		Utils.log(TAG, "Result : "+result);
		return result;
	}

	public static String deleteWish(String userId , String orgId , String  type) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		params.add(new BasicNameValuePair("userid", userId));
		params.add(new BasicNameValuePair("orgid", orgId));
		params.add(new BasicNameValuePair("type", type));
		String result = Send("WishList/deleteWish", params);
		Utils.log(TAG, "Result : "+result);
		return result;
	}

	/**
	 * The GET query uses camelCase keys, unlike the lowercase keys addWish posts. A failed request
	 * or a non-object body gives null.
	 */
	public static Wish getWish(String userId , String orgId , String  type) {
		String url = "";
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("orgId", orgId));
		params.add(new BasicNameValuePair("type", type));
		url = addParamsToUrl("WishList/getWishList", params);
		String resultStr = SendGet(url);
		Utils.log(TAG, "resulStr : "+resultStr);

		Wish result = null;
		try {
			JSONObject jsonObj = new JSONObject(resultStr);
			if(jsonObj != null){
				result = new Wish(jsonObj, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Utils.log(TAG, "Result : "+result);
		return result;
	}


	/**
	 * Posts the password as a plain form field. The result is the raw body, or "" on failure.
	 */
	public static String userRegisterLocal(String username , String email , String password) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		String result = Send("user/RegisterLocalUser", params);
		Utils.log(TAG, "Result : "+result);
		return result;
	}

	/**
	 * The log line includes every field except oauth. The oauth token is still sent in the form
	 * body.
	 */
	public static String userRegisterExternal(String username , String email , String imageUrl , String loginType , String oauth) {
		Utils.log(TAG, "username "+username+" email "+email+" imageUrl "+imageUrl+" loginType "+loginType);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("imageUrl", imageUrl));
		params.add(new BasicNameValuePair("loginType", loginType));
		params.add(new BasicNameValuePair("oauth", oauth));
		String result = Send("user/RegisterExternalUser", params);
		Utils.log(TAG, "Result : "+result);
		return result;
	}

	/**
	 * The first argument is posted under the key "email". Returns null if the body is empty (a
	 * failed request) or not a JSON object.
	 */
	public static User userValidate(String username , String password) {
		User result = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		params.add(new BasicNameValuePair("email", username));
		params.add(new BasicNameValuePair("password", password));
		String resultStr = Send("user/Validate", params);
		try {
			if (!Utils.isStringEmpty(resultStr)) {
				JSONObject jsonObj = new JSONObject(resultStr);
				result = new User(jsonObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Utils.log(TAG, "Result : "+result);
		return result;
	}

	/**
	 * Returns the list at once. executeAsync fills it later from the SDK callback, so the caller
	 * sees an empty list at return and the list is filled afterward, on a different thread. A
	 * session that is not open gives an empty list that never fills. A null session throws a
	 * NullPointerException.
	 */
	public static List<TaggableFriend> getFbTaggableFriends(Session session) {
		Utils.log(TAG, "************* getFbTaggableFriends ***********");
		final List<TaggableFriend> result = new ArrayList<TaggableFriend>();
		if(session.getState().isOpened()){
			Bundle parameters = new Bundle();
			// Asks the Graph API for each friend's id, name and a picture sized 200 by 200.
			parameters.putString("fields", "id,name,picture.width(200).height(200)");
			Request request = new Request(session,"/me/taggable_friends",parameters, HttpMethod.GET, new Request.Callback() {

				@Override
				public void onCompleted(Response response) {
					Utils.log(TAG, response.toString());
					GraphObject graphObject = response.getGraphObject();
					if(graphObject != null){
						JSONObject jsonObject = graphObject.getInnerJSONObject();
						String data = null;
						// This unbraced if covers only the try. When "data" is missing or null,
						// data stays null, the isEmpty check below skips parsing, and the code
						// after it still runs.
						if(!jsonObject.isNull("data"))
							try {
								data = jsonObject.getString("data");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							TaggableFriend item;
							JSONArray entries = null;
							if(!TextUtils.isEmpty(data)){
								try {
									entries = new JSONArray(data);
									Utils.log(TAG, "List count "+entries.length());
									// Items are added to the list already returned to the caller,
									// and a JSONException stops the loop with the earlier items
									// kept.
									for (int i = 0; i < entries.length(); i++) {
										JSONObject jsonObj = entries.getJSONObject(i);
										item = new TaggableFriend(jsonObj);
										result.add(item);
										Utils.log(TAG, "item "+item.toString());
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Logs the full Graph response, including names and picture links,
							// whether or not parsing succeeded.
							String taggableFriendsJson = jsonObject.toString();
							Utils.log(TAG, taggableFriendsJson);
					}else{
						Utils.log(TAG, "getFbTaggableFriends return null");
					}
				}
			});
			request.executeAsync();
		}else{
			Utils.log(TAG, "getFbTaggableFriends close FB");
		}
		return result;
	}
}
