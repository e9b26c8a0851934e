package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Parameters that control encryption, together with their serialized form.
 *
 */
class CipherParams {
	/**
	 * The only accepted version, cipher and mode; fromBytes rejects anything else.
	 */
	static final byte VERSION = 1;
	static final byte CIPHER_ID = 1;
	static final byte MODE_ID = 1;

	byte version;
	short keyBits;
	int counter;

	byte cipher;
	byte mode;
	byte[] iv;  // initialization vector

	byte[] mac; // message authentication code

	final CryptoStore owner;

	CipherParams(CryptoStore owner) {
		this.owner = owner;
	}

	/**
	 * Layout: version byte, key bits short, counter int, cipher byte, mode byte, iv, then mac; all
	 * big-endian per DataOutputStream.
	 */
	byte[] toBytes() {
		// Write out the properties
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputOutputStream = new DataOutputStream(byteOutputStream);
		try {
			try {
				dataOutputOutputStream.writeByte(version);
				dataOutputOutputStream.writeShort(keyBits);
				dataOutputOutputStream.writeInt(counter);
				dataOutputOutputStream.writeByte(cipher);
				dataOutputOutputStream.writeByte(mode);
				dataOutputOutputStream.write(iv);
				dataOutputOutputStream.write(mac);
			}
			finally {
				dataOutputOutputStream.close();
				byteOutputStream.close();
			}
		}
		catch (IOException ioEx) {
			// Should be impossible, memory access
			throw new AssertionError(ioEx);
		}

		return byteOutputStream.toByteArray();
	}

	/**
	 * Reads the layout written by toBytes. A mismatch or short data is reported as a bad password
	 * (UnreadableStoreException, as CryptoStore.open declares), since a wrong key and foreign
	 * parameters are indistinguishable to the caller.
	 */
	void fromBytes(byte[] data) throws BadPasswordException {

		ByteArrayInputStream byteInputStream;
		DataInputStream dataInputStream;
		try {
			byteInputStream = new ByteArrayInputStream(data, 0, data.length);
			dataInputStream = new DataInputStream(byteInputStream);
			try {
				version = dataInputStream.readByte();
				keyBits = dataInputStream.readShort();
				counter = dataInputStream.readInt();
				cipher = dataInputStream.readByte();
				mode = dataInputStream.readByte();
				// The iv is sized like the salt; its length is not stored.
				iv = new byte[CryptoStore.salt.length];
				dataInputStream.readFully(iv);
				// Checked before the mac length is derived, since that length depends on trusting
				// keyBits.
				if(cipher!= CIPHER_ID) {
					throw new UnreadableStoreException("unknown cipher");
				}
				// For example 256 key bits gives a 32 + 16 = 48 byte mac.
				mac = new byte[(keyBits / 8) + 16];
				dataInputStream.readFully(mac);
			}
			finally {
				dataInputStream.close();
				byteInputStream.close();
			}
		} catch (IOException ioEx) {
			// The stored bytes end before the layout does
			throw new UnreadableStoreException(ioEx);
		}

		if (cipher!=CIPHER_ID || mode!=MODE_ID || version!=VERSION) {
			throw new UnreadableStoreException("cipher params");
		}
	}
}
