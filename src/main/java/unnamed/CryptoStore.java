/*
 * Wraps a PlainRecordStore so every record passes through AES on the way in and out, while ids,
 * counts and deletion go straight through. create makes a new store with a fresh data key; after
 * open, setPassword or setKeyBytes must unwrap the data key before any read or write. The params
 * header holds the wrapped key, its iv, the key size and the iteration counter, and changePassword
 * rewrites it. Every public method is synchronized on this store.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Record storage that encrypts every record. The password key is derived from the password with
 * PBKDF2; it wraps a random data key, kept in the CipherParams' mac, which encrypts the records
 * with AES/CBC, each record prefixed by its own random iv.
 */
public class CryptoStore implements RecordBackend {

	/**
	 * The same in every installation: peers compare keys derived from the same password.
	 */
	static final byte[] salt = { 0x4a, 0x6c, 0x2e, (byte) 0x91, 0x07, (byte) 0xd3, 0x5b, 0x18,
			(byte) 0xe6, 0x3f, (byte) 0xa0, 0x72, (byte) 0xc4, 0x29, (byte) 0x8d, 0x56 };

	/**
	 * PBKDF2 iterations for each unit of the params' counter.
	 */
	private static final int ITERATIONS = 10000;

	/**
	 * CBC needs an iv the size of the AES block, 16 bytes, which is why every iv here is
	 * salt.length long.
	 */
	private static final String CIPHER = "AES/CBC/PKCS5Padding";

	private final PlainRecordStore backend = new PlainRecordStore();
	private final SecureRandom random = new SecureRandom();
	private CipherParams params;
	/**
	 * Password key; null while no key is set.
	 */
	private byte[] key;
	private SecretKeySpec dataKey;

	public synchronized void create(File f, int recordCount, int counter, short keyBits, String password) throws IoFailureException {
		params = new CipherParams(this);
		params.version = CipherParams.VERSION;
		params.keyBits = keyBits;
		params.counter = counter;
		params.cipher = CipherParams.CIPHER_ID;
		params.mode = CipherParams.MODE_ID;
		params.iv = randomBytes(salt.length);
		// keyBits / 8 gives the data key length, e.g. 256 bits gives 32 random bytes; deriveKey
		// also yields keyBits bits, so both keys have the same size.
		byte[] data = randomBytes(keyBits / 8);
		try {
			key = deriveKey(password);
			params.mac = crypt(Cipher.ENCRYPT_MODE, key, params.iv, data, 0, data.length);
		} catch (GeneralSecurityException ex) {
			throw new AssertionError(ex);
		}
		dataKey = new SecretKeySpec(data, "AES");
		backend.create(f, recordCount, params.toBytes());
	}

	public synchronized void open(File f) throws IoFailureException, UnreadableStoreException {
		backend.open(f);
		params = new CipherParams(this);
		// Only the params are loaded; no key exists yet, so records cannot be read until
		// setPassword or setKeyBytes succeeds.
		params.fromBytes(backend.readData());
	}

	public synchronized void setPassword(String password) throws UnreadableStoreException {
		// deriveKey needs the counter and the key size from params, so open or create must come
		// first.
		if (params == null) {
			throw new IllegalStateException();
		}
		try {
			setKeyBytes(deriveKey(password));
		} catch (GeneralSecurityException ex) {
			throw new UnreadableStoreException(ex);
		}
	}

	/**
	 * Sets the password key and unwraps the data key with it.
	 */
	public synchronized void setKeyBytes(byte[] bytes) throws UnreadableStoreException {
		if (params == null) {
			throw new IllegalStateException();
		}
		// Copied because the held key is later zeroed in place by reset and changePassword, which
		// would otherwise wipe the caller's array.
		byte[] copy = bytes.clone();
		byte[] data;
		try {
			// A wrong key usually fails the padding check and throws; the length check below
			// catches a wrong key whose padding happens to decode.
			data = crypt(Cipher.DECRYPT_MODE, copy, params.iv, params.mac, 0, params.mac.length);
		} catch (GeneralSecurityException ex) {
			throw new UnreadableStoreException(ex);
		}
		if (data.length != params.keyBits / 8) {
			throw new UnreadableStoreException("bad key");
		}
		// Both fields change only after every check passes, so a failed attempt leaves the
		// previous keys in place.
		key = copy;
		dataKey = new SecretKeySpec(data, "AES");
	}

	/**
	 * Returns a copy: reset wipes the key this store holds.
	 */
	public synchronized byte[] getKeyBytes() {
		return key == null ? null : key.clone();
	}

	public synchronized boolean matchesKey(byte[] bytes) {
		// MessageDigest.isEqual takes time independent of the first differing byte; any null
		// argument gives false.
		return key != null && bytes != null && MessageDigest.isEqual(key, bytes);
	}

	/**
	 * Rewraps the data key under the new password; the records stay as they are. False if the
	 * old password is not the one in use.
	 */
	public synchronized boolean changePassword(String oldPassword, String newPassword) throws IoFailureException, UnreadableStoreException {
		byte[] newKey;
		try {
			// Deriving the old password under the current params and comparing it with the held
			// key checks it without touching any record.
			if (!matchesKey(deriveKey(oldPassword))) {
				return false;
			}
			newKey = deriveKey(newPassword);
			byte[] iv = randomBytes(salt.length);
			byte[] data = dataKey.getEncoded();
			params.mac = crypt(Cipher.ENCRYPT_MODE, newKey, iv, data, 0, data.length);
			params.iv = iv;
		} catch (GeneralSecurityException ex) {
			throw new UnreadableStoreException(ex);
		}
		// The header is written and flushed before the in-memory key is swapped.
		backend.writeData(params.toBytes());
		backend.flush();
		Arrays.fill(key, (byte) 0);
		key = newKey;
		return true;
	}

	public synchronized void reset() {
		backend.reset();
		if (key != null) {
			Arrays.fill(key, (byte) 0);
		}
		key = null;
		dataKey = null;
		// With params null, setPassword and setKeyBytes throw IllegalStateException until open or
		// create runs again.
		params = null;
	}

	public synchronized void flush() throws IoFailureException {
		backend.flush();
	}

	public synchronized String listById() throws IoFailureException, UnreadableStoreException {
		return backend.listById();
	}

	public synchronized String listByOffset() throws IoFailureException, UnreadableStoreException {
		return backend.listByOffset();
	}

	public synchronized int getCount() throws IoFailureException, UnreadableStoreException {
		return backend.getCount();
	}

	public synchronized void writeAt(int id, byte[] b, int off, int len) throws IoFailureException, InvalidRecordException, UnreadableStoreException, DnsException {
		// The stored record is longer than the input: 16 iv bytes plus the PKCS5-padded
		// ciphertext.
		byte[] e = encrypt(b, off, len);
		backend.writeAt(id, e, 0, e.length);
	}

	public synchronized int append(byte[] b, int off, int len) throws IoFailureException, UnreadableStoreException, DnsException {
		byte[] e = encrypt(b, off, len);
		return backend.append(e, 0, e.length);
	}

	public synchronized byte[] readAt(int id) throws IoFailureException, InvalidRecordException, UnreadableStoreException {
		return decrypt(backend.readAt(id));
	}

	public synchronized int getUsedCount() throws IOException, UnreadableStoreException {
		return backend.getUsedCount();
	}

	public synchronized void deleteAt(int id) throws IoFailureException, InvalidRecordException, UnreadableStoreException {
		backend.deleteAt(id);
	}

	public synchronized RecordCursor openCursor() throws IoFailureException, UnreadableStoreException {
		// The cursor is given this store; decrypt is package-visible rather than private, so the
		// reader can call it.
		return new TransformingReader(this, backend.openCursor());
	}

	public synchronized int reserveId() throws IOException, UnreadableStoreException, DnsException {
		return backend.reserveId();
	}

	/**
	 * Returns the record's random iv followed by its encrypted bytes.
	 */
	private byte[] encrypt(byte[] b, int off, int len) {
		byte[] iv = randomBytes(salt.length);
		byte[] e;
		try {
			// Each record gets its own random iv, so equal plaintexts encrypt to different bytes.
			e = crypt(Cipher.ENCRYPT_MODE, dataKey.getEncoded(), iv, b, off, len);
		} catch (GeneralSecurityException ex) {
			throw new AssertionError(ex);
		}
		byte[] result = new byte[iv.length + e.length];
		System.arraycopy(iv, 0, result, 0, iv.length);
		System.arraycopy(e, 0, result, iv.length, e.length);
		return result;
	}

	byte[] decrypt(byte[] data) throws UnreadableStoreException {
		int n = salt.length;
		// A valid record is the iv plus at least one padded block, in whole 16-byte blocks: 5
		// plain bytes become 16 iv bytes plus 16 cipher bytes, 32 in all.
		if (data.length < 2 * n || data.length % n != 0) {
			throw new UnreadableStoreException("bad record length");
		}
		byte[] iv = Arrays.copyOf(data, n);
		try {
			return crypt(Cipher.DECRYPT_MODE, dataKey.getEncoded(), iv, data, n, data.length - n);
		} catch (GeneralSecurityException ex) {
			throw new UnreadableStoreException(ex);
		}
	}

	private static byte[] crypt(int mode, byte[] k, byte[] iv, byte[] b, int off, int len) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
		return cipher.doFinal(b, off, len);
	}

	private byte[] deriveKey(String password) throws GeneralSecurityException {
		// Iterations scale with the counter: counter 3 gives 30000; keyBits sets the derived key
		// length.
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, params.counter * ITERATIONS, params.keyBits);
		try {
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
		} finally {
			// The spec's copy of the password characters is cleared even if key generation fails.
			spec.clearPassword();
		}
	}

	private byte[] randomBytes(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}
}
