package org.miderio.constant;

/**
 * Keys of the management db's config tables, and the default strings of the global config.
 */
public enum ConstStr {
    // global config keys
    MNGDB_KEY_GCONF_MNGREADDURATION("mngreadduration"),
    MNGDB_KEY_GCONF_MNGCONCREATETO("mngconcreateto"),
    MNGDB_KEY_GCONF_MNGQUERYEXECTO("mngqueryexecto"),
    MNGDB_KEY_GCONF_MNGMAXBURSTERROR("mngmaxbursterror"),
    MNGDB_KEY_GCONF_BROKENPREFIX("brokenprefix"),
    MNGDB_KEY_GCONF_LOGLEVEL("loglevel"),
    MNGDB_KEY_GCONF_LOGFORMATTERNAME("logformattername"),
    MNGDB_KEY_GCONF_LOGCONSOLEENABLE("logconsoleenable"),
    MNGDB_KEY_GCONF_LOGFILEENABLE("logfileenable"),
    MNGDB_KEY_GCONF_LOGFILENAME("logfilename"),
    MNGDB_KEY_GCONF_LOGFILESIZE("logfilesize"),
    MNGDB_KEY_GCONF_LOGFILEROTATE("logfilerotate"),

    // local config keys and id column
    MNGDB_KEY_LCONF_APIEXECTO("apiexecto"),
    MNGDB_KEY_LCONF_FASTAPIRETURN("fastapireturn"),
    MNGDB_COL_LCONF_CONFIGID("configid"),

    // global config defaults
    MNGDB_DEF_GCONF_BROKENPREFIX("broken:"),
    MNGDB_DEF_GCONF_LOGFILENAME("mng.log");

    private final String str;

    private ConstStr(String str){
        this.str = str;
    }
    @Override
    public String toString(){return this.str;}
}
