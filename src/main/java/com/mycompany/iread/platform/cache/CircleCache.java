/*
 * Builds a fresh id-to-circle map from CircleService on every getCache call. The map is reached
 * statically through the instance the constructor records.
 */
package com.mycompany.iread.platform.cache;

import com.mycompany.iread.entity.Circle;
import com.mycompany.iread.service.CircleService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 领域缓存, 每次读取时从数据库加载全部领域
 */
@Component
public class CircleCache {

	/**
	 * Set when Spring constructs the bean. Until then getInstance returns null, and getCircleName
	 * throws NullPointerException.
	 */
	private static CircleCache instance;

	@Autowired
	private CircleService circleService;

	public CircleCache() {
		instance = this;
	}

	public static CircleCache getInstance() {
		return instance;
	}

	public Map<Long, Circle> getCache() {
		Map<Long, Circle> cache = new HashMap<Long, Circle>();
		for (Circle circle : circleService.queryAllCircles()) {
			cache.put(circle.getId(), circle);
		}
		return cache;
	}

	public static String getCircleName(Long circleId) {
		// Each call runs a full circle query, so looking up many names in a loop repeats that
		// query once per name. An unknown id gives null.
		Circle circle = getInstance().getCache().get(circleId);
		return circle == null ? null : circle.getTitle();
	}
}
