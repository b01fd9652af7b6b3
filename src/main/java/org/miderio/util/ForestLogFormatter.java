package org.miderio.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import net.jcip.annotations.Immutable;

/**
 * Default log formatter: one line a record (time, level, message), followed by the stack trace of
 * the record's exception, if any.
 */
@Immutable
public final class ForestLogFormatter extends Formatter {
    @Override
    public String format(LogRecord record){
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%1$tF %1$tT.%1$tL %2$s %3$s\n",
                record.getMillis(), record.getLevel().getName(), formatMessage(record)));
        if(record.getThrown() != null){
            StringWriter sw = new StringWriter();
            record.getThrown().printStackTrace(new PrintWriter(sw));
            sb.append(sw);
        }
        return sb.toString();
    }
}
