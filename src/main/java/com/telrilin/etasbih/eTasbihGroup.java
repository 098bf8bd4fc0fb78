/*
 * Holds a fixed array of groupItem entries laid end to end on one counter line, each spanning
 * getMax() counts. The three counter lookups walk the running sum and stop at the first entry
 * whose end passes the counter.
 */
package com.telrilin.etasbih;

public class eTasbihGroup {
	private groupItem items[];

	public eTasbihGroup(int uNo)
	{
		// Every slot is filled here, so getItem and the loops never meet a null entry for indices
		// below uNo.
		items = new groupItem[uNo];
		for (int i = 0; i < items.length; i++)
		{
			items[i] = new groupItem();
		}
	}
	
	public groupItem getItem(int pos)
	{
		return items[pos];
	}

	public void setItem(int pos, String sTitle, int uMax, int nType, long lPhraseID)
	{
		items[pos].setTitle(sTitle);
		items[pos].setMax(uMax);
		items[pos].setType(nType);
		items[pos].setPhraseId(lPhraseID);
	}
	
	public int getTotalCount()
	{
		int uTotalCount = 0;
		
		for (int i = 0; i < items.length; i++)
		{
			uTotalCount += items[i].getMax();
		}
		
		return uTotalCount;
	}
	
	public groupItem getItemAtCounter(int uCounter)
	{
		// Example with maxes 33, 33, 34 and counter 40: 33 is not above 40 but 66 is, so the
		// second entry is returned. An entry with max 0 is never chosen, and a counter of 100 or
		// more gives null.
		int uTempCount = 0;
		
		for (int i = 0; i < items.length; i++)
		{
			uTempCount += items[i].getMax();
			if (uTempCount > uCounter)
			{
				return items[i];
			}
		}
		
		return null;
	}
	
	public int getItemOffset(int uCounter)
	{
		int uTempCount = 0;
		
		for (int i = 0; i < items.length; i++)
		{
			uTempCount += items[i].getMax();
			if (uTempCount > uCounter)
			{
				// Counts left in the chosen entry: 66 - 40 = 26 in the example above.
				return (uTempCount - uCounter);
			}
		}
		
		return 0;
	}
	
	public int getNextMax(int uCounter)
	{
		int uTempCount = 0;
		
		for (int i = 0; i < items.length; i++)
		{
			uTempCount += items[i].getMax();
			if (uTempCount > uCounter)
			{
				// End of the chosen entry's span (66 in the example); past the last entry the
				// total is returned instead.
				return uTempCount;
			}
		}
		
		return uTempCount;
	}
	
	public int getItemCount()
	{
		return items.length;
	}
}
