/*
 * Reads data written by EasyCryptOutputStream. With a password, it derives a PBEWithMD5AndDES key
 * and decrypts the wrapped stream through a CipherInputStream; with a null password, bytes pass
 * straight through. Every InputStream method forwards to the cipher stream when one exists, and to
 * the base stream otherwise. The static helpers build such a stream over a file and read text
 * lines from it with the platform default charset.
 */
package de.renlezo.generalclasses.bl;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class EasyCryptInputStream extends InputStream{

	private InputStream baseInputStream;
	/**
	 * Null exactly when the constructor got a null password; this null check picks the branch in
	 * every read method.
	 */
	private CipherInputStream cipherInputStream;

	/**
	 * Returns every line of the file, decrypted when password is non-null, and an empty list for
	 * an empty file. With a null password, EasyFile reads the file instead of this class.
	 */
	public static List<String> readLineFileToStringList(byte[] password, File file) throws Exception {
		List<String> returnList;
		if (password == null){
			returnList = EasyFile.readLineFileToStringList(file.getAbsolutePath());
		}else{
			
			InputStream inputStream;
			try {
				// Any setup failure, such as an unavailable algorithm or a missing file, is
				// rethrown wrapped with the file path.
				inputStream = new EasyCryptInputStream(password, file);
			} catch (Exception e) {
				throw new Exception("Could not open crypted input stream for file '"+file.getAbsolutePath()+"'", e);
			}
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			boolean done = false;
	
			returnList = new ArrayList<String>();
			try{
			do{
	
				String line = reader.readLine();
				if (line == null){
					reader.close();
					// Nulling the reader after closing it keeps the finally block from closing it
					// twice, while a readLine failure still gets it closed there.
					reader = null;
					done = true;
				}else{
					returnList.add(line);
				}
			}while(!done);
			
			}finally{
			if (reader != null) reader.close();
			}
		}
		return returnList;
	}

	/**
	 * Opens the file and hands the stream to the other constructor, so close() closes it.
	 */
	public EasyCryptInputStream(byte[] password, File inputFile) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, FileNotFoundException{
		this(password, new FileInputStream(inputFile));
	}

	public EasyCryptInputStream(byte[] password, InputStream baseInputStream) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException{
		this.baseInputStream = baseInputStream;
		if (password == null){
			this.cipherInputStream = null;
		}else{
			// Salt, iteration count and algorithm name must equal those in EasyCryptOutputStream,
			// since decryption needs the same derived key.
			byte[] salt = {
					(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
					(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00
			};

			int count = 12;
			PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, count);

			// The password bytes pass through DataConversion.convertToHexString, and the resulting
			// characters form the PBE password, the same way the writer builds it.
			PBEKeySpec pbeKeySpec = new PBEKeySpec(DataConversion.convertToHexString(password).toCharArray());

			SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
			SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);


			Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");

			pbeCipher.init(Cipher.DECRYPT_MODE, pbeKey, pbeParamSpec);

			this.cipherInputStream = new CipherInputStream(baseInputStream, pbeCipher);
		}
	}

	@Override
	public int read() throws IOException {
		return (cipherInputStream != null ? cipherInputStream.read() : baseInputStream.read());
	}

	@Override
	public int available() throws IOException {
		return (cipherInputStream != null ? cipherInputStream.available() : baseInputStream.available());
	}


	@Override
	public void close() throws IOException {
		// Both streams get closed even if the first close throws; if both fail, the cipher
		// stream's exception is the one thrown.
		IOException exception1 = null;
		IOException exception2 = null;
		if (cipherInputStream != null){
			try{
				cipherInputStream.close();
			}catch(IOException ex){
				exception1 = ex;
			}
		}
		
		try{
			baseInputStream.close();
		}catch(IOException ex){
			exception2 = ex;
		}
		
		if (exception1 != null) throw exception1;
		if (exception2 != null) throw exception2;
	}

	@Override
	public synchronized void mark(int readlimit) {
		// CipherInputStream does not support mark/reset, so with a password set, mark does nothing
		// and reset throws.
		if (cipherInputStream != null){
			cipherInputStream.mark(readlimit);
		}else{
			baseInputStream.mark(readlimit);
		}
	}

	@Override
	public boolean markSupported() {
		return (cipherInputStream != null ? cipherInputStream.markSupported() : baseInputStream.markSupported());
	}

	@Override
	public int read(byte[] b) throws IOException {
		return (cipherInputStream != null ? cipherInputStream.read(b) : baseInputStream.read(b));
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return (cipherInputStream != null ? cipherInputStream.read(b, off, len) : baseInputStream.read(b, off, len));
	}

	@Override
	public synchronized void reset() throws IOException {
		if (cipherInputStream != null){
			cipherInputStream.reset();
		}else{
			baseInputStream.reset();
		}
	}

	@Override
	public long skip(long n) throws IOException {
		return (cipherInputStream != null ? cipherInputStream.skip(n) : baseInputStream.skip(n));
	}

	/**
	 * Returns the first line, or "" for an empty file; a null password reads the file unencrypted.
	 * Key setup exceptions propagate unwrapped.
	 */
	public static String readFirstLineFromFileToString(byte[] password, File file) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException {
		InputStream inputStream = new EasyCryptInputStream(password, file);
		BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(inputStream)));
		String line;
		try{
			line = reader.readLine();
		}finally{
			reader.close();
		}
		if (line == null){
			line = "";
		}else{
			try{
				// Closes the stream again after the reader chain was closed, ignoring any error.
				inputStream.close();
			}catch(Exception ex){
				//ignore
			}
		}
		return line;
	}

}
