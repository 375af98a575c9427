/*
 * Exposes the realm rank calculation as a static call that delegates straight to
 * UserRankEventHandler.
 */
package com.mycompany.iread.platform.mechanism;

import com.mycompany.iread.platform.handler.UserRankEventHandler;

public class RealmRankCalculator {

	public static int calculateRealmRank(long userCount) {
		return UserRankEventHandler.calculateRealmRank(userCount);
	}
}
