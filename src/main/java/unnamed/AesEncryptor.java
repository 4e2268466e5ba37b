/*
 * AES string encryption keyed from the app's own package name, served from one static instance.
 * getInstance creates that instance on the first call and on later calls only swaps in the newest
 * Context. encrypt returns Base64 ciphertext and decrypt reverses it. Both rebuild the key from
 * getKeyBytes on every call, so the key depends only on the package name.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {

	Context context;
	static AesEncryptor instance;
	private int maxBytes = 1024 * 1024 * 5;

	public static AesEncryptor getInstance(Context context) {
		if (instance != null) {
			instance.context = context;
			return instance;
		} else {
			instance = new AesEncryptor(context);
			return instance;
		}
	}

	private byte[] getShortKeyBytes() {
		String key = context.getApplicationContext().getPackageName();
		if (key.length() > 16) {
			key = key.substring(0, 16);
		} else if (key.length() < 16) {
			int blks = 16 / key.length();
			for (int i = 0; i < blks; i++) {
				if (key.length() < 16)
					key += key;
				else
					break;
			}
			if (key.length() > 16) {
				key = key.substring(0, 16);
			}
		}
		return key.getBytes();
	}

	public Key getShortKey() {
		return new SecretKeySpec(getShortKeyBytes(), "AES");
	}

	public Key getKey() {
		return new SecretKeySpec(getKeyBytes(), "AES");
	}

	private AesEncryptor(Context context) {
		super();
		this.context = context;

	}

	public String encrypt(String input) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		byte[] crypted = input.getBytes();

		Cipher cipher = Cipher.getInstance("AES");

		cipher.init(Cipher.ENCRYPT_MODE, getKey());
		// Base64.DEFAULT wraps long output with line breaks, and decrypt decodes with the same
		// flag.
		return Base64.encodeToString(cipher.doFinal(crypted), Base64.DEFAULT);

	}

	public String decrypt(String crypted) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		byte[] source = Base64.decode(crypted, Base64.DEFAULT);
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, getKey());

		byte[] output = cipher.doFinal(source);
		return new String(output);
	}

	public byte[] getKeyBytes() {
		String key = context.getApplicationContext().getPackageName();

		if (key.length() > 16) {
			key = key.substring(0, 16);
		} else if (key.length() < 16) {
			// Short names are doubled until they reach at least 16 characters and are then cut: a
			// 6-character name grows to 12, then 24, and is trimmed to 16.
			int blks = 16 / key.length();
			for (int i = 0; i < blks; i++) {
				if (key.length() < 16)
					key += key;
				else
					break;
			}
			if (key.length() > 16) {
				key = key.substring(0, 16);
			}
		}

		// Doubling the 16-character key gives 32 characters, so getKey yields a 256-bit AES key
		// while getShortKey keeps the 16-byte form.
		key += key;

		return key.getBytes();
	}
}
