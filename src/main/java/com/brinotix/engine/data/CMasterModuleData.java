/*
 * Three private strings with no constructor or accessors shown.
 */
package com.brinotix.engine.data;

public class CMasterModuleData {
	private String m_strName;
	private String m_strGUID;
	private String m_strCode;
}
