package com.telrilin.etasbih;

/**
 * One day of a phrase's statistics: its count and the day it was made (yyyyMMdd). Both start at 0.
 */
public class StatItem {
	private int count;
	private long made;
	
	public void setCount(int arg)
	{
		count = arg;
	}
	
	public void setMade(long arg)
	{
		made = arg;
	}
	
	public int getCount()
	{
		return count;
	}
	
	public long getMade()
	{
		return made;
	}
}
