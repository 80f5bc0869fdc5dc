package com.rennero.common.license.util;

import com.rennero.common.license.model.ActivationKeyInfo;
import com.rennero.common.license.model.LicenseBean;
import com.rennero.common.license.model.LicenseResponse;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Encoding of the licence protocol's messages and of the licence/add-on columns.
 * The vendor's cipher, its keys, the product key algorithm and the activation key format are not in the source tree:
 * columns and messages are kept as URL-safe Base64 of their UTF-8 text (the key argument is not used), a product key
 * cannot be regenerated here (so no stored licence validates) and activation keys are not decoded.
 */
public final class LicenseEncryptionUtil {

	private static final Logger logger = Logger.getLogger(LicenseEncryptionUtil.class.getName());

	private LicenseEncryptionUtil() {
	}

	public static String encryptString(String value, String key) {
		if (value == null) {
			return null;
		}
		// URL-safe alphabet without padding, e.g. "ab" becomes "YWI".
		return Base64.getUrlEncoder().withoutPadding().encodeToString(value.getBytes(StandardCharsets.UTF_8));
	}

	public static String decryptString(String value, String key) {
		if (value == null) {
			return null;
		}
		// The value is trimmed first, and unpadded input is accepted. Text that is not URL-safe
		// Base64 throws IllegalArgumentException to the caller.
		return new String(Base64.getUrlDecoder().decode(value.trim()), StandardCharsets.UTF_8);
	}

	/** A request to the licence server, sent as the "s" / "req_list" query parameter. */
	public static String encodeLicenseMessage(String message, String key) {
		return encryptString(message, key);
	}

	/** The licence server's answer to an activation/update: {"status", "error_code", "error_message", "detail_error_message", "data"}. */
	public static LicenseResponse decodeLicenseMessage(String message, String key) throws Exception {
		// The answer may be wrapped in <RES>...</RES>. Fields that are absent come back as null.
		JsonNode node = new ObjectMapper().readTree(unwrap(decryptString(message, key)));
		LicenseResponse response = new LicenseResponse();
		response.setStatus(text(node, "status"));
		response.setErrorCode(text(node, "error_code"));
		response.setErrorMessage(text(node, "error_message"));
		response.setDetailErrorMessage(text(node, "detail_error_message"));
		JsonNode data = node.get("data");
		if (data != null && !data.isNull()) {
			// The data object is kept as its JSON text, and LicenseImpl.storeLicense parses it
			// again.
			response.setXmlString(data.toString());
		}
		return response;
	}

	/** The licence server's answer to an add-on request, read by AddonResponseDeserializer. */
	public static LicenseResponse decodeAddonMessage(String message, String key) throws Exception {
		return new ObjectMapper().readValue(unwrap(decryptString(message, key)), LicenseResponse.class);
	}

	/** The product key algorithm is not in the source tree: no key is regenerated, so no stored product key matches. */
	public static String generateProductKey(LicenseBean licenseBean) {
		logger.log(Level.WARNING, "Product key cannot be regenerated on this install; the stored licence does not validate");
		return null;
	}

	/** Activation keys are in the vendor's hidden format: they are not decoded here. */
	public static ActivationKeyInfo decodeLicenseActivationKey(String activationKey) throws Exception {
		// Always throws, so every caller has to handle the exception.
		throw new Exception("Activation key cannot be decoded on this install");
	}

	/** Identifier of this machine sent to the licence server: /etc/machine-id, else the host name. */
	public static String getHardDiskId() {
		try {
			File machineId = new File("/etc/machine-id");
			if (machineId.isFile()) {
				// Trimmed and upper-cased, so a trailing newline or letter case does not change
				// the id. On any error an empty id is returned instead of an exception.
				return new String(Files.readAllBytes(machineId.toPath()), StandardCharsets.UTF_8).trim().toUpperCase();
			}
			return InetAddress.getLocalHost().getHostName().toUpperCase();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Unable to read the machine identifier", e);
			return "";
		}
	}

	private static String unwrap(String text) {
		String s = text.trim();
		if (s.startsWith("<RES>") && s.endsWith("</RES>")) {
			// 5 and 6 are the lengths of "<RES>" and "</RES>".
			s = s.substring(5, s.length() - 6);
		}
		return s;
	}

	private static String text(JsonNode node, String field) {
		JsonNode value = node.get(field);
		// An absent field and a JSON null both give null.
		return value == null || value.isNull() ? null : value.getValueAsText();
	}
}
