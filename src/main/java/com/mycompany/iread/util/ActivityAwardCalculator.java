/*
 * Computes activity rewards: place 1 earns 5 contribution, place 2 earns 3, and any other place
 * earns 2. Coin multiplies that by the days in the frequency's period, so first place weekly gives
 * 35, doubled to 70 for the main city.
 */
package com.mycompany.iread.util;

import java.math.BigDecimal;

public class ActivityAwardCalculator {

	// 奖励周期天数, 下标为活动频率: 0-每天, 1-每周, 2-每月, 3-每季, 4-每年, 5-每三天, 6-不定期
	private static final int[] FREQUENCY_DAYS = {1, 7, 30, 90, 365, 3, 1};

	public static Long getAwardContribution(int num) {
		if (num == 1) {
			return 5L;
		} else if (num == 2) {
			return 3L;
		}
		return 2L;
	}

	public static BigDecimal getContentAwardCoin(int num, int frequency) {
		return new BigDecimal(getAwardContribution(num) * FREQUENCY_DAYS[frequency]);
	}

	public static BigDecimal getContributionAwardCoin(int num, int frequency, boolean mainCity) {
		BigDecimal coin = getContentAwardCoin(num, frequency);
		return mainCity ? coin.multiply(new BigDecimal(2)) : coin;
	}
}
