/*
 * Turns a configured HttpRequestBuilder into an HttpRequest. create runs its checks in order, and
 * each failed check throws an HttpException with a kind set. It then fills in the default URL and
 * calls buildRequest. buildRequest assembles a RequestSpec with host, path, client headers, an
 * optional encoded auth token and the method. It then signs the params with the scheme picked by
 * the builder's last recorded code before adding them.
 */
package ai.chat.app.utils.http;

import ai.chat.sky.R;

import android.text.TextUtils;

import com.airbnb.lottie.RequestSigner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import okhttp3.internal.tls.MP4Parser;

import app.device.AppInfo;
import http.HttpClientHolder;
import http.ParamComparator;
import com.pelnoren.http.client.HttpClientConfig;
import app.language.LanguageManager;
import app.network.PrefStringCache;
import request.HttpRequest;
import request.RequestSpec;
import app.settings.HttpMethod;
import app.util.Base64Utils;
import app.util.Logger;
import app.util.NetworkState;
import app.util.PrefsProvider;
import app.util.StringDigest;

final class RequestFactory {

	private HttpRequest buildRequest(HttpRequestBuilder builder) {
		// The builder's own token wins, and the cached preference value is used only when that is
		// empty. A non-empty result is Base64-encoded for the authorize-token header.
		String auth = builder.authToken;
		if (TextUtils.isEmpty(auth)) {
			auth = PrefStringCache.getValue();
		}
		if (!TextUtils.isEmpty(auth)) {
			auth = Base64Utils.encode(auth);
		}

		// A non-empty baseUrl replaces url as the host, so url is only the fallback that create
		// fills from the config.
		RequestSpec.RequestSpecBuilder b = RequestSpec.newBuilder().setHost(TextUtils.isEmpty(builder.baseUrl) ? builder.url : builder.baseUrl).setPath(builder.path).setCacheMode(builder.cacheMode).setEncrypted(builder.encrypted)
				.addHeader("cli-wifi", NetworkState.getNetworkType() == 5 ? "1" : "0").addHeader("cli-app-lang", LanguageManager.getInstance().getLanguage().code);

		if (!TextUtils.isEmpty(auth))
			b.addHeader("authorize-token", auth);
		HttpMethod method = builder.method;
		// Methods other than GET and POST are sent as POST, with X-HTTP-Method-Override naming the
		// real method.
		if (method == HttpMethod.GET || method == HttpMethod.POST) {
			b.setMethod(method);
		} else {
			b.addHeader("X-HTTP-Method-Override", method.getValue()).setMethod(HttpMethod.POST);
		}

		if (builder.headers != null && builder.headers.size() > 0) {
			b.addHeaders(builder.headers);
		}
		if (builder.params != null && builder.params.size() > 0) {
			String sign = null;
			int code = builder.getLastCode();
			long nowTime = PrefsProvider.getAppPrefs().getTrueTimeSeconds();
			Logger.verboseTagged("httpX", "code:" + code);
			// 100017 signs locally, 0 or 100014 uses MP4Parser, and 100015 uses RequestSigner. Any
			// other code leaves sign null, so the params go unsigned.
			if (code == 100017) {
				sign = signParams(builder.params, nowTime);
			} else if (code == 0 || code == 100014) {
				MP4Parser parser = new MP4Parser();
				sign = parser.v(builder.context, builder.params, nowTime, builder.method.getValue(), builder.path, "1.0.2");
			} else if (code == 100015) {
				RequestSigner signer = new RequestSigner();
				sign = signer.sign(builder.context, builder.params, nowTime, builder.method.getValue(), builder.path, "1.0.2");
			}

			// 如果存在签名
			if (!TextUtils.isEmpty(sign)) {
				// Written into the builder's own map, so these keys stay there after the request
				// is built and are sent with the other params.
				builder.params.put("_time", String.valueOf(nowTime));
				builder.params.put("_sign", sign);
			}
			b.addParams(builder.params);
		}
		b.setSecure(builder.secure);
		return b.build();
	}

	@SneakyThrows
	private String signParams(HashMap<String, String> params, long nowTime) {
		// Joins key=value pairs with & in ParamComparator order, then appends |time|hash key and
		// returns the digest. Returns null for a null or empty map.
		if (params == null || params.size() <= 0) {
			return null;
		}

		StringBuilder paramsValueStr = new StringBuilder();
		Set<Map.Entry<String, String>> set = params.entrySet();
		List<Map.Entry<String, String>> paramMapList = new ArrayList<Map.Entry<String, String>>(set);
		if (paramMapList.size() > 1) {
			Collections.sort(paramMapList, new ParamComparator());
		}

		for (Iterator<Map.Entry<String, String>> it = paramMapList.iterator(); it.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			String key = entry.getKey();
			String value = entry.getValue();
			// An empty key throws HttpException with no kind set; @SneakyThrows lets it leave
			// without a throws clause.
			if (TextUtils.isEmpty(key)) {
				throw new HttpException(R.string.http_param_empty, new Throwable("paramMap key is null"));
			}
			paramsValueStr.append(key);
			paramsValueStr.append("=");
			// A null value signs as an empty string, so a=null and a= give the same digest.
			if (value == null) {
				value = "";
			}
			paramsValueStr.append(value);
			if (it.hasNext()) {
				paramsValueStr.append("&");
			}
		}
		// Example: sorted entries a=1 and b=null with time 1000 give a=1&b=|1000|<hash key> before
		// hashing.
		paramsValueStr.append("|").append(nowTime)
				.append("|").append(AppInfo.getHashKey());
		return new StringDigest().digest(paramsValueStr.toString());
	}

	/**
	 * The checks run in a fixed order: null builder, network type 0, empty path, then missing
	 * config. A null builder is therefore reported before any network check.
	 */
	@SneakyThrows
	HttpRequest create(HttpRequestBuilder builder) {
		HttpRequest httpUriRequest;
		HttpException httpAppException;

		/***************** 以下是各种参数检验工作 **********************/
		if (builder == null) {
			httpAppException = new HttpException(R.string.http_url_error, new Throwable("builder is null"));
			httpAppException.setHttpExceptionEnum(HttpException.HttpExceptionKind.HTTP_EXCEPTION_PARAM);
			throw httpAppException;
		}

		// 当前无网络
		if (NetworkState.getNetworkType() == 0) {
			httpAppException = new HttpException(R.string.http_network_none, new Throwable("network is unavailable"));
			httpAppException.setHttpExceptionEnum(HttpException.HttpExceptionKind.HTTP_EXCEPTION_NET_UNREACHABLE);
			throw httpAppException;
		}

		// url 是否为空
		if (TextUtils.isEmpty(builder.path)) {
			httpAppException = new HttpException(R.string.http_url_error, new Throwable("url is empty"));
			httpAppException.setHttpExceptionEnum(HttpException.HttpExceptionKind.HTTP_EXCEPTION_PARAM);
			throw httpAppException;
		}

		// 获取 http 客户端配置
		HttpClientConfig config = HttpClientHolder.getConfig();
		if (config == null) {
			httpAppException = new HttpException(R.string.http_url_error, new Throwable("httpClient is null"));
			httpAppException.setHttpExceptionEnum(HttpException.HttpExceptionKind.HTTP_EXCEPTION_BULID);
			throw httpAppException;
		}

		// Runs only after the config check, since the fallback URL comes from the config; a url
		// already set is kept.
		if (TextUtils.isEmpty(builder.url)) {
			builder.setUrl(config.getDefaultUrl());
		}

		if (!TextUtils.isEmpty(builder.baseUrl)) {
			builder.setBaseUrl(builder.baseUrl);
		}

		// 获取请求的HttpUriRequest实例
		httpUriRequest = buildRequest(builder);
		// A null spec from buildRequest is reported as a build failure rather than returned.
		if (httpUriRequest == null) {
			httpAppException = new HttpException(R.string.http_url_error, new Throwable("httpUriRequest is null"));
			httpAppException.setHttpExceptionEnum(HttpException.HttpExceptionKind.HTTP_EXCEPTION_BULID);
			throw httpAppException;
		}

		return httpUriRequest;
	}
}
