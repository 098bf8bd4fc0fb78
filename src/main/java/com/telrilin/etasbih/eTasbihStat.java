/*
 * Keeps dated counting records as an array of StatItem, each holding a count and a made key. It
 * derives totals, the highest count, the earliest and latest keys and the number of days they
 * span.
 */
package com.telrilin.etasbih;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class eTasbihStat {
	private StatItem items[];

	public eTasbihStat(int uNo)
	{
		items = new StatItem[uNo];
		for (int i = 0; i < items.length; i++)
		{
			items[i] = new StatItem();
		}
	}
	
	public StatItem getItem(int pos)
	{
		return items[pos];
	}

	public void setItem(int pos, int uCount, long lMade)
	{
		items[pos].setCount(uCount);
		items[pos].setMade(lMade);
	}
	
	public int getTotalCount()
	{
		int uTotalCount = 0;
		
		for (int i = 0; i < items.length; i++)
		{
			uTotalCount += items[i].getCount();
		}
		
		return uTotalCount;
	}
	
	public int getMadeIndex(long lMade)
	{
		// Returns the first index whose made key matches, or -1 when none does.
		for (int i = 0; i < items.length; i++)
		{
			if (items[i].getMade() == lMade)
			{
				return i;
			}
		}
		
		return -1;
	}
	
	public int getMaxCounter()
	{
		// Starts at 0, so an empty array or all-negative counts give 0.
		int uCount = 0;
		
		for (int i = 0; i < items.length; i++)
		{
			int ucur = items[i].getCount();
			if (uCount < ucur)
			{
				uCount = ucur;
			}
		}
		
		return uCount;
	}
	
	public long getMaxMade()
	{
		if (items.length == 0) return 0;
		
		long lMade = items[0].getMade();
		
		for (int i = 0; i < items.length; i++)
		{
			long lcur = items[i].getMade();
			if (lMade < lcur)
			{
				lMade = lcur;
			}
		}
		
		return lMade;
	}

	public long getMinMade()
	{
		if (items.length == 0) return 0;
		
		long lMade = items[0].getMade();
		
		for (int i = 0; i < items.length; i++)
		{
			long lcur = items[i].getMade();
			if (lMade > lcur)
			{
				lMade = lcur;
			}
		}
		
		return lMade;
	}

	public int getItemCount()
	{
		return items.length;
	}

	public int getExpandedCount()
	{
		long lStart = getMinMade();
		long lEnd = getMaxMade();
		
		Calendar StartCal = new GregorianCalendar();
		Calendar EndCal = new GregorianCalendar();

		// Made keys are read as yyyyMMdd numbers: /10000 gives the year, (/100)%100 the month less
		// one because Calendar months start at zero, and %100 the day.
		StartCal.set((int) (lEnd / 10000), (int) ((lEnd / 100) % 100) - 1, (int) (lEnd % 100));
		EndCal.set((int) (lStart / 10000), (int) ((lStart / 100) % 100) - 1, (int) (lStart % 100));
		
		// Both calendars keep the current time of day, so Math.round absorbs any leftover
		// milliseconds or daylight-saving hour. abs makes the order irrelevant, and +1 counts both
		// ends, so equal keys or an empty array give 1.
		int iRet = (int) Math.abs(Math.round((StartCal.getTimeInMillis() - EndCal.getTimeInMillis()) / (1000.0 * 60 * 60 * 24)));
		
		return iRet + 1;
	}
}
