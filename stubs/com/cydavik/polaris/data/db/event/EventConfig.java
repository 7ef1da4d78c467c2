/*
 * Stand-in for the host's event configuration record (the host's API library is not in this
 * repository); the plugin only receives it.
 */
package com.cydavik.polaris.data.db.event;

public class EventConfig {
}
