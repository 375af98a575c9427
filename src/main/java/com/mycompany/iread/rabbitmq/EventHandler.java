/*
 * Generic callback that receives one event object of type T.
 */
package com.mycompany.iread.rabbitmq;

public interface EventHandler<T> {

	void handleEvent(T event);
}
