/*
 * Compresses data with zlib deflate at best compression, optionally wraps the result in Base64
 * text, and reverses both steps. The String overloads encode as UTF-8 and delegate to the byte
 * overloads. Failures are swallowed, so callers get null, an empty string or the input back
 * instead of an exception.
 */
package com.jallatro.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

public class CZlibCompress {
	
	
	/**
	 * close finishes the deflate stream and writes its trailer, so it must come before
	 * toByteArray. On IOException the input is returned unchanged; end frees the supplied
	 * Deflater, which closing the stream does not.
	 */
	public byte[] CompressStream(byte[] arrByteDataToCompress) {
		Deflater oDeflater = new Deflater(Deflater.BEST_COMPRESSION);
		try {
			ByteArrayOutputStream oDeflaterStream = new ByteArrayOutputStream();
			DeflaterOutputStream oDeflate = new DeflaterOutputStream(
					oDeflaterStream, oDeflater);
			oDeflate.write(arrByteDataToCompress, 0, arrByteDataToCompress.length);
			oDeflate.close();
			arrByteDataToCompress = oDeflaterStream.toByteArray();
		} catch (IOException e) {
		
		} finally {
			oDeflater.end();
		}
		return arrByteDataToCompress;
	}
	
	public byte[] CompressStream(String strDataToCompress) {
		byte[] arrData = null;
		try {
			arrData = CompressStream(strDataToCompress.getBytes("UTF8"));
		} catch (Exception e) {

		}
		return arrData;
	}
	
	public String CompressStreamToBase64String(byte[] arrByteDataToCompress) {
		return Base64.encodeToString(CompressStream(arrByteDataToCompress), Base64.DEFAULT);
	}

	public String CompressStreamToBase64String(String strDataToCompress) {
		String strData = "";
		try {
			strData = CompressStreamToBase64String(strDataToCompress.getBytes("UTF8"));
		} catch (Exception e) {

		}
		return strData;
	}
	
	public byte[] DecompressStream(byte[] arrByteDataToDeCompress) {
		byte[] output = null;
		Inflater ifl = new Inflater();
		try {
			ifl.setInput(arrByteDataToDeCompress);
			ByteArrayOutputStream baos = new ByteArrayOutputStream(
					arrByteDataToDeCompress.length);
			byte[] buff = new byte[1024];

			// Inflates 1024 bytes at a time until the zlib stream ends; the output buffer starts
			// at the input size and grows as needed.
			while (!ifl.finished()) {
				int count = ifl.inflate(buff);
				// stop on truncated input instead of looping forever
				if (count == 0 && (ifl.needsInput() || ifl.needsDictionary()))
					break;
				baos.write(buff, 0, count);
			}
			baos.close();
			ifl.end();
			output = baos.toByteArray();
			baos.close();
		} 
		catch (DataFormatException e)
		{
			// not zlib data: hand back the input unchanged
			if(output==null)
				return arrByteDataToDeCompress;
		}
		catch (Exception e) {
			e.printStackTrace();
		} finally {
			ifl.end();
		}
		return output;
	}

	public byte[] DecompressStream(String strDataToDeCompress) {
		byte[] arrData = null;
		try {
			arrData = DecompressStream(Base64.decode(strDataToDeCompress, Base64.DEFAULT));
		} catch (Exception e) {

		}
		return arrData;
	}

	public String DeCompressStringFromBase64String(String strDataToDecrypt) {
		String strData = null;
		try {
			byte[] byteOutput = DecompressStream(strDataToDecrypt);
			strData = new String(byteOutput, "UTF8");
		} catch (Exception e) {

		}
		return strData;
	}
	
	
	
	

}
