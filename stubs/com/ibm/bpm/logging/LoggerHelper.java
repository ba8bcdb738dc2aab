/*
 * Stand-in for the host's logger helper, which SQLClient imports: it keeps each logger under
 * its group.
 */
package com.ibm.bpm.logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class LoggerHelper
{
    private static final Map<String, List<Logger>> GROUPS = new HashMap<String, List<Logger>>();

    public static synchronized void addLoggerToGroup(Logger logger, String group)
    {
        GROUPS.computeIfAbsent(group, name -> new ArrayList<Logger>()).add(logger);
    }
}
