/*
 * Copies the given management-db urls into its own list and hands callers a read-only view of that
 * list.
 */
package org.miderio.util;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.jcip.annotations.Immutable;

/**
 * The management dbs that a caller connects to.
 */
@Immutable
public final class ForestUrl {
    private final List<PgUrl> mngDbs = new CopyOnWriteArrayList<PgUrl>();

    public ForestUrl(List<PgUrl> mngDbUrls){
        this.mngDbs.addAll(mngDbUrls);
    }
    public List<PgUrl> getMngDbUrls(){return Collections.unmodifiableList(mngDbs);}
}
