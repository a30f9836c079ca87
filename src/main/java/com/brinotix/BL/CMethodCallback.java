/*
 * Integer codes for Message.what values passed to activity callbacks, plus the actions a timer
 * function can request.
 */
package com.brinotix.BL;

public class CMethodCallback {
    public static final int SHOW_SNACKBAR = 1001;
	public static final int GET_LESSON_HTML = 1002;
    public static final int PROGRESS_BAR_UPDATE = 1003;
	public static final int GOTO_HREF = 1004;
	public static final int LOAD_IMAGE_ACTIVITY = 1005;
	public static final int GET_EXAM_HTML = 1006;
	/**
	 * Unlike the other codes, this one is outside the 1000 range and equals the HTTP not-found
	 * status.
	 */
	public static final int HTTP_404_CHECK = 404;
	public static final int EXAM_DETAILS = 1009;
	public static final int HIDE_INSTRUCTIONS = 1010;
	public static final int EXAM_DETAILS_DATA = 1011;
	public static final int GET_QUESTION_EXTRA = 1012;
	public static final int SAVE_EXAM_DATA = 1013;
	public static final int FORCE_FINISH = 1014;
	public static final int SECTION_TIME_LIMITS = 1015;
	public static final int TIME_FNC = 2010;

	//Time Function Enum
	public enum time_function{
		START_EXAM, PAUSE_EXAM, LAP_TIME, STOP, RESUME_EXAM, ADD_OFFSET;
	}


}
