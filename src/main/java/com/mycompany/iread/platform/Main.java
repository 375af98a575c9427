/*
 * Starts the Spring context from applicationContext.xml on the classpath and registers a JVM
 * shutdown hook that closes the context on exit.
 */
package com.mycompany.iread.platform;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Main {

	public static void main(String[] args) {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
		context.registerShutdownHook();
	}
}
