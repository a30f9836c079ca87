/*
 * Exposes methods to JavaScript in a WebView that forward exam actions to the hosting activity and
 * hand back its answers. Each bridge method takes a pooled Message and sets what, and sometimes
 * obj or arg1. When the activity implements CActivityCallback, the method passes the Message to
 * its sendMessage and then reads results back out of that same Message, so the activity must fill
 * in obj or arg1 before sendMessage returns. When the activity does not implement the interface,
 * the calls do nothing and the getters fall back to their defaults. The decoding helpers work
 * without the activity.
 */
package com.brinotix.BL;

import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.jallatro.common.CCommon;
import com.jallatro.util.CZlibCompress;
import com.utils.CTripleDESEncryption;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WebJSLink {

    /**
     * Called synchronously by the bridge methods; the implementer answers a request by writing
     * into the Message it receives, since each caller reads obj or arg1 back right after the call.
     */
    public static interface CActivityCallback {
        void sendMessage(Message oMsg);
    }

    private static String TAG = "WebJSLink";
    /**
     * Every bridge method checks this with instanceof before casting it to CActivityCallback.
     */
    private AppCompatActivity _Player;
    private CZlibCompress oZlibCompress;
    private CTripleDESEncryption oTripleDESEncryption;

    public WebJSLink(AppCompatActivity _pPlayer){

        _Player = _pPlayer;
        oZlibCompress = new CZlibCompress();
        oTripleDESEncryption = new CTripleDESEncryption();
    }

    /**
     * Always answers false; nothing here consults the activity.
     */
    @JavascriptInterface
    public boolean isReportMode(){

        return false;
    }

    /**
     * Returns arg1 as the activity set it for a LAP_TIME request, or 10 when the activity is not a
     * CActivityCallback.
     */
    @JavascriptInterface
    public int getQuestionTime() {


        int l_Timpass = 10;

        if (_Player instanceof CActivityCallback) {

            Message oMsg = Message.obtain();
            oMsg.what = CMethodCallback.TIME_FNC;
            oMsg.obj = CMethodCallback.time_function.LAP_TIME;
            ((CActivityCallback) _Player).sendMessage(oMsg);
            l_Timpass = oMsg.arg1;
        }


        return l_Timpass;
    }

    /**
     * Fixed value of 100, not taken from the activity's timer.
     */
    @JavascriptInterface
    public int getTimeRemainig(){
        return 100;
    }

    /**
     * Asks the activity to start the exam timer and always returns 0, whether or not the activity
     * handled it.
     */
    @JavascriptInterface
    public int start(){

        if(_Player instanceof CActivityCallback){

            Message oMsg = Message.obtain();
            oMsg.what = CMethodCallback.TIME_FNC;
            oMsg.obj = CMethodCallback.time_function.START_EXAM;
            ((CActivityCallback) _Player).sendMessage(oMsg);
        }

        return 0;
    }

    /**
     * Final maps to arg1 3 and a non-final save to 2, so the activity can tell a last save from an
     * interim one; the data string passes through untouched.
     */
    @JavascriptInterface
    public void saveCurrentData(String strData, boolean Final){

        Log.i(TAG,"Saving Data "+ strData);
        if(_Player instanceof CActivityCallback){

            Message oMsg = Message.obtain();
            oMsg.what = CMethodCallback.SAVE_EXAM_DATA;
            oMsg.obj = strData;
            oMsg.arg1 = (Final? 3 : 2);
            ((CActivityCallback) _Player).sendMessage(oMsg);
        }
    }

    @JavascriptInterface
    public void pause(){

        Log.i(TAG, "Pause Exam ");
        if(_Player instanceof CActivityCallback){

            Message oMsg = Message.obtain();
            oMsg.what = CMethodCallback.TIME_FNC;
            oMsg.obj = CMethodCallback.time_function.PAUSE_EXAM;
            ((CActivityCallback) _Player).sendMessage(oMsg);
        }
    }

    /**
     * Mirrors pause, sending RESUME_EXAM instead of PAUSE_EXAM.
     */
    @JavascriptInterface
    public void resume(){
        Log.i(TAG, "Pause Exam ");
        if(_Player instanceof CActivityCallback){

            Message oMsg = Message.obtain();
            oMsg.what = CMethodCallback.TIME_FNC;
            oMsg.obj = CMethodCallback.time_function.RESUME_EXAM;
            ((CActivityCallback) _Player).sendMessage(oMsg);
        }
    }

    /**
     * Returns JSON text such as {"status":200,"data":...}, with status fixed at 200. org.json
     * drops a key whose value is null, so if the activity leaves obj null, or is not a
     * CActivityCallback, the result is just {"status":200}.
     */
    @JavascriptInterface
    public String loadExamData(){

        JSONObject oObject = new JSONObject();

        try {
            oObject.put("status",200);

            Message oMsgRet = Message.obtain();

            if( _Player instanceof CActivityCallback){

                oMsgRet.what = CMethodCallback.GET_EXAM_HTML;
                ((CActivityCallback) _Player).sendMessage(oMsgRet);

            }

            oObject.put("data", oMsgRet.obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent as text: the bridge passes strings and primitives only.
        return oObject.toString();
    }

    /**
     * Returns obj from an EXAM_DETAILS request as text, or null when the activity is not a
     * CActivityCallback.
     */
    @JavascriptInterface
    public String getExamDetails(){

        String oRetObj=null;
        if(_Player instanceof CActivityCallback){

            Message oMsg = Message.obtain();
            oMsg.what = CMethodCallback.EXAM_DETAILS;
            ((CActivityCallback) _Player).sendMessage(oMsg);

            oRetObj = oMsg.obj.toString();

        }

        return oRetObj ;
    }

    /**
     * Forwards the text to the activity as obj for display; nothing is returned to JavaScript.
     */
    @JavascriptInterface
    public void sendSnackbars(String strValue){

            if(_Player instanceof CActivityCallback) {

            Message oMsg = Message.obtain();
            oMsg.what = CMethodCallback.SHOW_SNACKBAR;
            oMsg.obj = strValue;

            ((CActivityCallback) _Player).sendMessage(oMsg);

        }
    }

    @JavascriptInterface
    public void fncHideInstructions(){

        if(_Player instanceof CActivityCallback) {

            Message oMsg = Message.obtain();
            oMsg.what = CMethodCallback.HIDE_INSTRUCTIONS;

            ((CActivityCallback) _Player).sendMessage(oMsg);
        }
    }

    /**
     * NUL characters are removed anywhere in the plaintext, not only at its end, and trim then
     * drops any surrounding whitespace.
     */
    @JavascriptInterface
    public String decrypt(String strData){

        // Strip NUL padding left by the block cipher
        String strDecode = CCommon.DecryptData(strData,"4").replaceAll("\\x00","").trim();
        return strDecode;
    }

    /**
     * Decodes percent-escapes and plus signs as UTF-8, so "a%20b+c" becomes "a b c"; if UTF-8 is
     * reported unsupported, the result is an empty string.
     */
    @JavascriptInterface
    public String URLDecode(String strData){

        String strDecodeData = "";
        try {
            strDecodeData = URLDecoder.decode(strData,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strDecodeData;
    }

    /**
     * Unlike getExamDetails, a null obj after the call yields null rather than a call to toString.
     */
    @JavascriptInterface
    public  String getExamData(){

        String oRetObj=null;

        if(_Player instanceof CActivityCallback){

            Message oMsg = Message.obtain();
            oMsg.what = CMethodCallback.EXAM_DETAILS_DATA;
            ((CActivityCallback) _Player).sendMessage(oMsg);


            if(oMsg.obj == null)
                oRetObj = null;
            else
                oRetObj = oMsg.obj.toString();

        }

        return oRetObj ;
    }

    /**
     * obj is used both ways: it carries the question id in, and the activity replaces it with the
     * extra data, which is returned as text.
     */
    @JavascriptInterface
    public String getQuestionExtra(String strQuestionId){

        String oRetObj=null;
        if(_Player instanceof CActivityCallback){

            Message oMsg = Message.obtain();
            oMsg.obj = strQuestionId;
            oMsg.what = CMethodCallback.GET_QUESTION_EXTRA;
            ((CActivityCallback) _Player).sendMessage(oMsg);
            oRetObj = oMsg.obj.toString();

        }

        return oRetObj ;
    }

    /**
     * Passes the elapsed total supplied by JavaScript unchanged in arg1, alongside ADD_OFFSET.
     */
    @JavascriptInterface
    public void fncAddOffsetTime(int l_TotalTimeElapsed){

        if (_Player instanceof CActivityCallback) {

            Message oMsg = Message.obtain();
            oMsg.what = CMethodCallback.TIME_FNC;
            oMsg.obj = CMethodCallback.time_function.ADD_OFFSET;
            oMsg.arg1 = l_TotalTimeElapsed;
            ((CActivityCallback) _Player).sendMessage(oMsg);
        }

    }

    @JavascriptInterface
    public void fncForceFinish(){

        if (_Player instanceof CActivityCallback) {

            Message oMsg = Message.obtain();
            oMsg.what = CMethodCallback.FORCE_FINISH;
            ((CActivityCallback) _Player).sendMessage(oMsg);

        }

    }

    /**
     * The limits string is forwarded as obj without being parsed.
     */
    @JavascriptInterface
    public void fncEnforceSectionTimeLimitOffset(String strSectionTimeLimits){

        if (_Player instanceof CActivityCallback) {

            Message oMsg = Message.obtain();
            oMsg.what = CMethodCallback.SECTION_TIME_LIMITS;
            oMsg.obj = strSectionTimeLimits;
            ((CActivityCallback) _Player).sendMessage(oMsg);

        }

    }


}
