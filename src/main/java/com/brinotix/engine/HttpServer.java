package com.brinotix.engine;

import android.content.res.AssetManager;
import android.os.Message;
import android.util.Log;

import com.brinotix.BL.CMethodCallback;
import com.brinotix.BL.WebJSLink;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

/**
 * Local web server on 127.0.0.1:9120 for the lesson, exam and exam info pages. A path is served
 * from the app's assets first. When the assets lack it, the player gets a Message with what 404,
 * obj the path and arg1 1; if the player sets arg1 to 0, obj (a File, or any other object as its
 * text) is served, otherwise the answer is 404. It can be stopped and started again.
 */
public class HttpServer {

	private static final String TAG = "HttpServer";
	private static final int PORT = 9120;

	private WebJSLink.CActivityCallback m_oPlayer;
	private AssetManager m_oAssetManager;
	private ServerSocket m_oServerSocket;

	public HttpServer() {

	}

	public void setplayer(WebJSLink.CActivityCallback oPlayer) {
		m_oPlayer = oPlayer;
	}

	public void setManager(AssetManager oAssetManager) {
		m_oAssetManager = oAssetManager;
	}

	/**
	 * Binds the port here, so a bind failure reaches the caller, then accepts on a background
	 * thread. Does nothing while already running.
	 */
	public synchronized void start() throws IOException {
		if (m_oServerSocket != null)
			return;

		final ServerSocket oServerSocket = new ServerSocket();
		oServerSocket.setReuseAddress(true);
		oServerSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
		m_oServerSocket = oServerSocket;

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Ends when stop() closes the socket.
				while (!oServerSocket.isClosed()) {
					try {
						final Socket oSocket = oServerSocket.accept();
						// One thread per connection, so a connection that sends nothing blocks no
						// other request.
						new Thread(new Runnable() {
							@Override
							public void run() {
								handleRequest(oSocket);
							}
						}).start();
					} catch (IOException e) {
						if (!oServerSocket.isClosed())
							Log.e(TAG, "Accept failed " + e);
					}
				}
			}
		}, TAG).start();
	}

	public synchronized void stop() {
		if (m_oServerSocket == null)
			return;
		try {
			m_oServerSocket.close();
		} catch (IOException e) {
			Log.e(TAG, "Stop failed " + e);
		}
		m_oServerSocket = null;
	}

	private void handleRequest(Socket oSocket) {
		try {
			BufferedReader oReader = new BufferedReader(new InputStreamReader(oSocket.getInputStream(), "UTF-8"));
			String strRequestLine = oReader.readLine();
			// The headers are read to their end so that closing the socket does not reset the
			// connection before the client has the answer.
			String strHeader = oReader.readLine();
			while (strHeader != null && strHeader.length() > 0) {
				strHeader = oReader.readLine();
			}

			OutputStream oOut = oSocket.getOutputStream();
			String[] arrParts = strRequestLine == null ? new String[0] : strRequestLine.split(" ");
			if (arrParts.length < 2) {
				sendStatus(oOut, "400 Bad Request");
			} else {
				String strPath = arrParts[1];
				int iEnd = strPath.indexOf('?');
				if (iEnd >= 0)
					strPath = strPath.substring(0, iEnd);
				iEnd = strPath.indexOf('#');
				if (iEnd >= 0)
					strPath = strPath.substring(0, iEnd);
				servePath(oOut, strPath);
			}
			oOut.flush();
		} catch (Exception e) {
			// Caught whole: an exception escaping this thread would end the app.
			Log.e(TAG, "Request failed " + e);
		} finally {
			try {
				oSocket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private void servePath(OutputStream oOut, String strPath) throws IOException {
		String strAssetPath = URLDecoder.decode(strPath, "UTF-8");
		while (strAssetPath.startsWith("/"))
			strAssetPath = strAssetPath.substring(1);

		InputStream oIn = null;
		if (m_oAssetManager != null && strAssetPath.length() > 0) {
			try {
				oIn = m_oAssetManager.open(strAssetPath);
			} catch (IOException e) {
				oIn = null;
			}
		}
		if (oIn != null) {
			sendStream(oOut, oIn, strAssetPath);
			return;
		}

		if (m_oPlayer != null) {
			Message oMsg = Message.obtain();
			oMsg.what = CMethodCallback.HTTP_404_CHECK;
			oMsg.obj = strPath;
			oMsg.arg1 = 1;
			m_oPlayer.sendMessage(oMsg);
			if (oMsg.arg1 == 0 && oMsg.obj != null) {
				if (oMsg.obj instanceof File) {
					File oFile = (File) oMsg.obj;
					sendStream(oOut, new FileInputStream(oFile), oFile.getName());
				} else {
					byte[] arrBody = oMsg.obj.toString().getBytes("UTF-8");
					sendHeader(oOut, "200 OK", getContentType(strAssetPath));
					oOut.write(arrBody);
				}
				return;
			}
		}
		Log.i(TAG, "404 " + strPath);
		sendStatus(oOut, "404 Not Found");
	}

	private void sendStream(OutputStream oOut, InputStream oIn, String strName) throws IOException {
		try {
			sendHeader(oOut, "200 OK", getContentType(strName));
			byte[] arrBuffer = new byte[8192];
			int iRead;
			while ((iRead = oIn.read(arrBuffer)) != -1) {
				oOut.write(arrBuffer, 0, iRead);
			}
		} finally {
			oIn.close();
		}
	}

	private void sendStatus(OutputStream oOut, String strStatus) throws IOException {
		sendHeader(oOut, strStatus, "text/plain");
		oOut.write(strStatus.getBytes("UTF-8"));
	}

	/**
	 * HTTP/1.0 without a length: the body ends when the connection closes.
	 */
	private void sendHeader(OutputStream oOut, String strStatus, String strContentType) throws IOException {
		String strHeader = "HTTP/1.0 " + strStatus + "\r\n"
				+ "Content-Type: " + strContentType + "\r\n"
				+ "Connection: close\r\n\r\n";
		oOut.write(strHeader.getBytes("UTF-8"));
	}

	private String getContentType(String strName) {
		String strExt = "";
		int iDot = strName.lastIndexOf('.');
		if (iDot >= 0)
			strExt = strName.substring(iDot + 1).toLowerCase();

		if (strExt.equals("html") || strExt.equals("htm"))
			return "text/html";
		if (strExt.equals("js"))
			return "application/javascript";
		if (strExt.equals("css"))
			return "text/css";
		if (strExt.equals("json"))
			return "application/json";
		if (strExt.equals("xml"))
			return "text/xml";
		if (strExt.equals("txt"))
			return "text/plain";
		if (strExt.equals("png"))
			return "image/png";
		if (strExt.equals("jpg") || strExt.equals("jpeg"))
			return "image/jpeg";
		if (strExt.equals("gif"))
			return "image/gif";
		if (strExt.equals("svg"))
			return "image/svg+xml";
		if (strExt.equals("woff"))
			return "font/woff";
		if (strExt.equals("woff2"))
			return "font/woff2";
		if (strExt.equals("ttf"))
			return "font/ttf";
		if (strExt.equals("mp3"))
			return "audio/mpeg";
		if (strExt.equals("mp4"))
			return "video/mp4";
		return "application/octet-stream";
	}
}
