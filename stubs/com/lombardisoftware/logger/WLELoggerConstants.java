/*
 * Stand-in for the host's logger constants, which SQLClient imports: the name of the service
 * flow logger group.
 */
package com.lombardisoftware.logger;

public class WLELoggerConstants
{
    public static final String SVCFLOW_LOGGER = "svcflow";
}
