package com.telrilin.etasbih;

import com.ibm.icu.text.ArabicShapingException;

/**
 * Shapes Arabic letters into their presentation forms, through ICU4J's ArabicShaping. Text that can't
 * be shaped (null included) comes back as it was.
 */
public class ArabicShaping {
	public static final ArabicShaping SHAPER = new ArabicShaping();

	private final com.ibm.icu.text.ArabicShaping mShaping = new com.ibm.icu.text.ArabicShaping(
			com.ibm.icu.text.ArabicShaping.LETTERS_SHAPE | com.ibm.icu.text.ArabicShaping.TEXT_DIRECTION_LOGICAL);

	public String shape(String text)
	{
		if (text == null)
			return null;
		try {
			return mShaping.shape(text);
		} catch (ArabicShapingException e) {
			return text;
		}
	}
}
