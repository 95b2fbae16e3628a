/*
 * Mirrors EasyCryptInputStream for writing. With a password, every byte goes through a
 * CipherOutputStream using a PBEWithMD5AndDES key derived from the password; with a null password,
 * bytes go straight to the base stream. Output is complete only after close(), which finishes the
 * cipher and closes both streams.
 */
package de.renlezo.generalclasses.bl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class EasyCryptOutputStream extends OutputStream{

	private OutputStream baseOutputStream;
	/**
	 * Null exactly when the password was null; every write and flush checks it to choose the
	 * target.
	 */
	private CipherOutputStream cipherOutputStream;

	public static void writeFile(byte[] password, File file, byte[] data) throws Exception {
		if (password == null){
			EasyFile.writeFile(file.getAbsolutePath(), data);
		}
		// Writes data in one call; if the write fails, the stream is closed quietly and the
		// original exception rethrown.
		EasyCryptOutputStream output = new EasyCryptOutputStream(password, file);
		try{
			output.write(data);
		}catch(Exception ex){
			try{output.close();}catch(Exception ex2){}
			throw ex;
		}
		output.close();
	}

	public EasyCryptOutputStream(byte[] password, File file) throws Exception{
		this(password, new FileOutputStream(file));
	}

	public EasyCryptOutputStream(byte[] password, OutputStream baseOutputStream) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException{
		this.baseOutputStream = baseOutputStream;
		if (password == null){
			this.cipherOutputStream = null;
		}else{
			byte[] salt = {
					(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
					(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00
			};

			// Salt, count and algorithm must match EasyCryptInputStream's constructor, or files
			// written here cannot be read back.
			int count = 12;

			// Create PBE parameter set
			PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, count);

			// Uses the same DataConversion.convertToHexString form of the password as the reader,
			// so both derive one key.
			PBEKeySpec pbeKeySpec = new PBEKeySpec(DataConversion.convertToHexString(password).toCharArray());

			SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
			SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);


			Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");

			pbeCipher.init(Cipher.ENCRYPT_MODE, pbeKey, pbeParamSpec);

			this.cipherOutputStream = new CipherOutputStream(baseOutputStream, pbeCipher);
		}
	}

	@Override
	public void write(int b) throws IOException {
		if (cipherOutputStream != null){
			cipherOutputStream.write(b);
		}else{
			baseOutputStream.write(b);
		}
	}

	@Override
	public void close() throws IOException {
		IOException ex1 = null;
		IOException ex2 = null;
		if (cipherOutputStream != null){
			cipherOutputStream.flush();
			try{
				// Closing the cipher stream runs the cipher's final step and writes the padded
				// last block. Exceptions are held so the base stream still closes, and the cipher
				// stream's exception wins if both fail.
				cipherOutputStream.close();
			}catch(IOException ex){
				ex1 = ex;
			}
		}
		
		try{
			baseOutputStream.flush();
			baseOutputStream.close();
		}catch(IOException ex){
			ex2 = ex;
		}
		
		if (ex1 != null) throw ex1;
		if (ex2 != null) throw ex2;
	}

	@Override
	public void flush() throws IOException {
		if (cipherOutputStream != null){
			// Pushes out only data the cipher has already processed; the final padded block is
			// written only by close().
			cipherOutputStream.flush();
		}
		baseOutputStream.flush();
	}

	@Override
	public void write(byte[] b) throws IOException {
		if (cipherOutputStream != null){
			cipherOutputStream.write(b);
		}else{
			baseOutputStream.write(b);
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if (cipherOutputStream != null){
			cipherOutputStream.write(b, off, len);
		}else{
			baseOutputStream.write(b, off, len);
		}
	}

}
