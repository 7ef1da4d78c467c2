/*
 * Stand-in for the host API's PDU descriptor meter (the host's API library is not in this
 * repository).
 */
package com.cydavik.polaris.data.pdudescriptor;

public class TemperatureMeter extends Meter {
}
