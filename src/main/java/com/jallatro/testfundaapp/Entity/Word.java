package com.jallatro.testfundaapp.Entity;

@Deprecated
public class Word
{

	private String iWordId;
	private String Word;
	private String TypeOfWord;
	private String Meaning;
	// Pronunciation
	private String Pronunciation;
	private String AlphabetId;
	private String Usage1;
	private String BookMarkStatus;
	private String UsageDesc;
	private String Usage2;
	/**
	 * This long id is separate from the string iWordId, and each is set on its own.
	 */
	private long id;

	public long getId()
	{
		return this.id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getiWordId()
	{
		return this.iWordId;
	}

	public void setiWordId(String iWordId)
	{
		this.iWordId = iWordId;
	}

	// Getting word
	public String getWord()
	{
		return this.Word;
	}

	// Setting word value
	public void setWord(String word)
	{
		this.Word = word;
	}

	// Getting Type of word Name
	public String getTypeOfWord()
	{
		return this.TypeOfWord;
	}

	// Setting type of word Name
	public void setTypeOfWord(String TypeOfWord)
	{
		this.TypeOfWord = TypeOfWord;
	}

	// Getting Meaning
	public String getMeaning()
	{
		return this.Meaning;
	}

	// Setting Meaning value
	public void setMeaning(String Meaning)
	{
		this.Meaning = Meaning;
	}

	// Getting Pronunciation
	public String getPronunciation()
	{
		return this.Pronunciation;
	}

	// Setting Pronunciation value
	public void setPronunciation(String Pronunciation)
	{
		this.Pronunciation = Pronunciation;
	}

	// Getting AlphabetId
	public String getAlphabetId()
	{
		return this.AlphabetId;
	}

	// Setting AlphabetId value
	public void setAlphabetId(String AlphabetId)
	{
		this.AlphabetId = AlphabetId;
	}

	// Getting Usage
	public String getUsage1()
	{
		return this.Usage1;
	}

	// Setting Usage value
	public void setUsage1(String Usage1)
	{
		this.Usage1 = Usage1;
	}
	// Getting Usage
	public String getUsage2()
	{
		return this.Usage2;
	}

	// Setting Usage value
	public void setUsage2(String Usage2)
	{
		this.Usage2 = Usage2;
	}

	
	public String getBookMarkStatus()
	{
		return this.BookMarkStatus;
	}

	// Setting Bookmark Status value
	public void setBookMarkStatus(String BookMarkStatus)
	{
		this.BookMarkStatus = BookMarkStatus;
	}

	public String getUsageDesc()
	{
		return this.UsageDesc;
	}

	// Setting Usage description value
	public void setUsageDesc(String UsageDesc)
	{
		this.UsageDesc = UsageDesc;
	}

	// Text representation is the word itself
	@Override
	public String toString()
	{
		// Returns null if setWord was never called.
		return Word;
	}

}
