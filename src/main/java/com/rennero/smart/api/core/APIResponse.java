package com.rennero.smart.api.core;

import com.rennero.smart.api.serializer.SerializerInterface;
import com.rennero.smart.api.util.APIErrorCodes;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * The answer of an API call: a JSON serializer over the response, and error answers.
 */
public class APIResponse {

	private static final Logger logger = Logger.getLogger(APIResponse.class.getName());

	private final HttpServletResponse response;
	private String contentType = "application/json";
	private SerializerInterface serializer;

	public APIResponse(HttpServletResponse response) {
		this.response = response;
	}

	public ServletResponse getResponse() {
		return response;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
		response.setContentType(contentType);
	}

	public void setCharacterEncoding(String encoding) {
		response.setCharacterEncoding(encoding);
	}

	public void setStatus(int status) {
		response.setStatus(status);
	}

	public void setHeader(String name, String value) {
		response.setHeader(name, value);
	}

	public SerializerInterface getSerializer() throws IOException {
		// The serializer is made once, over the response writer. Set the content type and encoding
		// before the first call, because the servlet writer's charset is fixed once the writer has
		// been obtained.
		if (serializer == null) {
			serializer = new SerializerInterface(response.getWriter());
		}
		return serializer;
	}

	/** Answers the status with a JSON error text. */
	public void sendErrorResponse(int status, String json) {
		// The status is set before the body is written, because a response whose body has been
		// committed can no longer change its status.
		response.setStatus(status);
		try {
			getSerializer().writeRaw(json);
		} catch (IOException e) {
			// A write failure is only logged, and the caller is not told of it.
			logger.log(Level.SEVERE, "Unable to write the error answer", e);
		}
	}

	public void sendErrorResponse(int status, APIErrorCodes.Errors error) {
		sendErrorResponse(status, error.toString());
	}

	/** Answers 400 with the error. */
	public void sendErrorResponse(APIErrorCodes.Errors error) {
		sendErrorResponse(HttpServletResponse.SC_BAD_REQUEST, error);
	}
}
