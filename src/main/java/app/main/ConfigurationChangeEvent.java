/*
 * Event named "configurationChange" that carries the new Android Configuration in a public mutable
 * field.
 */
package app.main;

import android.content.res.Configuration;

import rs.core.event.Event;

public class ConfigurationChangeEvent extends Event {
	public Configuration configuration;

	public ConfigurationChangeEvent(Configuration configuration) {
		super("configurationChange");
		this.configuration = configuration;
	}
}
