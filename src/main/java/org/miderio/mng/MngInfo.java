/*
 * Holds one read-only snapshot of the management database state: two server entries (id0 and id1)
 * with their validity, one global config, and a map of local configs. The nested value classes
 * turn raw string maps into typed settings, replacing missing, unparsable or out-of-range values
 * with defaults from ConstInt and ConstStr. The MngInfo constructor copies its inputs and derives
 * a combined validity from the first two server entries. synthMngInfoFromDatabase merges two
 * snapshots slot by slot. Each class's toString output is built from createConfigLogTitle and
 * createConfigLogEntry to form a multi-line log dump.
 */
package org.miderio.mng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jcip.annotations.Immutable;

import org.miderio.constant.ConstInt;
import org.miderio.constant.ConstStr;
import org.miderio.constant.ErrorStr;
import org.miderio.constant.UdbValidity;
import org.miderio.exception.ForestInvalidMngInfoException;
import org.miderio.util.ForestLogFormatter;
import org.miderio.util.ForestUrl;
import org.miderio.util.PgUrl;

/**
 * 管理db上の状態をすべて保持・表現するimmutableクラス。
 */
@Immutable
public final class MngInfo {

    /**
     * Index 0 is id0 and index 1 is id1. The constructor copies the caller's list into this one,
     * so later changes to the argument are not seen here, and the getter returns only a read-only
     * view.
     */
    private final List<ServerInfo> serverInfoList = new CopyOnWriteArrayList<ServerInfo>();
    public List<ServerInfo> getServerInfoList(){ return Collections.unmodifiableList(serverInfoList);}
    private final GlobalConfig globalConfig;
    public GlobalConfig getGlobalConfig(){return globalConfig; }

    /**
     * Keys are config ids; toString prints each key under the MNGDB_COL_LCONF_CONFIGID column. As
     * with any ConcurrentHashMap, a null key or value passed in makes putAll throw
     * NullPointerException.
     */
    private final Map<String, LocalConfig> localConfigMap = new ConcurrentHashMap<String, LocalConfig>();
    public Map<String, LocalConfig> getLocalConfigMap(){ return Collections.unmodifiableMap(localConfigMap);}

    /**
     * Computed once in the constructor from validityList and never recomputed.
     */
    private final EnumValidity enumValidity;
    /**
     * Holds the validity of each server entry, in the same order as serverInfoList.
     */
    private final List<UdbValidity> validityList;

    /**
     * Requires at least two server entries, because get(0) and get(1) below throw
     * IndexOutOfBoundsException otherwise. Entries beyond the second are copied and listed in
     * validityList, but they do not affect enumValidity.
     */
    public MngInfo(List<ServerInfo> serverinfos, GlobalConfig globalConfig,
            Map<String, LocalConfig> localConfigs){
        this.serverInfoList.addAll(serverinfos);
        this.globalConfig = globalConfig;
        this.localConfigMap.putAll(localConfigs);

        // The 2 is only an initial capacity; longer lists still grow as needed.
        List<UdbValidity> tmpValidityList = new ArrayList<UdbValidity>(2);
        for(ServerInfo svinfo:this.serverInfoList){
            tmpValidityList.add(svinfo.udbValidity);
        }
        this.validityList = Collections.<UdbValidity>unmodifiableList(tmpValidityList);


        UdbValidity id0_status = validityList.get(0);
        UdbValidity id1_status = validityList.get(1);

        // Any status other than VALID or RECOVERY, null included, falls to the final else branches
        // and counts as invalid. For example, id0 VALID and id1 INVALID gives VALID_INVALID, and
        // id0 RECOVERY and id1 VALID gives RECOVER_VALID.
        if(id0_status == UdbValidity.VALID){
            if(id1_status == UdbValidity.VALID){
                this.enumValidity = EnumValidity.VALID_VALID;
            }else if(id1_status == UdbValidity.RECOVERY){
                this.enumValidity = EnumValidity.VALID_RECOVER;
            }else{
                this.enumValidity = EnumValidity.VALID_INVALID;
            }
        }else if(id0_status == UdbValidity.RECOVERY){
            if(id1_status == UdbValidity.VALID){
                this.enumValidity = EnumValidity.RECOVER_VALID;
            }else if(id1_status == UdbValidity.RECOVERY){
                this.enumValidity = EnumValidity.RECOVER_RECOVER;
            }else{
                this.enumValidity = EnumValidity.RECOVER_INVALID;
            }
        }else{
            if(id1_status == UdbValidity.VALID){
                this.enumValidity = EnumValidity.INVALID_VALID;
            }else if(id1_status == UdbValidity.RECOVERY){
                this.enumValidity = EnumValidity.INVALID_RECOVER;
            }else{
                this.enumValidity = EnumValidity.INVALID_INVALID;
            }
        }
    }
    /**
     * Covers all nine id0/id1 combinations of valid, recovery and invalid; toString returns the
     * readable label instead of the constant name.
     */
    public enum EnumValidity{
        VALID_VALID("id0=valid, id1=valid"),
        VALID_RECOVER("id0=valid, id1=recovery"),
        VALID_INVALID("id0=valid, id1=invalid"),

        RECOVER_VALID("id0=recovery, id1=valid"),
        RECOVER_RECOVER("id0=recovery, id1=recovery"),
        RECOVER_INVALID("id0=recovery, id1=invalid"),

        INVALID_VALID("id0=invalid, id1=valid"),
        INVALID_RECOVER("id0=invalid, id1=recovery"),
        INVALID_INVALID("id0=invalid, id1=invalid");

        private final String toStr;

        private EnumValidity(String toStr){
            this.toStr = toStr;
        }
        @Override
        public String toString(){return this.toStr;}
    }
    public EnumValidity getEnumValidity(){return this.enumValidity;}
    public List<UdbValidity> getValidityList(){return this.validityList;}

    /**
     * Compares only the three constructor inputs. enumValidity and validityList are derived from
     * serverInfoList, so equal server lists already imply equal derived fields.
     */
    @Override
    public boolean equals(final Object o){
        if(this == o)
            return true;

        if (!(o instanceof MngInfo))
            return false;

        // check fields
        MngInfo target = (MngInfo)o;
        if(!serverInfoList.equals(target.serverInfoList) ||
           !globalConfig.equals(target.globalConfig)     ||
           !localConfigMap.equals(target.localConfigMap)){
            return false;
        }
        return true;
    }
    @Override
    public int hashCode(){
        // Combines exactly the fields that equals compares, using the 17/37 scheme, so equal
        // objects get equal hash codes.
        int result = 17;
        result = 37 * result + serverInfoList.hashCode();
        result = 37 * result + globalConfig.hashCode();
        result = 37 * result + localConfigMap.hashCode();
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\nCurrent mnginfo\n");
        sb.append(createConfigLogTitle("server_info"));
        // Prints only the first two server entries. Fewer than two makes get throw, and any extra
        // entries are not printed.
        for(int i=0; i < 2; i++){
            sb.append(serverInfoList.get(i).toString());
        }

        sb.append(createConfigLogTitle("global_config"));
        sb.append(globalConfig.toString());

        sb.append(createConfigLogTitle("local_config"));
        // Each local config block is preceded by one line that names its key.
        for(Map.Entry<String,LocalConfig> entry:localConfigMap.entrySet()){
            sb.append(createConfigLogEntry(ConstStr.MNGDB_COL_LCONF_CONFIGID.toString(),entry.getKey()));
            sb.append(entry.getValue());
        }

        return sb.toString();
    }
    /**
     * Compares the whole server list, order and validity included, and ignores both configs.
     */
    public boolean equalServerInfo(final MngInfo info){
        if(this == info)
            return true;

        if(info == null)
            return false;

        return serverInfoList.equals(info.serverInfoList);
    }
    /**
     * Checks whether the URL names the same set of ip:port pairs, ignoring database names and
     * validity. For example, mngInfo ["b:2","a:1"] against URLs ["a:1","b:2"] is true after
     * sorting, and ["a:1","a:1"] against ["a:1"] is false.
     */
    public boolean equalServerInfo(final ForestUrl targetUrl){
        List<String> mngInfoIpPort = new ArrayList<String>(2);
        for(ServerInfo serverinfo:serverInfoList){
            mngInfoIpPort.add(serverinfo.getIpPort());
        }
        // Sorting both lists makes the comparison independent of order, while duplicates and list
        // length still count.
        Collections.sort(mngInfoIpPort);

        List<String> pgUrlIpPort = new ArrayList<String>();
        for(PgUrl pgurl:targetUrl.getMngDbUrls()){
            pgUrlIpPort.add(pgurl.getIpPort());
        }
        Collections.sort(pgUrlIpPort);

        return mngInfoIpPort.equals(pgUrlIpPort);
    }

    private final List<PgUrl> mngDbs = new CopyOnWriteArrayList<PgUrl>();
    public List<PgUrl> getMngDbUrls(){return Collections.unmodifiableList(mngDbs);}

    /**
     * Merges two snapshots position by position and returns null when they cannot be reconciled.
     * Both arguments must be non-null.
     */
    public static MngInfo synthMngInfoFromDatabase(final MngInfo mngInfo1, final MngInfo mngInfo2){
        List<ServerInfo> svinfoList1 = mngInfo1.serverInfoList;
        List<ServerInfo> svinfoList2 = mngInfo2.serverInfoList;
        // Pre-filled with two nulls so that set(i, ...) can place each merged entry by index.
        List<ServerInfo> newSvInfoList = new ArrayList<ServerInfo>(2);
        newSvInfoList.add(null);
        newSvInfoList.add(null);

        // Both inputs must have exactly two server entries; any other size yields null.
        if(svinfoList1.size() != 2 || svinfoList2.size() != 2){
            return null;
        }

        UdbValidity newStatus;
        for(int i = 0 ; i < 2 ; i++){
            ServerInfo svinfo1 = svinfoList1.get(i);
            ServerInfo svinfo2 = svinfoList2.get(i);
            // ServerInfo.equals includes validity, so this branch keeps an entry only when
            // address, database and status all agree.
            if(svinfo1.equals(svinfo2)){
                newSvInfoList.set(i, svinfo1);
            }else if(svinfo1.getIpPort().equals(svinfo2.getIpPort()) &&
                     svinfo1.getDbName().equals(svinfo2.getDbName() ) ){
                // Same address and database but different status: the result is RECOVERY only if
                // neither side is INVALID. For example, VALID with RECOVERY gives RECOVERY, and
                // VALID with INVALID gives INVALID.
                if(svinfo1.udbValidity != UdbValidity.INVALID &&
                   svinfo2.udbValidity != UdbValidity.INVALID){
                    newStatus = UdbValidity.RECOVERY;
                }else{
                    newStatus = UdbValidity.INVALID;
                }
                ServerInfo newSvInfo = svinfo1.getNewValidityServerInfo(newStatus);
                newSvInfoList.set(i, newSvInfo);
            }else{
                // A differing address or database name in either slot makes the whole merge return
                // null.
                return null;
            }
        }
        // Global and local configs come only from the first argument; the second argument's
        // configs are ignored.
        return new MngInfo(newSvInfoList, mngInfo1.globalConfig, mngInfo1.localConfigMap);
    }
    public static String createConfigLogTitle(String title){
        // For example, "server_info" becomes a line with two leading spaces and the title framed
        // by twenty '=' on each side.
        return "  ====================" + title + "====================\n";
    }
    public static String createConfigLogEntry(String col, String val){
        // %30s right-aligns the column name in 30 characters and does not truncate longer names.
        // For example, ("a","b") gives 29 spaces, then "a : b" and a newline.
        return String.format("%30s : %s\n", col, val);
    }
    @Immutable
    public static final class ServerInfo{
        private final String ipport;
        private final String dbname;
        private final UdbValidity udbValidity;
        /**
         * Greedy groups: "host:5432/db" gives "host:5432" and "db", while "a:b/c/d" gives "a:b/c"
         * and "d", because the first group takes everything up to the last slash.
         */
        private static final Pattern pattern = Pattern.compile("(.+:.+)/(.+)");

        public ServerInfo(String udburl, UdbValidity udbValidity)
                throws ForestInvalidMngInfoException{
            // matches() requires the whole string to fit the pattern. A URL without a colon before
            // a slash, or with an empty part, throws ForestInvalidMngInfoException.
            Matcher matcher = pattern.matcher(udburl);
            if(!matcher.matches()){
                throw new ForestInvalidMngInfoException(ErrorStr.MNGDB_UDBURL_INVALID.toString());
            }
            this.ipport = matcher.group(1);
            this.dbname = matcher.group(2);
            this.udbValidity = udbValidity;
        }
        public String getIpPort(){return this.ipport;}
        public String getDbName(){return this.dbname;}
        public UdbValidity getUdbValidity(){return this.udbValidity;}
        /**
         * Builds a copy with a new status by re-parsing ipport + "/" + dbname. Both parts came
         * from a successful match, so the joined text matches again. The checked exception is
         * wrapped only to satisfy the constructor's signature.
         */
        public ServerInfo getNewValidityServerInfo(UdbValidity udbValidity){
            try{
                return new ServerInfo(this.ipport + "/" + this.dbname, udbValidity);
            }catch(ForestInvalidMngInfoException e){
                throw new IllegalArgumentException(ErrorStr.ILLEGAL_ARGUMENT.toString(), e);
            }
        }
        @Override
        public boolean equals(final Object o){
            if(this == o)
                return true;

            if(!(o instanceof ServerInfo)){
                return false;
            }

            ServerInfo target = (ServerInfo)o;
            // Status is part of equality, so two entries for the same URL with different validity
            // are unequal; synthMngInfoFromDatabase relies on this.
            if(this.ipport.equals(target.ipport) &&
               this.dbname.equals(target.dbname) &&
               this.udbValidity == target.udbValidity){
                return true;
            }
            return false;
        }
        @Override
        public int hashCode(){
            int result = 17;

            result = 37 * result + ipport.hashCode();
            result = 37 * result + dbname.hashCode();
            result = 37 * result + udbValidity.hashCode();

            return result;
        }

        @Override
        public String toString() {
            // Logs "ip:port/db" as the column and the validity as the value.
            return MngInfo.createConfigLogEntry(this.ipport+"/"+this.dbname , udbValidity.toString());
        }
    }
    @Immutable
    public static final class GlobalConfig{
        private final int mngdbReadDuration;
        private final int mngConCreateTimeout;
        private final int mngQueryExecTimeout;
        private final int mngdbMaxBurstErrorCount;
        private final String brokenErrorPrefix;
        private final LogConfig logConfig;

        public GlobalConfig(HashMap<String,String> globalConfigMap){
            int mngdbReadDuration_def = ConstInt.MNGDB_DEF_GCONF_READDURATION.getInt();
            int mngdbReadDuration;
            try{
                // Integer.valueOf throws NumberFormatException both for a missing key (null) and
                // for non-numeric text; the catch maps both to the default.
                mngdbReadDuration =  Integer.valueOf(globalConfigMap.get(ConstStr.MNGDB_KEY_GCONF_MNGREADDURATION.toString()));
            }catch(Exception e){
                mngdbReadDuration = mngdbReadDuration_def;
            }
            // 値が不正の場合 or nullの場合、デフォルト値を設定
            this.mngdbReadDuration = mngdbReadDuration < 0 ? mngdbReadDuration_def : mngdbReadDuration;

            // Dbへの接続タイムアウト時間設定
            int mngConCreateTimeout_def = ConstInt.MNGDB_DEF_GCONF_MNGCONCREATETO.getInt();
            int mngConCreateTimeout;
            try{
                mngConCreateTimeout =  Integer.valueOf(globalConfigMap.get(ConstStr.MNGDB_KEY_GCONF_MNGCONCREATETO.toString()));
            }catch(Exception e){
                mngConCreateTimeout = mngConCreateTimeout_def;
            }
            // 0に設定されている場合はタイムアウトなし
            if(mngConCreateTimeout == 0){
                this.mngConCreateTimeout = Integer.MAX_VALUE;
            }else{
                // 値が不正の場合 or nullの場合、デフォルト値を設定
                this.mngConCreateTimeout = mngConCreateTimeout < 0 ? mngConCreateTimeout_def : mngConCreateTimeout;
            }

            // クエリ実行タイムアウト時間設定
            int mngQueryExecTimeout_def = ConstInt.MNGDB_DEF_GCONF_MNGQUERYEXECTO.getInt();
            int mngQueryExecTimeout;
            try{
                mngQueryExecTimeout =  Integer.valueOf(globalConfigMap.get(ConstStr.MNGDB_KEY_GCONF_MNGQUERYEXECTO.toString()));
            }catch(Exception e){
                mngQueryExecTimeout = mngQueryExecTimeout_def;
            }
            // 0に設定されている場合はタイムアウトなし
            if(mngQueryExecTimeout == 0){
                this.mngQueryExecTimeout = Integer.MAX_VALUE;
            }else{
                // 値が不正の場合 or nullの場合、デフォルト値を設定
                this.mngQueryExecTimeout = mngQueryExecTimeout < 0 ? mngQueryExecTimeout_def : mngQueryExecTimeout;
            }

            // mngdb接続連続エラー許容回数設定
            int mngdbMaxBurstErrorCount_def = ConstInt.MNGDB_DEF_GCONF_MNGMAXBURSTERROR.getInt();
            int mngdbMaxBurstErrorCount;
            try{
                mngdbMaxBurstErrorCount = Integer.valueOf(globalConfigMap.get(ConstStr.MNGDB_KEY_GCONF_MNGMAXBURSTERROR.toString()));
            }catch(Exception e){
                mngdbMaxBurstErrorCount = mngdbMaxBurstErrorCount_def;
            }
            // -1未満の場合やnullの場合、デフォルト値を設定
            this.mngdbMaxBurstErrorCount = mngdbMaxBurstErrorCount < -1 ? mngdbMaxBurstErrorCount_def : mngdbMaxBurstErrorCount;


            String brokenErrorPrefix = globalConfigMap.get(ConstStr.MNGDB_KEY_GCONF_BROKENPREFIX.toString());
            // Only a missing key falls back to the default; an empty string is kept.
            if (brokenErrorPrefix == null)
                brokenErrorPrefix = ConstStr.MNGDB_DEF_GCONF_BROKENPREFIX.toString();
            this.brokenErrorPrefix = brokenErrorPrefix;

            // Log settings are read from the same global map.
            this.logConfig = new LogConfig(globalConfigMap);
        }

        public int getMngdbReadDuration() {
            return mngdbReadDuration;
        }
        public int getMngConCreateTimeout(){
            return mngConCreateTimeout;
        }
        public int getMngQueryExecTimeout(){
            return mngQueryExecTimeout;
        }
        public String getBrokenErrorPrefix() {
            return brokenErrorPrefix;
        }
        public LogConfig getLogConfig(){
            return this.logConfig;
        }
        public int getMngdbMaxBurstErrorCount() {
            return mngdbMaxBurstErrorCount;
        }
        @Override
        public boolean equals(final Object o){
            if(this == o)
                return true;

            if(!(o instanceof GlobalConfig)){
                return false;
            }

            GlobalConfig target = (GlobalConfig)o;
            // All six fields take part in the comparison, and hashCode combines the same six.
            if(this.brokenErrorPrefix.equals(target.brokenErrorPrefix) &&
               this.mngdbReadDuration == target.mngdbReadDuration      &&
               this.mngConCreateTimeout == target.mngConCreateTimeout  &&
               this.mngQueryExecTimeout == target.mngQueryExecTimeout  &&
               this.mngdbMaxBurstErrorCount == target.mngdbMaxBurstErrorCount &&
               this.logConfig.equals(target.logConfig
                       )){
                return true;
            }
            return false;
        }
        @Override
        public int hashCode(){
            int result = 17;

            result = 37 * result + brokenErrorPrefix.hashCode();
            result = 37 * result + mngdbReadDuration;
            result = 37 * result + mngConCreateTimeout;
            result = 37 * result + mngQueryExecTimeout;
            result = 37 * result + mngdbMaxBurstErrorCount;
            result = 37 * result + logConfig.hashCode();

            return result;
        }
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(MngInfo.createConfigLogEntry(ConstStr.MNGDB_KEY_GCONF_MNGREADDURATION.toString(),
                    String.valueOf(mngdbReadDuration)));
            sb.append(MngInfo.createConfigLogEntry(ConstStr.MNGDB_KEY_GCONF_MNGCONCREATETO.toString(),
                    String.valueOf(mngConCreateTimeout)));
            sb.append(MngInfo.createConfigLogEntry(ConstStr.MNGDB_KEY_GCONF_MNGQUERYEXECTO.toString(),
                    String.valueOf(mngQueryExecTimeout)));
            sb.append(MngInfo.createConfigLogEntry(ConstStr.MNGDB_KEY_GCONF_MNGMAXBURSTERROR.toString(),
                    String.valueOf(mngdbMaxBurstErrorCount)));
            sb.append(MngInfo.createConfigLogEntry(ConstStr.MNGDB_KEY_GCONF_BROKENPREFIX.toString(),
                    brokenErrorPrefix));
            sb.append(logConfig.toString());
            return sb.toString();
        }
    }

    @Immutable
    public static final class LocalConfig{
        private final int apiExecTimeout;
        private final boolean isFastApiReturnOnDbFail;

        public LocalConfig(HashMap<String,String> localConfigMap){
            int apiExecTimeout_def = ConstInt.MNGDB_DEF_LCONF_APIEXECTO.getInt();
            int apiExecTimeout;
            try{
                apiExecTimeout =  Integer.valueOf(localConfigMap.get(ConstStr.MNGDB_KEY_LCONF_APIEXECTO.toString()));
            }catch(Exception e){
                apiExecTimeout = apiExecTimeout_def;
            }
            // 0に設定されている場合はタイムアウトなし
            if(apiExecTimeout == 0){
                apiExecTimeout = Integer.MAX_VALUE;
            }
            // 値が不正の場合 or nullの場合、デフォルト値を設定
            this.apiExecTimeout = apiExecTimeout < 0 ? apiExecTimeout_def : apiExecTimeout;

            int isFastApiReturnOnDbFail_def = ConstInt.MNGDB_DEF_LCONF_FASTAPIRETURN.getInt();
            int isFastApiReturnOnDbFail;
            try{
                isFastApiReturnOnDbFail =  Integer.valueOf(localConfigMap.get(ConstStr.MNGDB_KEY_LCONF_FASTAPIRETURN.toString()));
            }catch(Exception e){
                isFastApiReturnOnDbFail = isFastApiReturnOnDbFail_def;
            }
            // 値が不正の場合 or nullの場合、デフォルト値を設定
            if(isFastApiReturnOnDbFail != 0 && isFastApiReturnOnDbFail != 1){
                isFastApiReturnOnDbFail = isFastApiReturnOnDbFail_def;
            }
            this.isFastApiReturnOnDbFail = isFastApiReturnOnDbFail == 1;
        }
        public int apiExecTimeout() {
            return apiExecTimeout;
        }
        public boolean getIsFastApiReturnOnDbFail() {
            return isFastApiReturnOnDbFail;
        }

        @Override
        public boolean equals(final Object o){
            if(this == o)
                return true;

            if(!(o instanceof LocalConfig)){
                return false;
            }

            LocalConfig target = (LocalConfig)o;
            if(this.apiExecTimeout == target.apiExecTimeout &&
               this.isFastApiReturnOnDbFail  == target.isFastApiReturnOnDbFail){
                return true;
            }
            return false;
        }
        @Override
        public int hashCode(){
            int result = 17;

            result = 37 * result + apiExecTimeout;
            result = 37 * result + (isFastApiReturnOnDbFail ? 1 : 0);

            return result;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(MngInfo.createConfigLogEntry(ConstStr.MNGDB_KEY_LCONF_APIEXECTO.toString(),
                    String.valueOf(apiExecTimeout)));
            sb.append(MngInfo.createConfigLogEntry(ConstStr.MNGDB_KEY_LCONF_FASTAPIRETURN.toString(),
                    String.valueOf(isFastApiReturnOnDbFail)));
            return sb.toString();
        }
    }
    @Immutable
    public static final class LogConfig{
        private final Level level;
        private final Class<?> formatter_class;
        private final boolean console_enable;
        private final boolean file_enable;
        private final String file_name;
        private final int file_size_mb;
        private final int file_rotate_count;

        public LogConfig(HashMap<String,String> globalConfigMap){
            int level_def = ConstInt.MNGDB_DEF_GCONF_LOGLEVEL.getInt();
            int level;
            try{
                level = Integer.valueOf(globalConfigMap.get(ConstStr.MNGDB_KEY_GCONF_LOGLEVEL.toString()));
            }catch(Exception e){
                level = level_def;
            }
            // Valid levels are 0 to 5. For example, "4" maps to CONFIG and "7" is replaced by the
            // default before the switch.
            if(level < 0 || 5 < level)
                level = level_def;
            switch(level){
                case 0:
                    this.level = Level.OFF;
                    break;
                case 1:
                    this.level = Level.SEVERE;
                    break;
                case 2:
                    this.level = Level.WARNING;
                    break;
                case 3:
                    this.level = Level.INFO;
                    break;
                case 4:
                    this.level = Level.CONFIG;
                    break;
                case 5:
                    this.level = Level.ALL;
                    break;
                default :
                    // Reached only when the default constant itself lies outside 0 to 5.
                    throw new IllegalStateException();
            }

            Class<?> formatter_class_def = ForestLogFormatter.class;
            Class<?> formatter_class;
            try {
                // A missing key makes Class.forName(null) throw NullPointerException, and an
                // unknown class name throws ClassNotFoundException; both are caught. A class that
                // loads but does not extend java.util.logging.Formatter is replaced by
                // ForestLogFormatter. Class.forName also initializes the class it loads.
                formatter_class = Class.forName(globalConfigMap.get(ConstStr.MNGDB_KEY_GCONF_LOGFORMATTERNAME.toString()));
                if(!Formatter.class.isAssignableFrom(formatter_class))
                    formatter_class = formatter_class_def;
            } catch (Exception e) {
                formatter_class = formatter_class_def;
            }
            this.formatter_class = formatter_class;

            int console_enable_def = ConstInt.MNGDB_DEF_GCONF_LOGCONSOLEENABLE.getInt();
            int console_enable;
            try{
                console_enable = Integer.valueOf(globalConfigMap.get(ConstStr.MNGDB_KEY_GCONF_LOGCONSOLEENABLE.toString()));
            }catch(Exception e){
                console_enable = console_enable_def;
            }
            // Only 0 or 1 is accepted; anything else gives the default, and true means 1.
            if(console_enable != 0 && console_enable != 1)
                console_enable = console_enable_def;
            this.console_enable = console_enable == 1;

            int file_enable_def = ConstInt.MNGDB_DEF_GCONF_LOGFILEENABLE.getInt();
            int file_enable;
            try{
                file_enable = Integer.valueOf(globalConfigMap.get(ConstStr.MNGDB_KEY_GCONF_LOGFILEENABLE.toString()));
            }catch(Exception e){
                file_enable = file_enable_def;
            }
            // Same 0/1 rule as console_enable.
            if(file_enable != 0 && file_enable != 1)
                file_enable = file_enable_def;
            this.file_enable = file_enable == 1;

            String file_name = globalConfigMap.get(ConstStr.MNGDB_KEY_GCONF_LOGFILENAME.toString());
            // Only a missing key is replaced; an empty name is kept.
            if(file_name == null)
                file_name = ConstStr.MNGDB_DEF_GCONF_LOGFILENAME.toString();
            this.file_name = file_name;

            int file_size_mb_def = ConstInt.MNGDB_DEF_GCONF_LOGFILESIZE.getInt();
            int file_size_mb;
            try{
                file_size_mb = Integer.valueOf(globalConfigMap.get(ConstStr.MNGDB_KEY_GCONF_LOGFILESIZE.toString()));
            }catch(Exception e){
                file_size_mb = file_size_mb_def;
            }
            // 0 is kept; only a negative value is replaced by the default.
            this.file_size_mb = file_size_mb < 0 ? file_size_mb_def : file_size_mb;

            int file_rotate_count_def = ConstInt.MNGDB_DEF_GCONF_LOGFILEROTATE.getInt();
            int file_rotate_count;
            try{
                file_rotate_count = Integer.valueOf(globalConfigMap.get(ConstStr.MNGDB_KEY_GCONF_LOGFILEROTATE.toString()));
            }catch(Exception e){
                file_rotate_count = file_rotate_count_def;
            }
            // The rotate count must be at least 1; "0" and negative values give the default.
            this.file_rotate_count = file_rotate_count < 1 ? file_rotate_count_def : file_rotate_count;
        }
        @Override
        public boolean equals(final Object o){
            if(this == o)
                return true;

            if(!(o instanceof LogConfig)){
                return false;
            }

            LogConfig target = (LogConfig)o;
            // Level and Class are compared with equals; for Class objects that amounts to
            // identity.
            if(this.level.equals(target.level) &&
               this.formatter_class.equals(target.formatter_class) &&
               this.console_enable == target.console_enable &&
               this.file_enable == target.file_enable &&
               this.file_name.equals(target.file_name) &&
               this.file_size_mb == target.file_size_mb &&
               this.file_rotate_count == target.file_rotate_count
                    ){
                return true;
            }
            return false;
        }
        @Override
        public int hashCode(){
            int result = 17;

            result = 37 * result + level.hashCode();
            result = 37 * result + formatter_class.hashCode();
            result = 37 * result + (console_enable ? 1 : 0);
            result = 37 * result + (file_enable ? 1 : 0);
            result = 37 * result + file_name.hashCode();
            result = 37 * result + file_size_mb;
            result = 37 * result + file_rotate_count;

            return result;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(MngInfo.createConfigLogEntry(ConstStr.MNGDB_KEY_GCONF_LOGLEVEL.toString(),
                    level.toString()));
            sb.append(MngInfo.createConfigLogEntry(ConstStr.MNGDB_KEY_GCONF_LOGFORMATTERNAME.toString(),
                    formatter_class.getName()));
            sb.append(MngInfo.createConfigLogEntry(ConstStr.MNGDB_KEY_GCONF_LOGCONSOLEENABLE.toString(),
                    String.valueOf(console_enable)));
            sb.append(MngInfo.createConfigLogEntry(ConstStr.MNGDB_KEY_GCONF_LOGFILEENABLE.toString(),
                    String.valueOf(file_enable)));
            sb.append(MngInfo.createConfigLogEntry(ConstStr.MNGDB_KEY_GCONF_LOGFILENAME.toString(),
                    file_name));
            sb.append(MngInfo.createConfigLogEntry(ConstStr.MNGDB_KEY_GCONF_LOGFILESIZE.toString(),
                    String.valueOf(file_size_mb)));
            sb.append(MngInfo.createConfigLogEntry(ConstStr.MNGDB_KEY_GCONF_LOGFILEROTATE.toString(),
                    String.valueOf(file_rotate_count)));
            return sb.toString();
        }

        public Level getLevel() {
            return level;
        }
        /**
         * Returns the class itself, not an instance; callers must create the formatter.
         */
        public Class<?> getFormatter(){
            return formatter_class;
        }
        public boolean getConsoleEnable(){
            return console_enable;
        }
        public boolean getFileEnable(){
            return file_enable;
        }
        public String getFileName(){
            return file_name;
        }
        public int getFileSizeMb(){
            return file_size_mb;
        }
        public int getFileRotateCount(){
            return file_rotate_count;
        }
    }
}
