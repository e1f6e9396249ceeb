/*
 * Collects the log4j events that the given loggers receive while a test body runs. One appender is
 * added to each logger, appends every event to a list in arrival order, and is removed again even
 * when the body throws.
 */
package com.ecommerce;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * The events that some loggers write while a piece of test code runs.
 */
public final class LogCapture {

	public interface Body {
		void run() throws Exception;
	}

	public static List<LoggingEvent> during(Body body, Logger... loggers) throws Exception {
		List<LoggingEvent> events = new ArrayList<>();
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				events.add(event);
			}

			public boolean requiresLayout() {
				return false;
			}

			public void close() {
			}
		};
		for (Logger logger : loggers) {
			logger.addAppender(appender);
		}
		try {
			// An exception from the body propagates after the appender is removed, so no list is
			// returned then.
			body.run();
		} finally {
			for (Logger logger : loggers) {
				logger.removeAppender(appender);
			}
		}
		return events;
	}
}
