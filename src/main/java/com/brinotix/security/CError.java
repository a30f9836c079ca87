/*
 * Carries a status code and a result payload for the encryption methods, with named codes and
 * their numbers in the nested Error enum.
 */
package com.brinotix.security;

public class CError {

	public enum Error {
	    Success(0), Fail(1),
	    ExamIncompleteOnServer(1001), ExamAlreadySynced(1002), ExamSyncFailed(1003);

	    int iValue;

	    private Error(int iValue) {
	        this.iValue = iValue;

	    }

	    public int value() {
	        return iValue;
	    }


	}

	public int iReturnValue;
	public Object oReturnData;


	
	public CError(){
		iReturnValue = Error.Success.value();
	}
}
