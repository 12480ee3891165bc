/*
 * Stand-in for the kankan wheel widget's numeric adapter, which no registry serves: the numbers
 * min to max, each written with the format when one is given.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter extends ArrayWheelAdapter<String> {

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context, texts(minValue, maxValue, format));
	}

	private static String[] texts(int minValue, int maxValue, String format) {
		String[] texts = new String[maxValue - minValue + 1];
		for (int i = 0; i < texts.length; i++) {
			int value = minValue + i;
			texts[i] = format != null ? String.format(format, value) : Integer.toString(value);
		}
		return texts;
	}
}
