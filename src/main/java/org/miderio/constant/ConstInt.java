package org.miderio.constant;

/**
 * Default values of the global and local config. Each one passes the range check of its reader.
 */
public enum ConstInt {
    MNGDB_DEF_GCONF_READDURATION(1000),
    MNGDB_DEF_GCONF_MNGCONCREATETO(5),
    MNGDB_DEF_GCONF_MNGQUERYEXECTO(5),
    MNGDB_DEF_GCONF_MNGMAXBURSTERROR(3),
    MNGDB_DEF_GCONF_LOGLEVEL(3),
    MNGDB_DEF_GCONF_LOGCONSOLEENABLE(1),
    MNGDB_DEF_GCONF_LOGFILEENABLE(0),
    MNGDB_DEF_GCONF_LOGFILESIZE(10),
    MNGDB_DEF_GCONF_LOGFILEROTATE(5),
    MNGDB_DEF_LCONF_APIEXECTO(30),
    MNGDB_DEF_LCONF_FASTAPIRETURN(0);

    private final int value;

    private ConstInt(int value){
        this.value = value;
    }
    public int getInt(){return this.value;}
}
