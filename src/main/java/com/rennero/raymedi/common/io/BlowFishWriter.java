package com.rennero.raymedi.common.io;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Writes what it is given through a Blowfish cipher (encrypt or decrypt) into an output stream; the last block
 * is written by {@link #close()}.
 */
public class BlowFishWriter {
	private final OutputStream out;
	private final Cipher cipher;

	/**
	 * @param out where the result goes
	 * @param mode Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
	 * @param key the key
	 */
	public BlowFishWriter(OutputStream out, int mode, String key) throws GeneralSecurityException {
		this.out = out;
		this.cipher = Cipher.getInstance("Blowfish");
		// The key bytes use the platform default charset. Cipher.getInstance("Blowfish") takes the
		// provider's default mode and padding.
		this.cipher.init(mode, new SecretKeySpec(key.getBytes(), "Blowfish"));
	}

	public void write(String text) throws IOException {
		byte[] bytes = text.getBytes();
		write(bytes, 0, bytes.length);
	}

	public void write(byte[] bytes, int offset, int length) throws IOException {
		// update may hold back a partial block and return null; those bytes come out in a later
		// call or in close.
		byte[] result = cipher.update(bytes, offset, length);
		if (result != null) {
			out.write(result);
		}
	}

	public void close() throws IOException {
		try {
			// close must be called, else the last block is lost. It also closes the stream, so the
			// writer cannot be used again.
			out.write(cipher.doFinal());
		} catch (GeneralSecurityException e) {
			throw new IOException(e.getMessage(), e);
		}
		out.close();
	}
}
