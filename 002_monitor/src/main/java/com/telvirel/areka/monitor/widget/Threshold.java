package com.telvirel.areka.monitor.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Threshold는 일정 기준에 따라 모니터링 컴포넌트의 배경색을 다르게 표시하는 역할을 한다.
 * 지정한 연산자로 모니터링으로 받은 값을 <code>mRed</code>와 비교해서 만족하면 RED 상태로,
 * <code>mYellow</code>와 비교해서 만족하면 YELLOW 상태로 지정하고, <br/>
 * 둘 다 만족하지 않으면 GREEN 상태로 만든다.
 *
 */
public class Threshold {
	/**
	 * 현재 threshold를 적용하는데 사용하는 연산자 타입을 나타내는 값으로, <b>사용하지 않음</b>을 나타낸다.
	 */
	public static final int COMPARISON_NONE = 0;
	/**
	 * 현재 threshold를 적용하는데 사용하는 연산자 타입을 나타내는 값으로, '<b>&gt;</b>(greater than)'을 나타낸다.
	 */
	public static final int COMPARISON_GREATER_THAN = 1;
	/**
	 * 현재 threshold를 적용하는데 사용하는 연산자 타입을 나타내는 값으로, '<b>&gt;=</b>(greater than equal)'을
	 * 나타낸다.
	 */
	public static final int COMPARISON_GREATER_THAN_EQUAL = 2;
	/**
	 * 현재 threshold를 적용하는데 사용하는 연산자 타입을 나타내는 값으로, '<b>&lt;</b>(less than)'을 나타낸다.
	 */
	public static final int COMPARISON_LESS_THAN = 3;
	/**
	 * 현재 threshold를 적용하는데 사용하는 연산자 타입을 나타내는 값으로, '<b>&lt;=</b>(less than equal)'을
	 * 나타낸다.
	 */
	public static final int COMPARISON_LESS_THAN_EQUAL = 4;
	/**
	 * 현재 threshold를 적용하는데 사용하는 연산자 타입을 나타내는 값으로, '<b>NONE</b>'을 나타낸다.
	 */
	public static final String COMPARISON_NONE_STRING = "NONE";
	/**
	 * 현재 threshold를 적용하는데 사용하는 연산자 타입을 나타내는 값으로, '<b>GreaterThan</b>'을 나타낸다.
	 */
	public static final String COMPARISON_GREATER_THAN_STRING = "GT";
	/**
	 * 현재 threshold를 적용하는데 사용하는 연산자 타입을 나타내는 값으로, '<b>GreaterThanEqual</b>'을 나타낸다.
	 */
	public static final String COMPARISON_GREATER_THAN_EQUAL_STRING = "GTE";
	/**
	 * 현재 threshold를 적용하는데 사용하는 연산자 타입을 나타내는 값으로, '<b>LessThan</b>'을 나타낸다.
	 */
	public static final String COMPARISON_LESS_THAN_STRING = "LT";
	/**
	 * 현재 threshold를 적용하는데 사용하는 연산자 타입을 나타내는 값으로, '<b>LessThanEqual</b>'을 나타낸다.
	 */
	public static final String COMPARISON_LESS_THAN_EQUAL_STING = "LTE";
	/**
	 * 모니터링 컴포넌트가 현재 상태 <b>NONE</b>을 나타낸다.
	 */
	public static final int STATUS_NONE = 1;
	/**
	 * 모니터링 컴포넌트가 현재 상태 <b>GREEN</b>을 나타낸다.
	 */
	public static final int STATUS_GREEN = 2;
	/**
	 * 모니터링 컴포넌트가 현재 상태 <b>YELLOW</b>을 나타낸다.
	 */
	public static final int STATUS_YELLOW = 4;
	/**
	 * 모니터링 컴포넌트가 현재 상태 <b>RED</b>을 나타낸다.
	 */
	public static final int STATUS_RED = 8;
	/**
	 * 모니터링 컴포넌트가 사용할수 있는 상태값의 개수.
	 */
	public static final int STATUS_COUNT = 4;
	/**
	 * 정의 되어 있는 상태값과 순서쌍으로 사용되는 상태값들을 나타낸다.
	 */
	public static final int STATUS_ANY_INIT = 0;
	/**
	 * 정의 되어 있는 모든 상태값들을 나타낸다. STATUS_NONE | STATUS_GREEN | STATUS_YELLOW |
	 * STATUS_RED
	 */
	public static final int STATUS_ALL_INIT = 0x0F;
	/**
	 * 현재 threshold를 적용하는데 사용하는 연산자 종류.
	 */
	private int mComparisonType = COMPARISON_NONE;
	/**
	 * 지정한 Operator로 값과 비교해서 만족하면 YELLOW 상태로 설정하는 기준값.
	 */
	private double mYellow = 0.0;
	/**
	 * 지정한 Operator로 값과 비교해서 만족하면 RED 상태로 설정하는 기준값.
	 */
	private double mRed = 0.0;

	/**
	 * <code>compareType</code>과 <code>yellow</code>, <code>red</code>값으로 초기화 한다.
	 *
	 * @param compareType
	 *            Threshold를 적용하는데 사용하는 연산자 타입
	 * @param yellow
	 *            threshold를 비교할 GREEN과 YELLOW의 value
	 * @param red
	 *            threshold를 비교할 YELLOW와 RED의 value
	 */
	public Threshold(int compareType, double yellow, double red) {
		// Values are stored as given and are not checked. Because RED is tested before YELLOW, red
		// should lie above yellow for GT/GTE and below it for LT/LTE.
		mComparisonType = compareType;
		mYellow = yellow;
		mRed = red;
	}

	/**
	 * 사용하지 않음(COMPARISON_NONE)으로 초기화된 Threshold를 <code>count</code>개 담은 배열을 생성해 반환한다.
	 */
	public static Threshold[] getBlankThresholds(int count) {
		// A count of 0 gives an empty array, and a negative count throws
		// NegativeArraySizeException. Each slot holds its own instance, so changing one threshold
		// leaves the others unchanged.
		Threshold[] thresholds = new Threshold[count];
		for (int i = 0; i < count; i++) {
			thresholds[i] = new Threshold(COMPARISON_NONE, 0.0, 0.0);
		}
		return thresholds;
	}

	/**
	 * 현재 색상 변경이 일어나야할 상태 값을 계산해서 반환한다.
	 *
	 * @param value
	 *            값
	 * @return 현재 상태값. (STATUS_NONE | STATUS_GREEN | STATUS_YELLOW | STATUS_RED)
	 */
	public int getStatus(String value) {
		// STATUS_NONE is the starting value, so COMPARISON_NONE or any unknown type returns NONE
		// without parsing value. A non-numeric value can only cause trouble when a comparison is
		// set.
		int status = STATUS_NONE;
		try {
			// When a comparison is set, value must not be null: Double.valueOf(null) throws
			// NullPointerException, which the catch below does not handle.
			switch (mComparisonType) {
				case COMPARISON_GREATER_THAN:
					// RED is tested first, so a value that meets both limits is RED. With GT,
					// yellow 70 and red 90: 95 gives RED, 80 gives YELLOW, and 70 gives GREEN
					// because 70 > 70 is false.
					double val = Double.valueOf(value).doubleValue();
					status = (val > mRed ? STATUS_RED : (val > mYellow ? STATUS_YELLOW : STATUS_GREEN));
					break;
				case COMPARISON_GREATER_THAN_EQUAL:
					// The GTE limits are inclusive. With yellow 70 and red 90, 70 gives YELLOW and
					// 90 gives RED.
					val = Double.valueOf(value).doubleValue();
					status = (val >= mRed ? STATUS_RED : (val >= mYellow ? STATUS_YELLOW : STATUS_GREEN));
					break;
				case COMPARISON_LESS_THAN:
					// For LT the red limit is the lower one. With yellow 30 and red 10: 5 gives
					// RED, 20 gives YELLOW, and 50 gives GREEN. "NaN" parses, every comparison on
					// it is false, so it gives GREEN.
					val = Double.valueOf(value).doubleValue();
					status = (val < mRed ? STATUS_RED : (val < mYellow ? STATUS_YELLOW : STATUS_GREEN));
					break;
				case COMPARISON_LESS_THAN_EQUAL:
					val = Double.valueOf(value).doubleValue();
					status = (val <= mRed ? STATUS_RED : (val <= mYellow ? STATUS_YELLOW : STATUS_GREEN));
					break;
				default:
					break;
			}
		} catch (NumberFormatException ignore) {
			// value가 숫자가 아닌 경우 여기로 온다.
			status = STATUS_NONE;
		}
		return status;
	}

	/**
	 * 현재 상태값에 따라 결정된 배경 색상을 반환한다.
	 *
	 * @param value
	 *            값
	 * @return Color 현재 값을 기준으로 설정된 배경 색상
	 */
	public Color getBackgroundColor(String value) {
		Color color = null;
		// Display.getCurrent() is null off the UI thread, so this method must run on the SWT UI
		// thread. Any status other than the three colours, NONE included, maps to white.
		switch (getStatus(value)) {
			case STATUS_RED:
				// System colours belong to the Display and must not be disposed by callers.
				color = Display.getCurrent().getSystemColor(SWT.COLOR_RED);
				break;
			case STATUS_YELLOW:
				color = Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW);
				break;
			case STATUS_GREEN:
				color = Display.getCurrent().getSystemColor(SWT.COLOR_GREEN);
				break;
			default:
				color = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
				break;
		}
		return color;
	}

	public int getComparisonType() {
		return mComparisonType;
	}

	public void setComparisonType(int comparisonType) {
		mComparisonType = comparisonType;
	}

	public double getYellow() {
		return mYellow;
	}

	public void setYellow(double yellow) {
		mYellow = yellow;
	}

	public double getRed() {
		return mRed;
	}

	public void setRed(double red) {
		mRed = red;
	}

	public static String getComparisionNameById(int compType) {
		String name = null;
		// Any id outside 1..4 maps to "NONE". The names round-trip through
		// getComparisionTypeByName.
		switch (compType) {
			case COMPARISON_GREATER_THAN:
				name = COMPARISON_GREATER_THAN_STRING;
				break;
			case COMPARISON_GREATER_THAN_EQUAL:
				name = COMPARISON_GREATER_THAN_EQUAL_STRING;
				break;
			case COMPARISON_LESS_THAN:
				name = COMPARISON_LESS_THAN_STRING;
				break;
			case COMPARISON_LESS_THAN_EQUAL:
				name = COMPARISON_LESS_THAN_EQUAL_STING;
				break;
			default:
				name = COMPARISON_NONE_STRING;
				break;
		}
		return name;
	}

	public static int getComparisionTypeByName(String compType) {
		// Matching is case-insensitive, so "gte" gives GTE, and any other string gives
		// COMPARISON_NONE. A null compType throws NullPointerException at the first
		// equalsIgnoreCase.
		int type = COMPARISON_NONE;
		if (compType.equalsIgnoreCase(COMPARISON_GREATER_THAN_STRING)) {
			type = COMPARISON_GREATER_THAN;
		} else if (compType.equalsIgnoreCase(COMPARISON_GREATER_THAN_EQUAL_STRING)) {
			type = COMPARISON_GREATER_THAN_EQUAL;
		} else if (compType.equalsIgnoreCase(COMPARISON_LESS_THAN_STRING)) {
			type = COMPARISON_LESS_THAN;
		} else if (compType.equalsIgnoreCase(COMPARISON_LESS_THAN_EQUAL_STING)) {
			type = COMPARISON_LESS_THAN_EQUAL;
		}
		return type;
	}
}
