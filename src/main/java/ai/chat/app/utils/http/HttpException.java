/*
 * Checked exception that carries an Android string resource id for its user message plus the
 * wrapped cause. Its kind and request network start null and are filled in by setters after
 * construction. RequestFactory throws it from create with a kind set for each failed check, and
 * from signParams with no kind.
 */
package ai.chat.app.utils.http;

import app.settings.NetworkType;

public class HttpException extends Exception {

	private static final long serialVersionUID = -4401207870287762289L;

	public static enum HttpExceptionKind {
		HTTP_EXCEPTION_NET_UNREACHABLE, HTTP_EXCEPTION_PARAM, HTTP_EXCEPTION_BULID, // 参数错误或组装URL失败等、异常
		HTTP_EXCEPTION_SERVER_UNREACHABLE, // 服务器无法访问
		HTTP_EXCEPTION_TIMEOUT
		, HTTP_EXCEPTION_UNKNOWN; // 未知错误
	}

	private NetworkType mHttpNetEnum = null; // 此枚举表示异常时请求的网络
	private HttpExceptionKind mHttpExceptionEnum = null; // 请求异常时的种类枚举
	private final int messageStringResId;

	public HttpException(int messageStringResId, Throwable cause) {
		super(cause);
		this.messageStringResId = messageStringResId;
	}

	// 获取异常类型
	public HttpExceptionKind getHttpExceptionEnum() {
		return mHttpExceptionEnum;
	}

	// 返回请求异常时请求的网络
	public NetworkType getRequestHttpNetEnum() {
		return mHttpNetEnum;
	}

	// 设置异常类别
	public void setHttpExceptionEnum(HttpExceptionKind httpExceptionEnum) {
		mHttpExceptionEnum = httpExceptionEnum;
	}

	// 请求异常时的请求网络
	public void setRequestHttpNetEnum(NetworkType httpNetEnum) {
		mHttpNetEnum = httpNetEnum;
	}
}
