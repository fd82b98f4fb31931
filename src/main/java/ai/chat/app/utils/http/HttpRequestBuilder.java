/*
 * Collects the settings of one HTTP request through chained setters that each return the builder,
 * and build hands the builder to HttpRequestTask. Classes in this package, RequestFactory above
 * all, read the protected and package fields directly, so the builder is the state shared between
 * setup and request assembly. It also tracks codes: recordCode keeps a de-duplicated list plus the
 * latest code, and RequestFactory uses getLastCode to pick how the params are signed. Subclasses
 * supply setSuccessCallback.
 */
package ai.chat.app.utils.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import http.HttpClientHolder;
import app.settings.HttpLoadingMode;
import app.settings.HttpMethod;
import app.settings.NetworkType;
import app.settings.ToggleState;
import app.util.CollectionUtils;

public abstract class HttpRequestBuilder {

	public interface TextCallback {
		void onText(String response);
	}

	public interface FailureCallback {
		void onFailure(int status, String message);
	}

	public interface JsonCallback {
		void onJson(JSONObject json);
	}

	public interface SuccessCallback {
		void onSuccess(JSONObject response,long serverTime);
	}

	public interface FinishCallback {
		void onBeforeRequest();
	}

	// 用于检查该请求是否有效
	public interface ValidityCheck {
		boolean isValid();
	}

	protected Context context = null;
	protected ValidityCheck validityCheck;
	protected String url = "";
	protected HttpMethod method;
	protected String baseUrl = "";
	protected JsonCallback jsonCallback;
	protected String path = "";
	protected HashMap params = null; // 待请求请求内容
	protected HashMap headers = null; // 待请求Header内容
	protected ToggleState cacheMode = null;
	protected boolean debug;
	protected HttpLoadingMode loadingType = null;
	protected FinishCallback finishCallback;
	protected SuccessCallback successCallback;
	protected FailureCallback failureCallback;
	protected boolean showToast;
	protected boolean showError;
	protected boolean retryEnabled = false;
	protected boolean encrypted = false;
	protected boolean errorToastEnabled;
	protected int toastStyle;
	protected long timestamp;

	/**
	 * Defaults are GET, error toasts on, toast shown, cache disabled, no loading indicator and any
	 * network.
	 * url starts null, so create fills it with the configured default URL.
	 */
	public HttpRequestBuilder(Context context) {
		this.context = context;
		method = HttpMethod.GET;
		loadingType = HttpLoadingMode.HTTP_LOADING_NONE;
		errorToastEnabled = true;
		toastStyle = 0;
		debug = false;
		showToast = true;
		showError = false;
		maxAttempts = 1;
		networkType = NetworkType.Any;
		params = new HashMap();
		headers = new HashMap();
		url = null;
		tag = "";
		cacheMode = ToggleState.DISABLE;
		errorCallback = null;
		authToken = "";
		codeList = new ArrayList();
		this.secure = false;
		
		// 读取配置的签名 code
		int mode = HttpClientHolder.getConfig().getSignCode();
		// A configured sign code above zero is recorded at once, so getLastCode returns it for a
		// fresh builder. With zero or a negative value, lastCode stays 0, and RequestFactory signs
		// that the same way as 100014.
		if ( mode > 0) {
			recordCode(mode);
		}
	}

	public HttpRequestTask build() {
		return new HttpRequestTask(this);
	}

	public HttpRequestBuilder setUrl(String url) {
		this.url = url;
		return this;
	}
	
	public HttpRequestBuilder setMethod(HttpMethod method) {
		this.method = method;
		return this;
	}

	public abstract HttpRequestBuilder setSuccessCallback(SuccessCallback successCallback);

	public HttpRequestBuilder setFailureCallback(FailureCallback failureCallback) {
		this.failureCallback = failureCallback;
		return this;
	}

	public HttpRequestBuilder setLoadingMode(HttpLoadingMode loadingMode) {
		loadingType = loadingMode;
		return this;
	}

	public HttpRequestBuilder setFinishCallback(FinishCallback finishCallback) {
		this.finishCallback = finishCallback;
		return this;
	}

	public HttpRequestBuilder setPath(String path) {
		this.path = path;
		return this;
	}

	/**
	 * Null maps to ENABLE_VALID, not to the DISABLE the constructor starts with, so passing null
	 * does not restore the default.
	 */
	public HttpRequestBuilder setToggleState(ToggleState cacheMode) {
		this.cacheMode = cacheMode == null ? ToggleState.ENABLE_VALID : cacheMode;
		return this;
	}

	/**
	 * Values go into the builder's own map, and RequestFactory later adds _time and _sign to this
	 * same map when it signs.
	 */
	public HttpRequestBuilder addParam(String name, String value) {
		params.put(name, value);
		return this;
	}

	/**
	 * Replaces the map outright. With null, RequestFactory skips params, but a later addParam
	 * would throw NullPointerException.
	 */
	public HttpRequestBuilder setParams(HashMap params) {
		this.params = params;
		return this;
	}

	public HttpRequestBuilder setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
		return this;
	}
	
	public HttpRequestBuilder setJsonCallback(JsonCallback jsonCallback) {
		this.jsonCallback = jsonCallback;
		return this;
	}

	public HttpRequestBuilder setRetryEnabled(boolean retryEnabled) {
		this.retryEnabled = retryEnabled;
		return this;
	}

	public HttpRequestBuilder setAuthToken(String authToken) {
		this.authToken = authToken;
		return this;
	}

	/**
	 * Compares each recorded code as a long and skips null entries. Returns false at once when the
	 * list is null or empty.
	 */
	protected boolean containsCode(long curCode){
		if(CollectionUtils.isNullOrEmpty(codeList)){
			return false;
		}

		for(Integer code:codeList){
			if (code == null) {
				continue;
			}
			if ( code.longValue() == curCode ) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * True only when headers holds a non-empty value under web-agent. A value that is not a
	 * CharSequence makes the cast throw ClassCastException.
	 */
	public boolean hasWebAgent(){
		if(headers != null && !TextUtils.isEmpty((CharSequence) headers.get("web-agent"))){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * This sets errorToastEnabled and toastStyle only; retryEnabled is left as it was.
	 */
	public HttpRequestBuilder configureErrorToast(boolean enabled, int style) {
		errorToastEnabled = enabled;
		toastStyle = style;
		return this;
	}

	/**
	 * Created lazily by recordCode; it only answers whether a code was seen, while codeList keeps
	 * codes in the order they were first seen.
	 */
	private volatile SparseBooleanArray seenCodes;
	private volatile int lastCode = 0;
	/**
	 * Clears the seen set and lastCode but not codeList. containsCode still finds old codes, and
	 * recording one again appends it to codeList a second time.
	 */
	void resetCodes() {
		if (seenCodes != null) {
			seenCodes.clear();
		}
		lastCode = 0;
	}

	/**
	 * 记录 code，用于后续选择请求的签名方式。始终返回 true
	 */
	boolean recordCode(int code) {
		// Example: recording 100015, then 100017, then 100015 leaves codeList as [100015, 100017]
		// and lastCode as 100015, since a repeat only moves lastCode.
		if (seenCodes == null) seenCodes = new SparseBooleanArray();
		if (!seenCodes.get(code, false)) {
			// 新 code → 记录
			seenCodes.append(code, true);
			codeList.add(code);
			lastCode = code;
		} else {
			if (lastCode != code) {
				// code 虽存在，但上一次不是它
				lastCode = code;
			}
		}
		return true;
	}

	final int getLastCode() {
		return lastCode;
	}

	/**
	 * Whether a debug trace in the response lets special errors keep their message; on with
	 * showError.
	 */
	boolean isTraceEnabled() {
		return showError;
	}

	protected int maxAttempts;
	protected NetworkType networkType;
	protected String tag;

	protected TextCallback errorCallback;

	protected String authToken;

	private ArrayList<Integer> codeList;
	/**
	 * Package-private, so only classes in this package can change it; RequestFactory copies it
	 * into the request spec.
	 */
	boolean secure;

}
