// Stand-in for the component host framework, which is not to be had: the base of the hosted components.
package de.zaltevex.spinfo.tesla.runtime;

import java.io.Serializable;

import org.apache.log4j.Logger;

public abstract class TeslaComponent implements Serializable {

	private static final long serialVersionUID = 1L;

	protected transient Logger logger = Logger.getLogger(getClass());

	public void setProgress(int percent) {
		logger.debug("Progress: " + percent + "%");
	}

	public void setProgressName(String name) {
		logger.info(name);
	}

	/**
	 * The stand-in host never cancels a run.
	 */
	public boolean cancelled() {
		return false;
	}
}
