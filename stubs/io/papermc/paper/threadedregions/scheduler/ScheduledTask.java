// Stand-in for the Paper API, not the real one.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
	CancelledState cancel();

	enum CancelledState {
		CANCELLED_BY_CALLER, CANCELLED_ALREADY
	}
}
