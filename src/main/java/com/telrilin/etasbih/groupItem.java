/*
 * Holds one group entry's title, maximum count, type and phrase id. eTasbihGroup sums getMax() to
 * place entries on the counter, and fields not yet set stay null or 0.
 */
package com.telrilin.etasbih;

public class groupItem {
	private String title;
	private int max;
	private int ntype;
	private long lphraseid;
	
	public void setTitle(String arg)
	{
		title = arg;
	}
	
	public void setMax(int arg)
	{
		max = arg;
	}
	
	public void setType(int arg)
	{
		ntype = arg;
	}
	
	public void setPhraseId(long arg)
	{
		lphraseid = arg;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public int getMax()
	{
		return max;
	}
	
	public int getType()
	{
		return ntype;
	}
	
	public long getPhraseId()
	{
		return lphraseid;
	}
}
