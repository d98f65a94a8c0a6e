/*
 * Posts form requests to the configured API through one loopj client, parses each JSON reply into
 * an RpcResult (header "h", body "b" with pager "p", "rows" and "extra") and hands it to a
 * listener. The cookie store sits in a static field, so every instance shares it and its cookies
 * can be exported as a Cookie header. Handles of started requests are kept in a list that is
 * pruned before each post and cancelled by onDestroy. A picked-image chain reuses the same post
 * path: it re-encodes the first entry without a key to a temporary JPEG, uploads it and stores the
 * returned key. It repeats this until no entry lacks a key or one step fails.
 */
package renneren.com.o2o.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;
import com.vellavo.tw.util.TwUtil;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import renneren.com.o2o.util.FileUtil;
import renneren.com.o2o.util.ImageUtil;
import renneren.com.o2o.util.StringUtil;
import renneren.info.wangchen.simplehud.SimpleHUD;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rpc {
	/**
	 * Set as httperrcode when a reply arrived but could not be parsed; showError tests for it to
	 * show the stored message instead of the generic network text.
	 */
	public static final int JSONEXCEPTCODE = 13579;

	public static enum RequestMode {
		Refresh, LoadMore
	}

	/**
	 * Each request runs in a context of its own over the client's shared one (cookies): loopj
	 * hands every request the same context, where a request can read the connection another one
	 * has already given back and fail with "Connection has been shut down".
	 */
	AsyncHttpClient http = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
				Context context) {
			// BasicHttpContext with a parent falls back to the parent for attributes it lacks, so
			// the shared cookie store is still found while per-request attributes stay in the new
			// context.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest,
					contentType, responseHandler, context);
		}
	};
	/**
	 * Handles of posts started by this instance; finished or cancelled ones are dropped before
	 * each new post, and the rest are cancelled in onDestroy.
	 */
	ArrayList<RequestHandle> requestHandles = new ArrayList<RequestHandle>();
	/**
	 * Overwritten by every startRpcUrl or startDownloadUrl call, so it holds the start time of the
	 * latest one.
	 */
	public long begin_time;
	public Context mContext;
	/**
	 * Created by the first Rpc constructed and reused by all later ones; getCookies and getHeaders
	 * need an Rpc to have been built first.
	 */
	static PersistentCookieStore s_myCookieStore;

	public Rpc(Context context) {
		if (s_myCookieStore == null)
			s_myCookieStore = new PersistentCookieStore(context);
		http.setCookieStore(s_myCookieStore);
		mContext = context;
	}

	public static class Pager {
		public int pageIndex = 0;
		public int pageSize = 20;
		public int totalCount = 0;

		/**
		 * Missing "pi", "ps" or "tc" keys become 0 through optInt, so pageSize is 0, not the field
		 * default of 20, when "ps" is absent; null input gives null.
		 */
		public static Pager fromJo(JSONObject jo) {
			if (jo != null) {
				Pager pager = new Pager();
				pager.pageIndex = jo.optInt("pi");
				pager.pageSize = jo.optInt("ps");
				pager.totalCount = jo.optInt("tc");
				return pager;
			}
			return null;
		}

		/**
		 * Example: pi=1, ps=20, tc=41 gives 40 < 41, true; tc=40 gives false. With ps 0 (absent
		 * "ps") it is true whenever tc > 0.
		 */
		public boolean hasMore() {
			return (pageIndex + 1) * pageSize < totalCount;
		}
	}

	public static class Header {
		public int err;
		public String errmsg;

		/**
		 * "e" is the server error code, where 0 counts as success in isSucceed; optString gives an
		 * empty errmsg when "emsg" is absent.
		 */
		public static Header fromJo(JSONObject jo) {
			if (jo != null) {
				Header header = new Header();
				header.err = jo.optInt("e");
				header.errmsg = jo.optString("emsg");
				return header;
			}
			return null;
		}
	}

	public static class RpcResult {
		/**
		 * True only means the transport and the JSON parse went through; isSucceed also needs a
		 * header whose err is 0.
		 */
		public boolean succeed = false;
		public JSONObject responseJo;

		public Header header;
		public JSONObject body;
		public Pager pager;

		public JSONArray rows;
		public JSONObject extra;

		/**
		 * -1 after a transport failure, JSONEXCEPTCODE after a parse failure, 0 after a parsed
		 * reply.
		 */
		public String httperrmsg;
		public int httperrcode;

		public boolean isSucceed() {
			return succeed && header != null && header.err == 0;
		}

	}

	/**
	 * Posted on the default EventBus after the listener has run, each time a reply body carries an
	 * "extra" object.
	 */
	public static class RpcExtraEvent {
		public JSONObject jo;

		public RpcExtraEvent(JSONObject jo) {
			this.jo = jo;
		}
	}

	public static interface RpcResultListener {
		public void onRpcResult(RpcResult result);
	}

	public static interface RpcDownloadResultListener {
		/**
		 * On failure, file and headers are both null.
		 */
		public void onRpcResult(RpcResult result, File file,org.apache.http.Header[] headers);
	}

	public void logout() {

	}


	public static List<Cookie> getCookies() {
		return s_myCookieStore.getCookies();
	}

	/**
	 * Joins cookies as name=value pairs; a store with a=1 and b=2 gives "Cookie: a=1; b=2", and an
	 * empty store gives an empty value.
	 */
	public static Map<String, String> getHeaders() {
		List<Cookie> cookies = getCookies();
		Map<String, String> cookiesMap = new HashMap<String, String>();
		StringBuilder cookie = new StringBuilder();
		for (int i = 0; i < cookies.size(); i++) {
			if (i > 0) {
				cookie.append("; ");
			}
			cookie.append(cookies.get(i).getName() + "=" + cookies.get(i).getValue());
		}
		cookiesMap.put("Cookie", cookie.toString());
		return cookiesMap;
	}

	public void clearCookies() {
		if (s_myCookieStore != null) {
			s_myCookieStore.clear();
		}
	}


	/**
	 * 取消请求
	 */
	public void cancel() {
		// Cancels through the client and may interrupt running requests; their handles stay in
		// requestHandles until the next prune.
		http.cancelAllRequests(true);
	}

	public void onDestroy() {
		// Only handles still in the list are cancelled; pruned ones had already finished or been
		// cancelled.
		for (RequestHandle requestHandle : requestHandles) {
			requestHandle.cancel(true);
		}
	}

	public static class PickedImageInfo {
		public String filename;
		public Bitmap bmp;
		public String key;
	}

	public static interface UploadPickedImageInfosListener {
		public void onUploadPickedImageInfosBegin(
				ArrayList<PickedImageInfo> pickedImageInfos);

		public void onUploadPickedImageInfosEnd(
				ArrayList<PickedImageInfo> pickedImageInfos);

		public void onUploadPickedImageInfosSucceed(
				ArrayList<PickedImageInfo> pickedImageInfos);

		public void onUploadPickedImageInfosFailed(
				ArrayList<PickedImageInfo> pickedImageInfos, RpcResult result);

		public void onUploadPickedImageInfosProgress(int fileIndex,
				float percent, ArrayList<PickedImageInfo> pickedImageInfos);
	}

	static public interface UploadImageRpcResultListener {
		public void onRpcResult(RpcResult result, String key,
				HashMap<String, String> imageUrlsMap);
	}

	/**
	 * State of the upload chain, live from startUploadPickedImageInfos until the chain ends; being
	 * per instance, one Rpc can drive only one chain at a time.
	 */
	ArrayList<PickedImageInfo> uploadPickedImageInfos;
	UploadPickedImageInfosListener uploadPickedImageInfosListener;
	Context uploadPickedImageInfos_context;
	int uploadPickedImageInfos_maxedge;
	int uploadPickedImageInfos_compressFactor;
	boolean water_mark;

	/**
	 * Called only when the chain succeeds; maxedge, compressFactor and water_mark are not reset
	 * and are overwritten by the next start.
	 */
	void clearPickedImageInfos() {
		uploadPickedImageInfos = null;
		uploadPickedImageInfosListener = null;
		uploadPickedImageInfos_context = null;

	}

	public void startUploadPickedImageInfos(Context context, int maxedge,
			int compressFactor, boolean water_mark,
			ArrayList<PickedImageInfo> pickedImageInfos,
			UploadPickedImageInfosListener listener) {
		this.water_mark = water_mark;
		uploadPickedImageInfos_context = context;
		uploadPickedImageInfos_maxedge = maxedge;
		uploadPickedImageInfos_compressFactor = compressFactor;
		uploadPickedImageInfos = pickedImageInfos;
		uploadPickedImageInfosListener = listener;

		// An entry counts as done once its key is non-empty, so an empty list, or one whose
		// entries all have keys, reports success at once without Begin or End.
		if (getNextNeedUpload() == null) {
			uploadPickedImageInfosListener
					.onUploadPickedImageInfosSucceed(uploadPickedImageInfos);
			clearPickedImageInfos();
		} else {
			uploadPickedImageInfosListener
					.onUploadPickedImageInfosBegin(uploadPickedImageInfos);
			uploadNext();
		}
	}

	PickedImageInfo getNextNeedUpload() {
		// Returns the first keyless entry in list order, which makes list order the upload order.
		for (PickedImageInfo pickedImageInfo : uploadPickedImageInfos) {
			if (StringUtil.isEmpty(pickedImageInfo.key)) {
				return pickedImageInfo;
			}
		}
		return null;
	}

	void uploadNext() {
		final PickedImageInfo pii = getNextNeedUpload();
		// The position in the list identifies the file for progress; only 0 percent is reported
		// here.
		int fileIndex = uploadPickedImageInfos.indexOf(pii);
		uploadPickedImageInfosListener.onUploadPickedImageInfosProgress(
				fileIndex, 0f, uploadPickedImageInfos);

		String filename = pii.filename;
		// Names the temp file after the current millisecond under the application's tempRootDir;
		// the application context must be an O2oApplicationBase.
		final String tmpfilename = ((O2oApplicationBase) uploadPickedImageInfos_context
				.getApplicationContext()).tempRootDir
				+ "/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		// A null from saveJpeg means re-encoding failed; End and then Failed are called with a
		// null result, so listeners must accept null there.
		if (ImageUtil.saveJpeg(filename, tmpfilename,
				uploadPickedImageInfos_maxedge,
				uploadPickedImageInfos_compressFactor) == null) {
			uploadPickedImageInfosListener
					.onUploadPickedImageInfosEnd(uploadPickedImageInfos);
			uploadPickedImageInfosListener.onUploadPickedImageInfosFailed(
					uploadPickedImageInfos, null);
		} else {

			startUploadImage(tmpfilename, water_mark,
					new UploadImageRpcResultListener() {

						@Override
						public void onRpcResult(RpcResult result, String key,
								HashMap<String, String> imageUrlsMap) {
							// The temp file is removed on both outcomes, before the branch.
							FileUtil.deleteFilename(tmpfilename);
							if (result.isSucceed()) {
								// Setting the key marks this entry done so the next search skips
								// it; each upload starts only from the previous one's callback, so
								// they run one at a time.
								pii.key = key;
								if (getNextNeedUpload() != null) {
									uploadNext();
								} else {
									uploadPickedImageInfosListener
											.onUploadPickedImageInfosEnd(uploadPickedImageInfos);
									uploadPickedImageInfosListener
											.onUploadPickedImageInfosSucceed(uploadPickedImageInfos);
									clearPickedImageInfos();
								}
							} else {
								// The chain stops here; entries already uploaded keep their keys,
								// so starting again with the same list resumes at the first
								// keyless entry.
								uploadPickedImageInfosListener
										.onUploadPickedImageInfosEnd(uploadPickedImageInfos);
								uploadPickedImageInfosListener
										.onUploadPickedImageInfosFailed(
												uploadPickedImageInfos, result);
							}

						}
					});
		}

	}

	void startUploadImage(String filename, boolean water_mark,
			final UploadImageRpcResultListener listener) {
		startRpcUploadImage("/Uri/upload_image", filename, water_mark,
				new RequestParams(), new RpcResultListener() {

					@Override
					public void onRpcResult(RpcResult result) {
						if (result.isSucceed()) {
							// optString returns an empty string for an absent key, so all four
							// size names get an entry in the map.
							String key = result.body.optString("image_key");
							String o = result.body.optString("o");
							String s = result.body.optString("s");
							String m = result.body.optString("m");
							String l = result.body.optString("l");
							HashMap<String, String> urlsMap = new HashMap<String, String>();

							if (o != null) {
								urlsMap.put("o", o);
							}
							if (s != null) {
								urlsMap.put("s", s);
							}
							if (m != null) {
								urlsMap.put("m", m);
							}
							if (l != null) {
								urlsMap.put("l", l);
							}
							listener.onRpcResult(result, key, urlsMap);
						} else {
							// Failure passes a null key and a null map.
							listener.onRpcResult(result, null, null);
						}
					}
				});
	}

	public void startRpcId(String rpcid, RpcParams ajaxParams,
			RpcResultListener listener) {
		startRpcId(O2oConfigBase.RPC_API(), rpcid, ajaxParams, listener);
	}

	public void startRpcId(String rpc_api, String rpcid,
			RpcParams ajaxParams, RpcResultListener listener) {
		// The id is appended to the base URL with nothing between them, so any separator must
		// already be part of one of them.
		startRpcUrl(rpc_api + rpcid, rpcid, ajaxParams, listener);
	}

	public void startRpcUrl(String url, String rpcid,
			RpcParams ajaxParams, RpcResultListener listener) {
		TwUtil.log_e("protocol", url);
		begin_time = System.currentTimeMillis();
		RpcAjaxCallBack callBack = new RpcAjaxCallBack(begin_time, mContext,
				rpcid, listener);
		// Pruning before adding keeps the list from filling up with finished handles.
		removeFinishedHandles();
		RequestHandle requestHandle = http.post(url,
				ajaxParams.buildRequestParams(), callBack);
		requestHandles.add(requestHandle);

	}

	public void startDownloadRpcId(String rpcid, RpcParams ajaxParams,
			RpcDownloadResultListener listener) {
		// Same base URL as startRpcId, but the reply body is written to a file instead of being
		// parsed.
		startDownloadUrl(O2oConfigBase.RPC_API() + rpcid, rpcid, ajaxParams,
				listener);
	}

	public void startDownloadUrl(String url, String rpcid,
			RpcParams ajaxParams, RpcDownloadResultListener listener) {
		TwUtil.log_e("protocol", url);
		begin_time = System.currentTimeMillis();
		RpcDownloadCallBack callBack = new RpcDownloadCallBack(begin_time,
				mContext, rpcid, listener);
		removeFinishedHandles();
		RequestHandle requestHandle = http.post(url,
				ajaxParams.buildRequestParams(), callBack);
		requestHandles.add(requestHandle);

	}

	void removeFinishedHandles() {
		ArrayList<RequestHandle> toRemove = new ArrayList<RequestHandle>();
		for (RequestHandle requestHandle : requestHandles) {
			if (requestHandle.isFinished() || requestHandle.isCancelled()) {
				toRemove.add(requestHandle);
			}
		}
		requestHandles.removeAll(toRemove);
	}

	/*
	 * 以下部分美化json 可以帮助我们在调试中查看json数据
	 */
	/**
	 * 向 sb 追加 indentCount 个制表符作为缩进。
	 * 
	 * @param sb
	 *            就是为存储json 的StringBuilder
	 * @param indentCount
	 *            缩进层数
	 */
	private static void addIndentBlank(StringBuilder sb, int indentCount) {
		for (int i = 0; i < indentCount; i++) {
			sb.append('\t');

		}
	}

	/**
	 * 遇到 { [ 后换行并增加缩进，遇到 } ] 前换行并减少缩进，遇到逗号后换行
	 * （前一个字符是反斜杠的逗号不换行）。
	 * 
	 * @param inputString
	 *            为我们要美化的字符串
	 * @return 返回我们美化的结果，输入为空时返回空字符串
	 */
	public static String formatJson(String inputString) {

		if (inputString == null || "".equals(inputString)) {
			return "";
		}
		// Characters are handled without tracking quotes, so braces and commas inside string
		// values are laid out too. Example: {"a":[1,2]} gives the lines {, tab "a":[, two tabs 1,
		// two tabs 2, tab ] and }.
		char[] inArray = inputString.toCharArray();
		int asc = 0;
		StringBuilder sb = new StringBuilder();
		char current = 0;
		int indentDepth = 0;
		for (int i = 0; i < inArray.length; i++) {
			current = inArray[i];
			switch (current) {

			case '{':
			case '[':
				sb.append(current);
				sb.append('\n');
				indentDepth++;
				addIndentBlank(sb, indentDepth);
				break;
			case '}':
			case ']':
				sb.append('\n');
				indentDepth--;
				addIndentBlank(sb, indentDepth);
				sb.append(current);
				break;
			case ',':
				sb.append(current);
				// asc holds the previous character, so a comma right after a backslash is left on
				// the same line.
				if (asc != '\\') {
					sb.append('\n');
					addIndentBlank(sb, indentDepth);
				}
				break;
			default:
				sb.append(current);

			}
			asc = current;
		}
		return sb.toString();
	}

	public static void formatToLogHoleJsonNoException(String json, String tag) {
		try {
			formatToLogHoleJson(json, tag);
		} catch (IOException e) {
			TwUtil.log_e("ioexception", e.getMessage());
		}

	}

	/**
	 * Logs the formatted JSON one line per log call under the given tag.
	 */
	public static void formatToLogHoleJson(String json, String tag)
			throws IOException {
		String formatedJson = formatJson(json);

		BufferedReader br = new BufferedReader(new InputStreamReader(
				new ByteArrayInputStream(formatedJson.getBytes())));
		while (true) {
			String line = br.readLine();
			if (line == null) {
				break;
			}
			TwUtil.log_e(tag, line);
		}
		br.close();
	}

	static class RpcAjaxCallBack extends TextHttpResponseHandler {
		long begin_time;
		Context mContext;
		static final String _network_request_time = "network_request_time";
		String rpcid;
		public RpcResultListener listener;

		public RpcAjaxCallBack(long begin_time, Context thiss, String rpcid,
				RpcResultListener listener) {
			this.begin_time = begin_time;
			mContext = thiss;
			this.rpcid = rpcid;
			this.listener = listener;
		}

		/**
		 * Applied to the "rpc_data" string before it is parsed; it returns its argument unchanged.
		 */
		String decrypt(String r) {
			return r;
		}

		@Override
		public void onFailure(int statusCode, org.apache.http.Header[] headers,
				String responseString, Throwable exception) {
			TwUtil.log_protocol("-------------------request failed begin--------"
					+ rpcid + "-------------------");

			TwUtil.log_protocol(String.format("errorNo=%d  strMsg=%s", 1, exception.getLocalizedMessage()));
			TwUtil.log_protocol("-------------------response failed end-------------------");

			if (listener != null) {
				RpcResult result = new RpcResult();
				result.succeed = false;
				// -1 marks a transport failure; showError then shows fixed network text.
				result.httperrcode = -1;
				result.httperrmsg = exception.getLocalizedMessage();
				listener.onRpcResult(result);
			}
		}

		/**
		 * Inflates zlib data and decodes it as UTF-8; any exception returns an empty string,
		 * because str is set only after all bytes are read.
		 */
		public String decompress(byte[] value) {
			String str = "";
			try {
				ByteArrayInputStream in = new ByteArrayInputStream(value);
				InflaterInputStream ziin = new InflaterInputStream(in);
				ByteArrayOutputStream bout = new ByteArrayOutputStream();

				byte[] buffer = new byte[1024];
				int offset = ziin.read(buffer);
				while (offset > 0) {
					bout.write(buffer, 0, offset);

					offset = ziin.read(buffer);
				}
				bout.flush();
				byte[] strByte = bout.toByteArray();
				str = new String(strByte, "UTF-8");
			} catch (Exception e) {

			}

			return str;

		}

		@Override
		public void onSuccess(int statusCode, org.apache.http.Header[] headers,
				String responseString) {
			TwUtil.log_protocol("-------------------response json begin-----"
					+ rpcid + "-------------------");

			// Only the first 200 characters of a long reply are formatted and logged.
			if (responseString.length() > 200) {
				TwUtil.log_protocol(formatJson(responseString.substring(0, 200)));
			}else
				TwUtil.log_protocol(formatJson(responseString));
			TwUtil.log_protocol("-------------------response json end-------------------");
			if (listener != null) {
				RpcResult result = new RpcResult();
				result.succeed = true;
				result.httperrcode = 0;
				try {
					JSONObject jo = new JSONObject(responseString);
					result.responseJo = jo;
					// When the reply wraps its payload in "rpc_data", that string is parsed as the
					// real reply and replaces responseJo.
					if (jo.has("rpc_data")) {
						String rpcData = jo.optString("rpc_data");
						rpcData = decrypt(rpcData);
						TwUtil.log_protocol(rpcData);
						jo = new JSONObject(rpcData);
						result.responseJo = jo;
					}

					// A missing "h" leaves header null, so isSucceed is false even though succeed
					// is true.
					result.header = Header.fromJo(jo.optJSONObject("h"));
					if (jo.has("b")) {
						// getJSONObject throws JSONException when "b" is not an object, which
						// leads to the catch below.
						result.body = jo.getJSONObject("b");
						result.pager = Pager.fromJo(result.body
								.optJSONObject("p"));
						result.rows = result.body.optJSONArray("rows");
						result.extra = result.body.optJSONObject("extra");
					}
					// The listener runs before the EventBus post, so subscribers see "extra" after
					// the caller has handled the result.
					listener.onRpcResult(result);
					if (result.extra != null) {
						EventBus.getDefault().post(new RpcExtraEvent(result.extra));
					}
					jo.has("e");

				} catch (JsonSyntaxException e) {
					// Each parse failure sets the same code and message and then logs the whole
					// reply.
					result.succeed = false;
					result.httperrcode = JSONEXCEPTCODE;
					result.httperrmsg = "数据异常";
					listener.onRpcResult(result);
					e.printStackTrace();
					formatToLogHoleJsonNoException(responseString,
							"protocal,jsonSynExp");
				} catch (JSONException e) {
					result.succeed = false;
					result.httperrcode = JSONEXCEPTCODE;
					result.httperrmsg = "数据异常";
					listener.onRpcResult(result);
					e.printStackTrace();
					formatToLogHoleJsonNoException(responseString,
							"protocal,JSONException");
				}catch (OutOfMemoryError e) {
					result.succeed = false;
					result.httperrcode = JSONEXCEPTCODE;
					result.httperrmsg = "数据异常";
					listener.onRpcResult(result);
					e.printStackTrace();
					formatToLogHoleJsonNoException(responseString,
							"protocal,OutOfMemoryError");
				}
			}
		}

	}

	public void startRpcUploadImage(String url, String filename,
			boolean waterMark, RequestParams ajaxParams,
			RpcResultListener listener) {
		String allUrl = O2oConfigBase.RPC_API() + url;
		try {
			// If adding the file fails, the exception is swallowed and the post still goes out
			// without those fields.
			ajaxParams.put("image", new File(filename));
			ajaxParams.put("water_mark", waterMark ? 1 : 0);
		} catch (Exception e) {

		}
		// The relative URL stands in as the id in the callback's log lines.
		RpcAjaxCallBack callBack = new RpcAjaxCallBack(
				System.currentTimeMillis(), mContext, url, listener);
		removeFinishedHandles();
		RequestHandle requestHandle = http.post(allUrl, ajaxParams, callBack);
		requestHandles.add(requestHandle);
	}

	static class RpcDownloadCallBack extends FileAsyncHttpResponseHandler {
		long begin_time;
		Context mContext;
		String rpcid;
		public RpcDownloadResultListener listener;

		public RpcDownloadCallBack(long begin_time, Context thiss,
				String rpcid, RpcDownloadResultListener listener) {
			// With a context, the loopj file handler writes the body to a temporary file it
			// creates from that context.
			super(thiss);
			this.begin_time = begin_time;
			mContext = thiss;
			this.rpcid = rpcid;
			this.listener = listener;
		}

		@Override
		public void onFailure(int statusCode, org.apache.http.Header[] headers,
				Throwable throwable, File errorResponse) {
			if (listener != null) {
				RpcResult result = new RpcResult();
				result.succeed = false;
				result.httperrcode = -1;
				result.httperrmsg = throwable.getLocalizedMessage();
				listener.onRpcResult(result, null,null);
			}
		}

		@Override
		public void onSuccess(int statusCode, org.apache.http.Header[] headers, File file) {
			if (listener != null) {
				RpcResult result = new RpcResult();
				result.succeed = true;
				result.httperrcode = 0;
				listener.onRpcResult(result, file,headers);

			}
		}
	};

	public static void showError(Context context, Rpc.RpcResult result) {
		showError(context, result, Toast.LENGTH_SHORT);
	}

	public static void showError(Context context, Rpc.RpcResult result,
			int durationShort) {
		// Order of choice: a server error with a message, then a parse failure's own message, then
		// fixed network text.
		if (result.header != null && result.header.err != 0
				&& !StringUtil.isEmpty(result.header.errmsg)) {
			// The replacement is written into the result's header, so it stays in the result after
			// this call.
			if ("发生错误".equals(result.header.errmsg)) {
				result.header.errmsg = "失败";
			}
			TwUtil.log_e("error_msg", result.header.errmsg);
			TwUtil.log_e("error_code", result.header.err + "");
			// Server errors are shown with SimpleHUD; the other cases use a Toast.
			SimpleHUD.showErrorMessage(context, result.header.errmsg);
		} else if (result.httperrmsg != null && result.httperrmsg.length() > 0
				&& result.httperrcode == JSONEXCEPTCODE) {
			TwUtil.log_e("error_msg", result.httperrmsg);
			TwUtil.log_e("error_code", result.httperrcode + "");
			Toast.makeText(context, result.httperrmsg, durationShort).show();

		} else if (result.httperrmsg != null && result.httperrmsg.length() > 0) {
			TwUtil.log_e("error_msg", result.httperrmsg);
			TwUtil.log_e("error_code", result.httperrcode + "");
			// Transport failures show fixed text; the exception message only goes to the log.
			Toast.makeText(context, "网络异常", durationShort).show();
		} else {
			Toast.makeText(context, "网络异常", durationShort).show();
		}
	}
}
