/*
 * Turns a gateway response into a single typed callback for the subclass. The base class's
 * parsingGatewayData first splits the raw string into status, message and content. If a random key
 * was given, the content is decrypted, and the resulting JSON is then checked against the keys and
 * the success value of the static ServiceResultManager. Locally detected problems use negative
 * codes, with text from APPResponseError: -800 for failed conversion, -801 for an empty or
 * unparsable body, -803 for a missing result key, and -900/-901 for transport errors. The decrypt
 * delegate and the result manager are static, so every handler shares them and they are set
 * through the static setters.
 */
package com.brinevik.mbank.sdk.ipv6test;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.brinevik.http.HttpResponseException;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.utils.StringUtil;
import com.brinevik.mobile.network.http.APPResponseDecryptDelegate;
import com.brinevik.mobile.network.http.APPResponseError;
import com.brinevik.mobile.network.http.OnSuccessException;
import com.brinevik.mobile.network.process.V1DataProcessor;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Headers;

/**
 * 网关请求响应回调，使用此响应器会对响应报文进行解密，并解析出响应状态码和信息。
 * 
 */
public abstract class APPIpv6ResponseHandler<T> extends
		AppGatewayBaseResponseHandler {

	/**
	 * 状态码是否等于成功，返回的T为null，只有当statusOnly=false时才会返回T。
	 * 
	 * @param result
	 */
	public abstract void onSuccess(T result);

	/**
	 * 失败
	 * 
	 * @param status
	 *            状态码
	 * @param message
	 *            信息
	 */
	public abstract void onFailure(String status, String message);

	/**
	 * Target type for Gson. It is only set by the constructors that take a class, and only read
	 * when statusOnly is false.
	 */
	private Class<T> responseClass;

	/**
	 * 是否只校验状态码，不转换响应对象
	 */
	private boolean statusOnly = true;

	/**
	 * 响应解密的代理
	 */
	private static APPResponseDecryptDelegate decryptDelegate;

	/**
	 * Decrypted body of the response, kept for getResponseString. It stays null when the body was
	 * empty or gateway parsing failed, because those paths return before it is assigned.
	 */
	private String rawResponse;

	/**
	 * Creates new instance of {@link APPIpv6ResponseHandler}. Uses default
	 * charset to decode response.
	 * 
	 */
	public APPIpv6ResponseHandler() {
		super();
		// Without a response class there is nothing to convert, so only the status decides success
		// and onSuccess receives null.
		statusOnly = true;
	}

	public APPIpv6ResponseHandler(String key) {
		super();
		// randomKey is inherited; a non-null value turns on decryption of the response body in
		// onSuccess.
		randomKey = key;
		statusOnly = true;
	}

	/**
	 * Creates new instance of {@link APPIpv6ResponseHandler}. Uses default
	 * charset to decode response.
	 * 
	 * @param responseClass
	 *            成功时，响应数据转换成的对象
	 */
	public APPIpv6ResponseHandler(Class<T> responseClass) {
		this(responseClass, "UTF-8", null);
	}

	/**
	 * Creates new instance of {@link APPIpv6ResponseHandler}.
	 * 
	 * @param responseClass
	 *            成功时，响应数据转换成的对象
	 * @param key
	 *            响应解密使用的密钥
	 */
	public APPIpv6ResponseHandler(Class<T> responseClass, String key) {
		this(responseClass, "UTF-8", key);
	}

	/**
	 * Creates new instance of {@link APPIpv6ResponseHandler}.
	 * 
	 * @param responseClass
	 *            成功时，响应数据转换成的对象
	 * @param charset
	 * @param key
	 */
	public APPIpv6ResponseHandler(Class<T> responseClass, String charset,
			String key) {
		super(charset);
		this.randomKey = key;
		this.responseClass = responseClass;
		// Passing a class switches to conversion mode, so a success status leads to onSuccess with
		// the Gson-converted object.
		statusOnly = false;
	}

	/**
	 * 处理响应数据成功
	 * 
	 * @param statusCode
	 *            HTTP status code
	 * @param headers
	 *            Response headers, if any
	 * @param responseString
	 *            String response data
	 */
	@Override
	public void onSuccess(int statusCode, Headers headers, String responseString) {
		// An empty body is reported as -801 before any parsing, so it never reaches the status
		// checks.
		if (StringUtil.isEmpty(responseString)) {
			Logs.d("APPRestIpv6Client", "接口返回:空");

			analyticsPost("-801");
			deliverError(-801);
			return;
		}
		ParsingData pd = parsingGatewayData(responseString);
		String status = pd.status;
		String message = pd.message;
		String body = pd.content;

		analyticsPost(status);

		// When gateway parsing fails, this method returns without calling either subclass
		// callback.
		if (pd.failed) {
			// 如果解析失败
			return;
		}

		// A null key means the content is used exactly as received.
		if (randomKey != null) {
			// For SM_V1 and SM_V2 the body is decrypted with the request's key (plain JSON stays as
			// it is); the decrypt delegate is used only for other algorithms.
			if ("SM_V1".equals(APPRestIpv6Client
					.getEncryptionAlgorithm())
					|| "SM_V2".equals(APPRestIpv6Client
							.getEncryptionAlgorithm())) {
				body = new V1DataProcessor(randomKey).decrypt(body);
				Logs.d("APPRestIpv6Client", "接口解密返回:" + body);

			} else if (decryptDelegate != null) {
				body = decryptDelegate.getDecryptString(body, randomKey);
				Logs.d("APPRestIpv6Client", "接口解密返回:" + body);

			}
		}

		// 保存解密后的报文
		this.rawResponse = body;
		try {
			Gson gson = new Gson();

			// getAsJsonObject throws IllegalStateException when the body is a JSON array or
			// primitive, and the catch below reports that as -801.
			JsonObject json = new JsonParser().parse(body).getAsJsonObject();

			// 如果实现了自定义的ServiceResultManager，重设服务端返回结果
			String statusKey = serviceResultManager.getStatusKey();
			// Status and message from the decrypted JSON replace the gateway-level ones only when
			// their keys are present. A JSON null message becomes an empty string, because
			// getAsString would throw on it.
			if (json.has(statusKey)) {
				status = json.get(statusKey).getAsString();
			}
			String messgaeKey = serviceResultManager.getMessgaeKey();
			if (json.has(messgaeKey)) {
				JsonElement jsonElement = json.get(messgaeKey);
				if (jsonElement.isJsonNull()) {
					message = "";
				} else {
					message = jsonElement.getAsString();
				}
			}

			if (statusOnly) {
				if (status.equals(serviceResultManager.getSuccessStatus())) {
					deliverSuccess(null);
				} else {
					onFailure(status, message);
				}
			} else {
				String resultKey = serviceResultManager.getResultKey();
				// Example with success status "0" and resultKey "data": for
				// {"code":"0","data":{...}} only the data object is converted; if data is absent,
				// -803 is delivered; if resultKey is empty, the whole object is converted.
				if (status.equals(serviceResultManager.getSuccessStatus())) {
					if (!StringUtil.isEmpty(resultKey)) {
						if (json.has(resultKey)) {
							// 如果含有resultKey指定的名称
							JsonElement jsonElement = json.get(resultKey);
							try {
								deliverSuccess(gson.fromJson(jsonElement,
										responseClass));
								return;
							} catch (JsonSyntaxException e) {
								// JSON that does not fit responseClass is reported as -800,
								// separate from the -801 used for unparsable text.
								deliverError(-800);
								return;
							}
						} else {
							deliverError(-803);
							return;
						}
					} else {
						try {
							deliverSuccess(gson.fromJson(json, responseClass));
							return;
						} catch (JsonSyntaxException e) {
							deliverError(-800);
							return;
						}
					}
				} else {
					onFailure(status, message);
				}
			}
		} catch (OnSuccessException e) {
			// Exceptions thrown by the subclass's onSuccess are rethrown to the caller instead of
			// being turned into an error callback.
			throw new IllegalArgumentException(e);
		} catch (JsonSyntaxException e) {
			// 解析错误
			deliverError(-801);
		} catch (IllegalStateException e) {
			deliverError(-801);
		} catch (Exception e) {
			deliverError(-801);
		}
	}

	@Override
	protected boolean parsingDataFailure(int code) {
		// Maps a base-class parse error code to onFailure with the matching message from
		// APPResponseError, and returns true.
		deliverError(code);
		return true;
	}

	@Override
	protected boolean onStatusFailure(String status, String message) {
		onFailure(status, message);
		return true;
	}

	@Override
	public void onFailure(int statusCode, Headers headers,
			String responseString, Throwable error) {
		Logs.e("Exception", error.getMessage(), error);

		// The HTTP error's status code becomes the failure code; if parsing it yields -1, the
		// generic code -900 is used instead.
		if (error instanceof HttpResponseException) {
			String status = String.valueOf(((HttpResponseException) error)
					.getStatusCode());
			analyticsPost(status);
			Logs.e("Exception",
					status + " : " + ((HttpResponseException) error).getMessage());
			int code = StringUtil.parseInt(status);
			if (code == -1)
				code = -900;
			deliverError(code);
		} else if (error instanceof SSLPeerUnverifiedException) {
			analyticsPost("-901");
			deliverError(-901);
		} else {
			// A zero status code is reported as -900; any other status is passed through
			// unchanged, so 503 gives onFailure("503", ...).
			if (statusCode == 0) {
				analyticsPost("-900");
				deliverError(-900);
			} else {
				analyticsPost(statusCode + "");
				deliverError(statusCode);
			}
		}
	}

	private void deliverSuccess(T t) {
		try {
			// Wrapping lets the outer catch in onSuccess tell a subclass failure apart from JSON
			// errors.
			this.onSuccess(t);
		} catch (Exception e) {
			throw new OnSuccessException(e);
		}
	}

	private void deliverError(int errorCode) {
		// The numeric code is sent as a string so it fits the same status parameter used for
		// server-side failures.
		this.onFailure(String.valueOf(errorCode),
				APPResponseError.getCustomErrorMsg(errorCode));
	}

	/**
	 * Returns the body after decryption but before JSON parsing, so it is still available when
	 * conversion failed.
	 */
	public String getResponseString() {
		return rawResponse;
	}

	public interface ServiceResultManager {

		/**
		 * 获取状态码的名称
		 * 
		 * @return 状态码在服务端返回结果中的名称
		 */
		String getStatusKey();

		/**
		 * 获取状态码成功的值
		 * 
		 * @return 业务返回成功状态码的值
		 */
		String getSuccessStatus();

		/**
		 * 获取信息的名称
		 * 
		 * @return 信息在服务端返回结果中的名称
		 */
		String getMessgaeKey();

		/**
		 * 获取回去指定key对应的json对象的名称
		 * 
		 * @return 如果含有此名称的id，则获取此id对应的jsonobject转化成对象;
		 *         如果返回空白字符串，则将该报文转化为对象;
		 *         如果此id不存在，返回异常码-803
		 */
		String getResultKey();
	}

	/**
	 * 设置业务结果管理器
	 * 
	 * @param serviceResultManager
	 */
	public static void setServiceResultManager(
			ServiceResultManager serviceResultManager) {
		// Static, so the manager applies to every handler instance, including ones already
		// created.
		APPIpv6ResponseHandler.serviceResultManager = serviceResultManager;
	}

	/**
	 * 设置响应报文加解密代理
	 * 
	 * @param delegate
	 */
	public static void setDecryptDelegate(APPResponseDecryptDelegate delegate) {
		// The delegate is used only when a random key is set and the algorithm is neither SM_V1
		// nor SM_V2; with no delegate the body is left as received.
		APPIpv6ResponseHandler.decryptDelegate = delegate;
	}

}
