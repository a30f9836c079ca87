/*
 * Holds one bookmark as two ints, its own id and the bookmarked word's id; the one- and
 * no-argument constructors leave unset ids at 0.
 */
package com.jallatro.testfundaapp.Entity;

@Deprecated
public class Bookmarks
{
	private int _Id;
	private int _iWordId;	

	public Bookmarks(int id, int WordId)
	{
		this._Id = id;
		this._iWordId = WordId;
		
	}

	public Bookmarks(int WordId)
	{
		this._iWordId = WordId;
		
	}
	
	public Bookmarks()
	{
			
	}
	
	
	public int getWordId()
	{
		return this._iWordId;
	}

	public void setWordId(int iWordId)
	{
		this._iWordId = iWordId;
	}
	
	public int getId()
	{
		return this._Id;
	}

	public void setId(int iId)
	{
		this._Id = iId;
	}
	
	
}
