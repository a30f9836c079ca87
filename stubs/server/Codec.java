// Stand-in for the app's backend server: the encodings its answers and files need, mirroring the
// app's own readers (com.utils.CTripleDESEncryption, com.jallatro.util.CZlibCompress,
// com.jallatro.common.CCommon modes 1-4, com.utils.file.CFileUtils).
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

final class Codec {

    /** The app's placeholder key (com.utils.CTripleDESEncryption), used for TripleDES and AES. */
    private static final byte[] KEY = "ENCRYPTION_KEY_24_BYTES_".getBytes(StandardCharsets.UTF_8);
    private static final byte[] AES_IV = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);

    private Codec() {
    }

    static byte[] utf8(String strText) {
        return strText.getBytes(StandardCharsets.UTF_8);
    }

    /** Like JavaScript's encodeURIComponent: spaces become %20, which Uri.decode also reads. */
    static String url(String strText) {
        try {
            // Unlike JavaScript's encodeURIComponent, which leaves ! ' ( ) ~ unescaped, URLEncoder
            // percent-encodes all five of them, so only spaces are brought into line here; text
            // holding those characters comes out longer, though any percent-decoder still reads
            // back the same string.
            return URLEncoder.encode(strText, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String urlDecode(String strText) {
        try {
            return URLDecoder.decode(strText, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Fields of an application/x-www-form-urlencoded body or query string. */
    static Map<String, String> form(String strBody) {
        Map<String, String> oFields = new LinkedHashMap<String, String>();
        if (strBody == null || strBody.isEmpty()) {
            return oFields;
        }
        for (String strPair : strBody.split("&")) {
            int iEq = strPair.indexOf('=');
            if (iEq < 0) {
                oFields.put(urlDecode(strPair), "");
            } else {
                oFields.put(urlDecode(strPair.substring(0, iEq)), urlDecode(strPair.substring(iEq + 1)));
            }
        }
        return oFields;
    }

    static String base64(byte[] arrData) {
        return Base64.getEncoder().encodeToString(arrData);
    }

    static byte[] zlib(byte[] arrData) {
        try {
            ByteArrayOutputStream oOut = new ByteArrayOutputStream();
            DeflaterOutputStream oDeflate = new DeflaterOutputStream(oOut, new Deflater(Deflater.BEST_COMPRESSION));
            oDeflate.write(arrData);
            oDeflate.close();
            return oOut.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] gzip(byte[] arrData) {
        try {
            ByteArrayOutputStream oOut = new ByteArrayOutputStream();
            GZIPOutputStream oGzip = new GZIPOutputStream(oOut);
            oGzip.write(arrData);
            oGzip.close();
            return oOut.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * DESede/ECB/NoPadding. Encryption zero-pads to the block size and, like the app, adds a
     * whole block of zeros when the data is already aligned.
     */
    static byte[] tripleDes(byte[] arrData, boolean bEncrypt) {
        try {
            Cipher oCipher = Cipher.getInstance("DESede/ECB/NoPadding");
            oCipher.init(bEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(KEY)));
            byte[] arrInput = arrData;
            if (bEncrypt) {
                arrInput = new byte[(arrData.length / 8 + 1) * 8];
                System.arraycopy(arrData, 0, arrInput, 0, arrData.length);
            }
            return oCipher.doFinal(arrInput);
        } catch (Exception e) {
            throw new IllegalArgumentException("TripleDES failed: " + e.getMessage(), e);
        }
    }

    /** File mode 2: Base64 of zlib. */
    static String mode2(String strText) {
        return base64(zlib(utf8(strText)));
    }

    /** Mode 3: Base64 of TripleDES. */
    static String mode3(String strText) {
        return base64(tripleDes(utf8(strText), true));
    }

    /** Mode 4: Base64 of TripleDES of zlib. */
    static String mode4(String strText) {
        return base64(tripleDes(zlib(utf8(strText)), true));
    }

    /** Reads the app's strData fields: Base64 (any line breaks) of TripleDES, zero padding removed. */
    static String decryptMode3(String strBase64) {
        byte[] arrPlain = tripleDes(Base64.getMimeDecoder().decode(strBase64), false);
        int iLength = arrPlain.length;
        while (iLength > 0 && arrPlain[iLength - 1] == 0) {
            iLength--;
        }
        return new String(arrPlain, 0, iLength, StandardCharsets.UTF_8);
    }

    /** gzip, then AES/CFB8/NoPadding with the app's key (AES-192) and IV, as CFileUtils.copyGZIPDecryptStream reads it. */
    static byte[] gzipAes(byte[] arrData) {
        try {
            Cipher oCipher = Cipher.getInstance("AES/CFB8/NoPadding");
            oCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(AES_IV));
            return oCipher.doFinal(gzip(arrData));
        } catch (Exception e) {
            throw new IllegalStateException("AES failed: " + e.getMessage(), e);
        }
    }

    /** A zip of the given entries, in order. The app lower-cases names when it unzips. */
    static byte[] zip(Map<String, byte[]> oEntries) {
        try {
            ByteArrayOutputStream oOut = new ByteArrayOutputStream();
            ZipOutputStream oZip = new ZipOutputStream(oOut);
            for (Map.Entry<String, byte[]> oEntry : oEntries.entrySet()) {
                oZip.putNextEntry(new ZipEntry(oEntry.getKey()));
                oZip.write(oEntry.getValue());
                oZip.closeEntry();
            }
            oZip.close();
            return oOut.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Text of each child element of the root, e.g. {userid=demo, password=...} for <data>. */
    static Map<String, String> xmlFields(String strXml) {
        try {
            Element oRoot = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(strXml))).getDocumentElement();
            Map<String, String> oFields = new LinkedHashMap<String, String>();
            NodeList oChildren = oRoot.getChildNodes();
            for (int i = 0; i < oChildren.getLength(); i++) {
                Node oChild = oChildren.item(i);
                if (oChild.getNodeType() == Node.ELEMENT_NODE) {
                    oFields.put(oChild.getNodeName(), oChild.getTextContent());
                }
            }
            return oFields;
        } catch (Exception e) {
            throw new IllegalArgumentException("bad XML: " + e.getMessage(), e);
        }
    }

    static String xmlEscape(String strText) {
        return strText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String cdata(String strText) {
        return "<![CDATA[" + strText.replace("]]>", "]]]]><![CDATA[>") + "]]>";
    }

    static byte[] readAll(InputStream oIn) throws IOException {
        ByteArrayOutputStream oOut = new ByteArrayOutputStream();
        byte[] arrBuffer = new byte[8192];
        int iRead;
        while ((iRead = oIn.read(arrBuffer)) != -1) {
            oOut.write(arrBuffer, 0, iRead);
        }
        return oOut.toByteArray();
    }
}
