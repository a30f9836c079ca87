/*
 * Question response outcome; each constant carries a code of 1 to 3 returned by value().
 */
package com.jallatro.testcentermobileapp.Entity;

public enum UserResponseType {
	
	CORRECT(1), INCORRECT(2),UN_ATTEMPTED(3);
	
	  int iValue;

    private UserResponseType(int iValue) {
        this.iValue = iValue;
    }

    /**
     * Looks up by position, not by code: valueOf(1) gives INCORRECT, whose value() is 2, and
     * anything outside 0 to 2 gives UN_ATTEMPTED.
     */
    public static UserResponseType valueOf(int iValue) {
        UserResponseType[] values = UserResponseType.values();
        if (iValue < 0 || iValue >= values.length) {
            return UN_ATTEMPTED;
        }
        return values[iValue];
    }

    public int value() {
        return iValue;
    }
    
    

}
