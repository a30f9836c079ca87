// Stand-in for the app's backend server: the answers of the update (101) and fraud (102) calls,
// read from content/settings.properties at each call; a system property "backend.<key>"
// overrides a key.
package server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

final class Settings {

    private final File oFile;

    Settings(File oFile) {
        this.oFile = oFile;
    }

    String get(String strKey, String strDefault) {
        String strValue = System.getProperty("backend." + strKey);
        if (strValue != null) {
            return strValue;
        }
        Properties oProperties = new Properties();
        if (oFile.exists()) {
            InputStream oIn = null;
            try {
                oIn = new FileInputStream(oFile);
                oProperties.load(oIn);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + oFile, e);
            } finally {
                if (oIn != null) {
                    try {
                        oIn.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return oProperties.getProperty(strKey, strDefault).trim();
    }

    private long number(String strKey, long lDefault) {
        return Long.parseLong(get(strKey, String.valueOf(lDefault)));
    }

    /** {"minVersion","currentVersion","xDays","repeatCount","customMessage"}; minVersion 0 forces nothing. */
    Map<String, Object> updateStatus() {
        Map<String, Object> oOut = new LinkedHashMap<String, Object>();
        oOut.put("minVersion", number("update.minVersion", 0));
        oOut.put("currentVersion", number("update.currentVersion", 9));
        oOut.put("xDays", number("update.xDays", 7));
        oOut.put("repeatCount", number("update.repeatCount", 5));
        oOut.put("customMessage", get("update.customMessage", "A new version of the app is available."));
        return oOut;
    }

    /** {"blockApp","logOut"}, "true" or "false". */
    Map<String, Object> fraudStatus() {
        Map<String, Object> oOut = new LinkedHashMap<String, Object>();
        oOut.put("blockApp", String.valueOf(Boolean.parseBoolean(get("fraud.blockApp", "false"))));
        oOut.put("logOut", String.valueOf(Boolean.parseBoolean(get("fraud.logOut", "false"))));
        return oOut;
    }
}
