/*
 * Runs an exam inside a WebView whose page talks to native code through a WebJSLink registered as
 * "api". onCreate reads the intent extras, builds the exam-details JSON and an ExamTimer. onStart
 * shows a loading dialog and runs a loader over CExamPlayerBL, and onLoadFinished then loads the
 * page. The page calls sendMessage with message codes to fetch data, drive the timer, set section
 * limits and save or submit answers. Buttons, timer events and lifecycle callbacks send commands
 * back into the page through callJavaScriptFunction, sharing the timer, the section lists and the
 * save/submit flags.
 */
package com.brinotix.panels;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.examfunda.apex.R;
import com.renvovia.JallaTroApp.Analytics;
import com.renvovia.JallaTroApp.JallaTroApplication;
import com.brinotix.BL.CExamLoader;
import com.brinotix.BL.CExamPlayerBL;
import com.brinotix.BL.CMethodCallback;
import com.brinotix.BL.ScreenReceiver;
import com.brinotix.BL.WebJSLink;
import com.brinotix.components.ExamTimer;
import com.jallatro.common.CNamePairDB;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.testcentermobileapp.Entity.CExamData;
import com.jallatro.testcentermobileapp.Entity.CQuestions;
import com.jallatro.testcentermobileapp.Entity.CSection;
import com.utils.CDateUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CTestPlayerAngular extends BaseActivity implements WebJSLink.CActivityCallback, LoaderManager.LoaderCallbacks<CExamPlayerBL>, View.OnClickListener
{
	private WebJSLink link;
	private JSONObject objExamDetails;
	private String strExamGUID;
	private String strExamName;
	private String strTotalQuestions, strTimeLimit;

	private Bundle bundle;
	/**
	 * Set by the caller before starting in report mode; onCreate takes the reference and clears
	 * the static so it is used once.
	 */
	public static CExamData _static_objReportData;
	private CExamData objReportData;
	private View menu_panel;
	private ScreenReceiver mReceiver;
	private boolean bIsReport;
	private boolean bIsTC;
	private boolean isFree = false;

	private WebView lessonWebView;
	/**
	 * Cumulative end of each section in seconds, e.g. extras "30,20" give [1800, 3000]; onTick
	 * removes entries as elapsed time passes them.
	 */
	private ArrayList<Integer> arrSectionTimeLimits;
	/**
	 * Per-section durations in seconds, e.g. "30,20" gives [1800, 1200]; never trimmed, so onTick
	 * can walk it from the start each tick.
	 */
	private ArrayList<Integer> arrSectionTimeLimitsCopy;
	private ExamTimer objExamTimer;
	private ExamTimer.TimerMode mMode;
	/**
	 * Milliseconds the screen has been in use, summed in onPause and onStop from startTime and
	 * reported to analytics as the view time.
	 */
	private long iTimeCounterMS;
	private Date startTime;
	private CExamPlayerBL objExamBL;
	/**
	 * When true, a finished SAVE_EXAM_DATA save closes the activity; START_EXAM and RESUME_EXAM
	 * clear it.
	 */
	private boolean bIsSaveMode = false;
	private static String TAG = "CTestPlayer";
	private boolean isCreate = false;
	private boolean bIsSubmit = false;
	/**
	 * True during the last iLASTNSEC seconds of the exam or of the current section; onClick then
	 * refuses pause and save.
	 */
	private boolean bLastNSec;
	private long iLASTNSEC = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Keeps the screen on while the exam is open; onDestroy clears the flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lesson_player_new);
		super.setRightMenu(R.layout.menu_test_player);

		super.bProgressBarHorizontal = true;
		objAD_Panel_Base.setVisibility(View.GONE);
		btnSync.setVisibility(View.GONE);
		findViewById(R.id.topPanel).setVisibility(View.GONE);

		Intent oIntent = getIntent();
		int iTimeLimitSec;
		isFree = oIntent.getBooleanExtra("isFree", false);
		strExamGUID = oIntent.getStringExtra("strVariantGUID").toLowerCase();
		strExamName = oIntent.getStringExtra("strExamName");
		strTotalQuestions = oIntent.getStringExtra("strTotalQuestions");
		strTimeLimit = oIntent.getStringExtra("strTimeLimit");
		bIsReport = oIntent.getBooleanExtra("bIsReport", false);
		bIsTC = oIntent.getBooleanExtra("bIsTC", false);

		// Report mode shows saved results, so it takes the handed-over report data and skips the
		// screen receiver and its pause-on-screen-off handling.
		if (bIsReport)
		{
			if (_static_objReportData == null)
				finish();

			objReportData = _static_objReportData;
			_static_objReportData = null;
		}
		else
		{
			//RegisterFilter
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			mReceiver = new ScreenReceiver();
			registerReceiver(mReceiver, filter);
		}

		// Throws NumberFormatException if the time-limit extra is not a plain integer.
		iTimeLimitSec = Integer.parseInt(strTimeLimit);
		Log.d(TAG, "Exam name is " + strExamName);
		setTitle(strExamName);

		bundle = new Bundle();
		objExamBL = new CExamPlayerBL(this, strExamGUID);
		bundle.putString("strExamGUID", strExamGUID);
		// This bundle is passed to initLoader in onStart; onCreateLoader reads objExamBL from the
		// field, not from the bundle.
		bundle.putSerializable("objExamBL", objExamBL);

		objExamDetails = new JSONObject();
		try
		{
			objExamDetails = objExamDetails.put("strExamGUID", strExamGUID)
					.put("strExamName", strExamName)
					.put("iQuestionCount", strTotalQuestions)
					.put("bIsReport", bIsReport)
					.put("time", strTimeLimit);

			mMode = ExamTimer.TimerMode.DOWN;

			// A limit of zero means the exam is untimed, so the timer counts up instead of down.
			if (iTimeLimitSec == 0)
				mMode = ExamTimer.TimerMode.UP;

			objExamTimer = new ExamTimer(iTimeLimitSec * 1000, mMode)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{
					// Title updates must run on the UI thread; the section boundary check below
					// runs on the timer's own callback.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							setTitle(CDateUtils.fncGetLeadingTimeFormat(millisUntilFinished));
							if (arrSectionTimeLimits != null && arrSectionTimeLimits.size() > 0)
							{

								// Elapsed seconds, e.g. limit 3000 with 2,000,000 ms left gives
								// 1000 elapsed.
								long iTimeSec = iTimeLimitSec - (millisUntilFinished / 1000);
								bLastNSec = false;
								if (millisUntilFinished < iLASTNSEC * 1000)
								{
									bLastNSec = true;
								}

								// show the time left in the current section
								for (int iSectionTime : arrSectionTimeLimitsCopy)
								{
									iTimeSec = iTimeSec - iSectionTime;

									if (iTimeSec < 0)
									{
										setTitle(CDateUtils.fncGetLeadingTimeFormat(iTimeSec * -1000));
										if (-1 * iTimeSec < iLASTNSEC)
										{
											bLastNSec = true;
										}
										break;
									}
								}
							}
						}
					});

					if (arrSectionTimeLimits != null && arrSectionTimeLimits.size() > 0)
					{
						long iTimeSec = iTimeLimitSec - (millisUntilFinished / 1000);
						// Drops boundaries already passed, so the head of the list is always the
						// next section end.
						while (arrSectionTimeLimits.size() > 0 && arrSectionTimeLimits.get(0) < iTimeSec)
							arrSectionTimeLimits.remove(0);

						// Fires only when elapsed seconds equal a boundary exactly, e.g. at 1800
						// elapsed with [1800, 3000] the page moves to section two.
						if (arrSectionTimeLimits.size() > 0 && arrSectionTimeLimits.get(0) == iTimeSec)
						{
							callJavaScriptFunction("commons." + "fncTriggerNextSection();");
						}
					}
				}

				@Override
				public void onFinish()
				{
					// Set before saving so SAVE_EXAM_DATA treats the save as a submission (arg1 3)
					// and closes the activity.
					bIsSubmit = true;
					fncFinishExam();
					Log.i(TAG, "Timer Mills Started ");
				}
			};
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		menu_panel = findViewById(R.id.menu_panel);
		menu_panel.findViewById(R.id.fncExamPause).setOnClickListener(this);
		menu_panel.findViewById(R.id.fncExamInfo).setOnClickListener(this);
		menu_panel.setVisibility(View.GONE);

		btnBack.setOnClickListener(this);
		lessonWebView = (WebView) findViewById(R.id.lessonWebView);
		initWebView();

	}

	private void initWebView()
	{
		WebSettings settings = lessonWebView.getSettings();
		String strKey = "lLastCacheClearDate";
		// Clears the WebView cache once if the stored clear date is older than the fixed cutoff,
		// then stores the current time so later launches skip the clear.
		long lLastDate = CNamePairDB.getLongFromSharedPref(this, strKey, 0l);
		// clear the cache once if it was last cleared before this timestamp
		if (lLastDate <= 1535699574000L)
		{
			lessonWebView.clearCache(true);
			CNamePairDB.setLongToSharedPref(this, strKey, new Date().getTime());
		}
		settings.setAppCacheEnabled(true);
		settings.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// Remote debugging of the page is turned on only for debuggable builds.
			WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}

		link = new WebJSLink(this);
		// The page reaches native code as window.api; its calls come back through sendMessage.
		lessonWebView.addJavascriptInterface(link, "api");
		lessonWebView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage)
			{
				// A rejected promise nobody handled in the page is treated as a failed load and
				// the page is reloaded.
				if (consoleMessage.message().contains("Possibly unhandled rejection: ")) {
					reloadPage(true);
				}
				return super.onConsoleMessage(consoleMessage);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{

				super.onProgressChanged(view, newProgress);

				try
				{
					// The window may already be gone when progress arrives; BadTokenException is
					// logged instead of crashing.
					updateCustomDialog(CTestPlayerAngular.this.getString(R.string.msg_loading_exam), newProgress);
				} catch (WindowManager.BadTokenException e)
				{
					Log.e(TAG, "Bad Screen Load.");
				}

				if (newProgress >= 100)
					stopDialog();
			}
		});

		lessonWebView.setWebViewClient(new WebViewClient()
		{

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				stopDialog();
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// Handle the error
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// Only failures of an .html resource reload the page; failing scripts or
					// images do not.
					if(request.getUrl().toString().endsWith("html")) {
						reloadPage(true);
					}
				}
				Log.i(TAG,request.toString());
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				if (failingUrl.endsWith("html")) {
					reloadPage(true);
				}
			}

		});
		// Lets the first reloadPage(false), from onLoadFinished, load the page.
		isCreate = true;


	}

	/**
	 * With isMandatory the page always reloads; otherwise it loads only once after initWebView, so
	 * a second loader finish does not reset an exam in progress.
	 */
	private void reloadPage(boolean isMandatory) {
		String url = "http:\\localhost:9120\\TestPlayerAngular\\index.html";
		if (isMandatory) {
			lessonWebView.loadUrl(url);
		} else if (isCreate) {
			isCreate = false;
			lessonWebView.loadUrl(url);

		}
	}


	@Override
	protected void onPause()
	{
		super.onPause();
		Log.i(TAG, "On Pause");
		// A true flag here means the pause was caused by the screen turning off, as recorded by
		// ScreenReceiver.
		if (ScreenReceiver.wasScreenOn)
		{
			// THIS IS WHEN ACTIVITY IS PAUSED BY SCREEN OFF
			Log.e(TAG, "SCREEN TURNED OFF");
			if (!bIsReport)
			{

				// A timer that is not running means the exam is paused or not started, so the
				// activity just closes.
				if (objExamTimer.getStatus() != ExamTimer.State.RUNNING)
				{
					Log.i(TAG, "Exam Status is Pause Now Exiting... ");
					finish();
				}
				if (objExamTimer.getStatus() == ExamTimer.State.RUNNING)
				{
					// A running exam is paused below and saved by the page; save mode makes that
					// save close the activity.
					bIsSaveMode = true;
					Log.i(TAG, "Exam Running Pause & Exiting ...");

				}
				fncExamPause();
			}
		}

		// startTime is reset after adding, so onStop adds only the time since this pause.
		if(startTime!=null)
		{
			iTimeCounterMS += (new Date().getTime() - startTime.getTime());
			startTime = new Date();
		}
	}


	@Override
	protected void onStop()
	{
		super.onStop();
		Log.d(TAG, "ON STOP");

		// Stops the exam's web server; onStart then restarts the loader, which prepares it again.
		objExamBL.stopWebServer();
		iTimeCounterMS += (new Date().getTime() - startTime.getTime());
		startTime = new Date();

		Bundle bundle = new Bundle();
		bundle.putString("item_id", strExamGUID);
		bundle.putString("item_name", strExamName);
		bundle.putString("item_category", ((bIsTC) ? "TestCenter FLT" : "BrinoTix Exam"));
		bundle.putString(Analytics.Param.on_date, CDateUtils.StringfyISO_8601_DATE_Format(startTime));
		// The cast to int overflows only after about 24 days of summed view time.
		bundle.putInt(Analytics.Param.view_time, (int) iTimeCounterMS);
		bundle.putBoolean(Analytics.Param.isFree, isFree);
		Analytics objAnalytics = JallaTroApplication.getAnalyticsInstance();
		if (objAnalytics != null)
			objAnalytics.TrackEvent(Analytics.Event.view_test, bundle);

		if (objExamTimer != null)
			objExamTimer.pause();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Log.d(TAG, "ON START");
		super.showCustomDialog(getString(R.string.msg_loading_exam));
		startTime = new Date();

		// forceLoad makes the loader run again on every start, not only on the first one.
		getSupportLoaderManager().initLoader(0, bundle, this).forceLoad();
	}

	/**
	 * Called by WebJSLink; results go back to the page by writing message.obj or message.arg1
	 * before returning, so those cases must finish their work in this call.
	 */
	@Override
	public void sendMessage(final Message message)
	{
		switch (message.what)
		{
			case CMethodCallback.HTTP_404_CHECK:
				objExamBL.fncFileFinder(message);
				break;
			case CMethodCallback.SHOW_SNACKBAR:
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						CTestPlayerAngular.super.showSnackBar(message.obj.toString());
					}
				});
				break;
			case CMethodCallback.PROGRESS_BAR_UPDATE:
				// Updates the dialog directly on the main thread and posts it otherwise, because
				// view calls need the UI thread.
				if (Thread.currentThread() == Looper.getMainLooper().getThread())
					CTestPlayerAngular.super.updateCustomDialog(message.obj.toString(), message.arg1);
				else
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							CTestPlayerAngular.this.updateCustomDialog(message.obj.toString(), message.arg1);
						}
					});
				break;
			case CMethodCallback.GOTO_HREF:
				// evaluateJavascript exists from API 19; loadUrl with a javascript: URL is used on
				// older versions.
				if (Build.VERSION.SDK_INT > 19)
					lessonWebView.evaluateJavascript("gotoHref( \"" + message.obj.toString() + "\" ,true);", null);
				else
					lessonWebView.loadUrl("javascript:gotoHref( \"" + message.obj.toString() + "\",true );");
				break;
			case CMethodCallback.GET_EXAM_HTML:
				message.obj = objExamBL.getExam();
				break;

			// No break: after hiding the instructions button this case also returns the exam
			// details JSON.
			case CMethodCallback.HIDE_INSTRUCTIONS:
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						menu_panel.findViewById(R.id.fncExamInfo).setVisibility(View.GONE);
					}
				});
				// falls through to return the exam details as well
			case CMethodCallback.EXAM_DETAILS:
				message.obj = objExamDetails.toString();
				break;
			case CMethodCallback.EXAM_DETAILS_DATA:
				objExamBL.fncFindExamData(message);
				break;
			case CMethodCallback.GET_QUESTION_EXTRA:
				String strQuestionId = message.obj.toString();
				JSONObject objRet = new JSONObject();
				try
				{
					objRet.put("iNegativeMarkingType", objReportData.iNegativeMarkingType);
					// The inner break stops only the question loop, so later sections are still
					// searched; with no match the result holds just iNegativeMarkingType.
					for (CSection sec : objReportData.arrSections)
					{
						for (CQuestions question : sec.arrQuestions)
						{
							if (question.getQuestionId().equalsIgnoreCase(strQuestionId))
							{
								objRet.put("iPoints", question.iPoints);
								objRet.put("iNegativeScore", question.iNegativeScore);
								objRet.put("iUnAttemptedScore", question.iUnAttemptedScore);
								objRet.put("iQuestionScore", question.iQuestionScore);
								objRet.put("intAttemptStatus", question.iAttemptStatus);
								objRet.put("intStatus", question.iStatus);
								break;
							}
						}
					}

					message.obj = objRet.toString();
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				break;
			case CMethodCallback.SAVE_EXAM_DATA:

				// Report mode only views results, so saves are ignored, as is a message with no
				// data.
				if (message.obj == null || bIsReport)
					return;

				if (bIsSubmit)
					message.arg1 = 3;

				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (message.arg1 == 3)
							CTestPlayerAngular.this.showCustomAlert("Submitting Exam ....");

						// Saving runs on a new thread so the UI thread stays free while the dialog
						// shows; closing the activity is posted back to the UI thread.
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								CTestPlayerAngular.this.objExamBL.fncSaveExamData(message);
								if (message.arg1 == 3) // 3 marks a submission
								{
									runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											CTestPlayerAngular.this.stopDialog();
											finish();
										}
									});
								}
								if (bIsSaveMode)
									fncCallFinish();
							}
						}).start();
					}
				});
				break;
			case CMethodCallback.FORCE_FINISH:
				fncCallFinish();
				break;
			case CMethodCallback.SECTION_TIME_LIMITS:

				arrSectionTimeLimits = new ArrayList<Integer>();
				arrSectionTimeLimitsCopy = new ArrayList<Integer>();
				int iTimeOffset = 0;
				try
				{
					// A malformed entry stops parsing; entries read before it stay in both lists.
					String[] arrTimes = message.obj.toString().split(",");
					for (String strTime : arrTimes)
					{
						int iTime = Integer.parseInt(strTime);
						iTimeOffset += iTime;
						arrSectionTimeLimitsCopy.add(iTime * 60);
						arrSectionTimeLimits.add(iTimeOffset * 60);
					}
				} catch (Exception error)
				{
				}
				break;

			case CMethodCallback.TIME_FNC:

				Log.i(TAG, "Time Fnc Method  " + message.obj);
				// Compared by reference against the time_function constants the page link puts in
				// message.obj.
				if (message.obj == CMethodCallback.time_function.START_EXAM)
				{
					bIsSaveMode = false;
					// A timer that has not started is CANCELLED and needs start; a paused one
					// resumes where it stopped.
					if (objExamTimer.getStatus() == ExamTimer.State.CANCELLED)
						objExamTimer.start();
					else if (objExamTimer.getStatus() == ExamTimer.State.PAUSED)
						objExamTimer.resume();

					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							menu_panel.setVisibility(View.VISIBLE);
							btnBack.setText("Save");
							btnBack.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_save, 0, 0, 0);
						}
					});

				} else if (message.obj == CMethodCallback.time_function.LAP_TIME)
				{
					message.arg1 = (int) objExamTimer.getLapTime();
				} else if (message.obj == CMethodCallback.time_function.PAUSE_EXAM)
				{
					objExamTimer.pause();
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							menu_panel.setVisibility(View.GONE);
							btnBack.setText("Back");
							btnBack.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);
						}
					});
				} else if (message.obj == CMethodCallback.time_function.RESUME_EXAM)
				{
					objExamTimer.resume();
					bIsSaveMode = false;
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							menu_panel.setVisibility(View.VISIBLE);
							btnBack.setText("Save");
							btnBack.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_save, 0, 0, 0);
						}
					});

				} else if (message.obj == CMethodCallback.time_function.ADD_OFFSET)
				{
					// The mode value sets the sign of the offset, so the same page request adds
					// time to a count-down or count-up timer.
					objExamTimer.addTime(message.arg1 * mMode.getValue());
				}

				break;

			default:
				break;
		}
	}


	private void fncCallFinish()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				finish();
			}
		});
	}

	@Override
	public Loader<CExamPlayerBL> onCreateLoader(int id, Bundle args)
	{
		return new CExamLoader(this, objExamBL, bIsReport);
	}

	@Override
	public void onBackPressed()
	{
		// In exam mode the page decides what Back does, e.g. whether to confirm leaving.
		if (bIsReport)
		{
			super.onBackPressed();
		} else
		{
			callJavaScriptFunction("commons." + "fncBackPressed();");
		}
	}

	@Override
	public void onLoadFinished(Loader<CExamPlayerBL> loader, CExamPlayerBL data)
	{
		super.stopDialog();
		// A null result means the exam could not be prepared; the snackbar's Exit button closes
		// the activity.
		if (data == null)
		{
			super.showSnackBar(getString(R.string.error_lesson_download), "Exit", new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					CTestPlayerAngular.this.finish();
				}
			});
		} else
		{
			reloadPage(false);
		}
	}

	@Override
	public void onLoaderReset(Loader<CExamPlayerBL> loader)
	{

	}

	@Override
	public void onClick(View v)
	{
		if (R.id.fncExamPause == v.getId())
		{
			// Pausing is refused in the last seconds so a boundary or finish is not interrupted;
			// %#% in the message is replaced by the seconds count.
			if (bLastNSec) {
				super.showSnackBar(getString(R.string.str_cant_pause_now).replace("%#%", iLASTNSEC + ""));
				return;
			}
			fncExamPause();
		}

		if (R.id.btnBack == v.getId())
		{
			if (bIsReport)
			{
				finish();
			} else
			{

				// The label is "Save" only while the exam runs (set on start and resume), so it
				// tells a running exam from a paused or unstarted one.
				if (((Button) v).getText().toString().equalsIgnoreCase("Save")) {
					if (bLastNSec) {
						super.showSnackBar(getString(R.string.str_cant_save_now).replace("%#%", iLASTNSEC + ""));
					} else {
						fncFinishExam();
					}
				} else {
					callJavaScriptFunction("commons." + "fncBackPressed();");
				}
			}
		}

		if (R.id.fncExamInfo == v.getId())
		{
			callJavaScriptFunction("commons." + "fncShowInstructions();");
		}
	}

	/**
	 * Pauses locally and asks the page to save with its final flag; save mode then closes the
	 * activity once SAVE_EXAM_DATA finishes.
	 */
	private void fncFinishExam()
	{
		bIsSaveMode = true;
		objExamTimer.pause();
		callJavaScriptFunction("commons." + "fncPauseTest(true);");
	}


	/**
	 * Resets the controls to the paused look, the same as the PAUSE_EXAM branch of sendMessage,
	 * then tells the page to show its paused state.
	 */
	private void fncExamPause()
	{
		objExamTimer.pause();
		menu_panel.setVisibility(View.GONE);
		btnBack.setText("Back");
		btnBack.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);
		callJavaScriptFunction("commons." + "fncPauseTest();");
	}

	private void callJavaScriptFunction(String fnc)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			lessonWebView.evaluateJavascript(fnc, null);
		else
			lessonWebView.loadUrl("javascript:" + fnc);
	}

	@Override
	protected void onDestroy()
	{
		// The receiver is registered only in exam mode, so it is unregistered only when present.
		if (mReceiver != null)
		{
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}
}
