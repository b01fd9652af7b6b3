package org.miderio.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jcip.annotations.Immutable;

import org.miderio.constant.ErrorStr;

/**
 * A PostgreSQL JDBC url, "jdbc:postgresql://host:port/dbname".
 */
@Immutable
public final class PgUrl {
    // As in MngInfo.ServerInfo, the split is at the last slash and a colon comes before it.
    private static final Pattern pattern = Pattern.compile("jdbc:postgresql://(.+:.+)/(.+)");
    private final String ipport;

    public PgUrl(String url){
        Matcher matcher = pattern.matcher(url);
        if(!matcher.matches()){
            throw new IllegalArgumentException(ErrorStr.ILLEGAL_ARGUMENT.toString());
        }
        this.ipport = matcher.group(1);
    }
    public String getIpPort(){return this.ipport;}
}
