/*
 * Holds a request outcome as an integer status from the Error codes plus an untyped payload,
 * starting as Success.
 */
package com.jallatro.common;

public class CError
{
	/**
	 * Codes are not contiguous (11 to 13 are skipped, later ones reach 5004), so compare value(),
	 * not ordinal().
	 */
	public enum Error
	{
		Success(0),Fail(1),NoRecordFound(2),FileNotFound(3),SqlException(4),NoNetwork(5),NoGoogleAccount(6),NoUserLoginData(7),
		DownloadFailed(8),UnzipFailed(9), InvalidLogin(10),InvalidRequestFunctionID(14),ErrorWhileExecutingUsp(15),
		ErrorWhilePopulatingData(16),FileIOException(17),LogicalError(18),SyncFailed(19),
		LowDeviceMemory(20),UserAbort(100),UnknownError(101),
		UserGUIDNotFound(402),DeviceLimitExceed(1115),DuplicateUserAndDevice(1201),ExamIncompleteOnServer(5001),
		ExamAlreadySynced(5002),ExamSyncFailed(5003),NoExamAttemptForSync(5004);
		int iValue;
		Error(int iValue)
		{
			this.iValue = iValue;
		}
		
		public int value()
		{
			return this.iValue;
		}
	}

	public int iReturnValue;
	public Object oReturnData;
	
	public CError()
	{
		super();
		this.iReturnValue = Error.Success.value(); 
	}
}
