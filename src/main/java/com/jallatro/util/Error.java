/*
 * Package-private status codes whose value() fills CError.iReturnValue: 0 for success, 1 for
 * failure.
 */
package com.jallatro.util;

enum Error
{
	Success(0),
	Fail(1);
	
	int iValue;
	private Error(int iValue)
	{
		this.iValue = iValue;
	}
	
	public int value ()
	{
		return this.iValue;
	}
}
