/*
 * Exercises MngInfo and its nested readers through the results they expose: server entries parsed
 * from host:port/db strings, global, log and local config read from key/value maps, the validity
 * pair, the merge of two readings, comparison with another reading or a ForestUrl, and the printed
 * config log. The helpers at the top build every fixture: map turns ConstStr keys into db key
 * strings, sv and info wrap the constructors, and log and urls reach the log settings and the
 * management-db urls. Most parts get two tests, one for the normal reading and one for fallbacks
 * and edge cases. The default log formatter is checked here as well.
 */
package org.miderio.mng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.miderio.constant.ConstStr.*;
import static org.miderio.constant.UdbValidity.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import org.junit.Test;

import org.miderio.constant.ConstInt;
import org.miderio.constant.ConstStr;
import org.miderio.constant.ErrorStr;
import org.miderio.constant.UdbValidity;
import org.miderio.exception.ForestInvalidMngInfoException;
import org.miderio.mng.MngInfo.EnumValidity;
import org.miderio.mng.MngInfo.GlobalConfig;
import org.miderio.mng.MngInfo.LocalConfig;
import org.miderio.mng.MngInfo.LogConfig;
import org.miderio.mng.MngInfo.ServerInfo;
import org.miderio.util.ForestLogFormatter;
import org.miderio.util.ForestUrl;
import org.miderio.util.PgUrl;

public class MngInfoTest {
    /**
     * Built from an empty map, so every setting takes its default; info() reuses it, which lets
     * readings that differ only in servers compare equal on config.
     */
    private static final GlobalConfig GCONF = new GlobalConfig(new HashMap<String, String>());
    /**
     * One local config under id "l0"; the printed log is expected to show this id as the configid
     * value.
     */
    private static final Map<String, LocalConfig> LCONFS =
            Collections.singletonMap("l0", new LocalConfig(new HashMap<String, String>()));

    /** Key/value pairs: a ConstStr key, then its value. */
    private static HashMap<String, String> map(Object... keyValues){
        HashMap<String, String> map = new HashMap<String, String>();
        // Steps by two: keyValues[i] becomes the key through toString, so a ConstStr gives its db
        // key string, and keyValues[i + 1] must be a String; an odd count makes the last read run
        // past the array end.
        for(int i = 0; i < keyValues.length; i += 2){
            map.put(keyValues[i].toString(), (String)keyValues[i + 1]);
        }
        return map;
    }
    /**
     * ServerInfo construction throws the checked exception for a url that is not host:port/db.
     */
    private static ServerInfo sv(String url, UdbValidity validity) throws ForestInvalidMngInfoException{
        return new ServerInfo(url, validity);
    }
    /**
     * MngInfo construction throws no checked exception, so this helper declares none; every
     * reading shares GCONF and LCONFS.
     */
    private static MngInfo info(ServerInfo... servers){
        return new MngInfo(Arrays.asList(servers), GCONF, LCONFS);
    }
    private static LogConfig log(HashMap<String, String> map){
        return new GlobalConfig(map).getLogConfig();
    }
    private static ForestUrl urls(String... ipPorts){
        List<PgUrl> list = new ArrayList<PgUrl>();
        for(String ipPort : ipPorts){
            list.add(new PgUrl("jdbc:postgresql://" + ipPort + "/mng"));
        }
        return new ForestUrl(list);
    }

    @Test
    public void buildsStateAndReadsValidityPair() throws Exception{
        // The first server's validity names the first half of the pair: VALID then RECOVERY gives
        // VALID_RECOVER.
        MngInfo info = info(sv("a:1/x", VALID), sv("b:2/y", RECOVERY));
        assertEquals(EnumValidity.VALID_RECOVER, info.getEnumValidity());
        assertEquals(Arrays.asList(VALID, RECOVERY), info.getValidityList());
    }

    @Test
    public void validityPairRules() throws Exception{
        for(UdbValidity v0 : UdbValidity.values()){
            for(UdbValidity v1 : UdbValidity.values()){
                // The pair's text is "id0=<first>, id1=<second>" in lower case for all nine
                // combinations, e.g. VALID and INVALID give "id0=valid, id1=invalid".
                assertEquals("id0=" + v0.name().toLowerCase() + ", id1=" + v1.name().toLowerCase(),
                        info(sv("a:1/x", v0), sv("b:2/y", v1)).getEnumValidity().toString());
            }
        }
        // A third server stays in the validity list but leaves the pair alone: VALID, VALID,
        // INVALID still gives VALID_VALID.
        MngInfo three = info(sv("a:1/x", VALID), sv("b:2/y", VALID), sv("c:3/z", INVALID));
        assertEquals(Arrays.asList(VALID, VALID, INVALID), three.getValidityList());
        assertEquals(EnumValidity.VALID_VALID, three.getEnumValidity());
        // With a single server, construction itself throws IndexOutOfBoundsException, so every
        // reading in these tests gets at least two servers.
        try{
            info(sv("a:1/x", VALID));
            fail();
        }catch(IndexOutOfBoundsException e){
            // fewer than two entries
        }
    }

    @Test
    public void readsUserDbUrl() throws Exception{
        ServerInfo server = sv("host:5432/db", VALID);
        // "host:5432/db" splits at the slash into ip-port "host:5432" and db name "db".
        assertEquals("host:5432", server.getIpPort());
        assertEquals("db", server.getDbName());
    }

    @Test
    public void userDbUrlRules() throws Exception{
        // The split is at the last slash, so "h:1/a/b" gives ip-port "h:1/a" and db name "b".
        ServerInfo server = sv("h:1/a/b", INVALID);
        assertEquals("h:1/a", server.getIpPort());
        assertEquals("b", server.getDbName());
        // A url with no colon ("host/db") or no slash ("host:5432") fails with the
        // MNGDB_UDBURL_INVALID text as its message.
        for(String bad : new String[]{"host/db", "host:5432"}){
            try{
                sv(bad, VALID);
                fail(bad);
            }catch(ForestInvalidMngInfoException e){
                assertEquals(ErrorStr.MNGDB_UDBURL_INVALID.toString(), e.getMessage());
            }
        }
        // The copy keeps the url and takes the new validity, and it equals a ServerInfo built
        // directly from the same url and validity.
        assertEquals(sv("h:1/a/b", RECOVERY), server.getNewValidityServerInfo(RECOVERY));
    }

    @Test
    public void readsGlobalConfig(){
        GlobalConfig conf = new GlobalConfig(map(MNGDB_KEY_GCONF_MNGREADDURATION, "7",
                MNGDB_KEY_GCONF_MNGCONCREATETO, "8", MNGDB_KEY_GCONF_MNGQUERYEXECTO, "9",
                MNGDB_KEY_GCONF_MNGMAXBURSTERROR, "2", MNGDB_KEY_GCONF_BROKENPREFIX, "E:"));
        // Numeric settings are parsed as ints and the broken prefix is taken as given.
        assertEquals(7, conf.getMngdbReadDuration());
        assertEquals(8, conf.getMngConCreateTimeout());
        assertEquals(9, conf.getMngQueryExecTimeout());
        assertEquals(2, conf.getMngdbMaxBurstErrorCount());
        assertEquals("E:", conf.getBrokenErrorPrefix());
    }

    @Test
    public void globalConfigFallsBackOnMissingBadOrOutOfRange(){
        // The read-duration default, 1000, is used whenever the value is missing, not a number or
        // below zero.
        int readDef = ConstInt.MNGDB_DEF_GCONF_READDURATION.getInt();
        // missing keys
        GlobalConfig missing = new GlobalConfig(map(MNGDB_KEY_GCONF_MNGREADDURATION, "-1"));
        assertEquals(readDef, missing.getMngdbReadDuration());
        assertEquals(ConstInt.MNGDB_DEF_GCONF_MNGCONCREATETO.getInt(), missing.getMngConCreateTimeout());
        assertEquals(ConstInt.MNGDB_DEF_GCONF_MNGQUERYEXECTO.getInt(), missing.getMngQueryExecTimeout());
        assertEquals(ConstInt.MNGDB_DEF_GCONF_MNGMAXBURSTERROR.getInt(), missing.getMngdbMaxBurstErrorCount());
        assertEquals(MNGDB_DEF_GCONF_BROKENPREFIX.toString(), missing.getBrokenErrorPrefix());
        // not a number, out of range
        GlobalConfig bad = new GlobalConfig(map(MNGDB_KEY_GCONF_MNGREADDURATION, "x",
                MNGDB_KEY_GCONF_MNGCONCREATETO, "-1", MNGDB_KEY_GCONF_MNGQUERYEXECTO, "-1",
                MNGDB_KEY_GCONF_MNGMAXBURSTERROR, "-2"));
        assertEquals(readDef, bad.getMngdbReadDuration());
        // A value that is not a number and out-of-range values fall back to the same defaults as
        // missing keys, so the two configs compare equal; GlobalConfig equality is by setting
        // values.
        assertEquals(missing, bad);
        // edges that are kept or mean no timeout
        GlobalConfig edge = new GlobalConfig(map(MNGDB_KEY_GCONF_MNGREADDURATION, "0",
                MNGDB_KEY_GCONF_MNGCONCREATETO, "0", MNGDB_KEY_GCONF_MNGQUERYEXECTO, "0",
                MNGDB_KEY_GCONF_MNGMAXBURSTERROR, "-1", MNGDB_KEY_GCONF_BROKENPREFIX, ""));
        // Zero read duration is kept as is, while a zero connection or query timeout becomes
        // Integer.MAX_VALUE; -1 is kept as the burst error count (-2 fell back above), and an
        // empty prefix is kept.
        assertEquals(0, edge.getMngdbReadDuration());
        assertEquals(Integer.MAX_VALUE, edge.getMngConCreateTimeout());
        assertEquals(Integer.MAX_VALUE, edge.getMngQueryExecTimeout());
        assertEquals(-1, edge.getMngdbMaxBurstErrorCount());
        assertEquals("", edge.getBrokenErrorPrefix());
    }

    @Test
    public void readsLogSettings(){
        LogConfig conf = log(map(MNGDB_KEY_GCONF_LOGLEVEL, "1",
                MNGDB_KEY_GCONF_LOGFORMATTERNAME, SimpleFormatter.class.getName(),
                MNGDB_KEY_GCONF_LOGCONSOLEENABLE, "0", MNGDB_KEY_GCONF_LOGFILEENABLE, "1",
                MNGDB_KEY_GCONF_LOGFILENAME, "a.log", MNGDB_KEY_GCONF_LOGFILESIZE, "3",
                MNGDB_KEY_GCONF_LOGFILEROTATE, "2"));
        // Level "1" maps to SEVERE, the formatter name is loaded as a class, and the flags "0" and
        // "1" read as false and true.
        assertEquals(Level.SEVERE, conf.getLevel());
        assertEquals(SimpleFormatter.class, conf.getFormatter());
        assertFalse(conf.getConsoleEnable());
        assertTrue(conf.getFileEnable());
        assertEquals("a.log", conf.getFileName());
        assertEquals(3, conf.getFileSizeMb());
        assertEquals(2, conf.getFileRotateCount());
    }

    @Test
    public void logSettingRules(){
        Level[] levels = {Level.OFF, Level.SEVERE, Level.WARNING, Level.INFO, Level.CONFIG, Level.ALL};
        for(int i = 0; i < levels.length; i++){
            // Indexes 0 to 5 map in order to OFF, SEVERE, WARNING, INFO, CONFIG and ALL.
            assertEquals(levels[i], log(map(MNGDB_KEY_GCONF_LOGLEVEL, String.valueOf(i))).getLevel());
        }
        LogConfig fallback = log(map(MNGDB_KEY_GCONF_LOGLEVEL, "6",
                MNGDB_KEY_GCONF_LOGFORMATTERNAME, "no.such.Formatter",
                MNGDB_KEY_GCONF_LOGCONSOLEENABLE, "2", MNGDB_KEY_GCONF_LOGFILEENABLE, "2",
                MNGDB_KEY_GCONF_LOGFILENAME, "", MNGDB_KEY_GCONF_LOGFILESIZE, "0",
                MNGDB_KEY_GCONF_LOGFILEROTATE, "0"));
        // Level "6" is out of range and takes the default 3, which is INFO in the table above.
        assertEquals(levels[ConstInt.MNGDB_DEF_GCONF_LOGLEVEL.getInt()], fallback.getLevel());
        // An unknown formatter name falls back to ForestLogFormatter; flag value "2" takes each
        // flag's default, so console is on (1) and file is off (0).
        assertEquals(ForestLogFormatter.class, fallback.getFormatter());
        assertEquals(ConstInt.MNGDB_DEF_GCONF_LOGCONSOLEENABLE.getInt() == 1, fallback.getConsoleEnable());
        assertEquals(ConstInt.MNGDB_DEF_GCONF_LOGFILEENABLE.getInt() == 1, fallback.getFileEnable());
        // An empty file name and a file size of 0 are kept, while a rotate count of 0 falls back
        // to the default, 5.
        assertEquals("", fallback.getFileName());
        assertEquals(0, fallback.getFileSizeMb());
        assertEquals(ConstInt.MNGDB_DEF_GCONF_LOGFILEROTATE.getInt(), fallback.getFileRotateCount());
        // a class that is no Formatter
        assertEquals(ForestLogFormatter.class,
                log(map(MNGDB_KEY_GCONF_LOGFORMATTERNAME, String.class.getName())).getFormatter());
    }

    @Test
    public void defaultFormatterWritesLevelMessageAndStackTrace(){
        LogRecord record = new LogRecord(Level.WARNING, "disk {0}");
        record.setParameters(new Object[]{"full"});
        ForestLogFormatter formatter = new ForestLogFormatter();
        // formatMessage fills "{0}" with "full"; the line ends in level and message after the
        // timestamp.
        assertTrue(formatter.format(record).endsWith(" WARNING disk full\n"));
        record.setThrown(new IllegalStateException("boom"));
        String withTrace = formatter.format(record);
        // The stack trace starts right after the message line, opening with the exception's class
        // and message.
        assertTrue(withTrace.contains(" WARNING disk full\njava.lang.IllegalStateException: boom"));
        // The exception is created in this test, so its frames name this class.
        assertTrue(withTrace.contains("\tat org.miderio.mng.MngInfoTest"));
    }

    @Test
    public void readsLocalConfig(){
        LocalConfig conf = new LocalConfig(map(MNGDB_KEY_LCONF_APIEXECTO, "12",
                MNGDB_KEY_LCONF_FASTAPIRETURN, "1"));
        // "12" is read as the API timeout and "1" turns fast return on DB fail on.
        assertEquals(12, conf.apiExecTimeout());
        assertTrue(conf.getIsFastApiReturnOnDbFail());
    }

    @Test
    public void localConfigRules(){
        LocalConfig zero = new LocalConfig(map(MNGDB_KEY_LCONF_APIEXECTO, "0",
                MNGDB_KEY_LCONF_FASTAPIRETURN, "2"));
        // A zero API timeout becomes Integer.MAX_VALUE, and "2" falls back to the fast-return
        // default 0, i.e. false.
        assertEquals(Integer.MAX_VALUE, zero.apiExecTimeout());
        assertEquals(ConstInt.MNGDB_DEF_LCONF_FASTAPIRETURN.getInt() == 1, zero.getIsFastApiReturnOnDbFail());
        // A negative timeout falls back to the default, 30.
        assertEquals(ConstInt.MNGDB_DEF_LCONF_APIEXECTO.getInt(),
                new LocalConfig(map(MNGDB_KEY_LCONF_APIEXECTO, "-1")).apiExecTimeout());
    }

    @Test
    public void mergesTwoReadings() throws Exception{
        MngInfo first = info(sv("a:1/x", VALID), sv("b:2/y", VALID));
        MngInfo second = new MngInfo(Arrays.asList(sv("a:1/x", RECOVERY), sv("b:2/y", VALID)),
                new GlobalConfig(map(MNGDB_KEY_GCONF_MNGREADDURATION, "1")),
                new HashMap<String, LocalConfig>());
        MngInfo merged = MngInfo.synthMngInfoFromDatabase(first, second);
        // The merged servers take their validities from both readings: VALID with RECOVERY gives
        // RECOVERY, and VALID with VALID stays VALID.
        assertEquals(Arrays.asList(sv("a:1/x", RECOVERY), sv("b:2/y", VALID)), merged.getServerInfoList());
        assertEquals(EnumValidity.RECOVER_VALID, merged.getEnumValidity());
        // Both configs come from the first reading, although the second has read duration 1 and no
        // local configs.
        assertEquals(GCONF, merged.getGlobalConfig());
        assertEquals(LCONFS, merged.getLocalConfigMap());
    }

    @Test
    public void mergeRules() throws Exception{
        MngInfo merged = MngInfo.synthMngInfoFromDatabase(info(sv("a:1/x", VALID), sv("b:2/y", RECOVERY)),
                info(sv("a:1/x", INVALID), sv("b:2/y", VALID)));
        // Per position, the merged validity is the less valid of the two in each pair these tests
        // use: VALID with INVALID gives INVALID, and RECOVERY with VALID gives RECOVERY.
        assertEquals(Arrays.asList(INVALID, RECOVERY), merged.getValidityList());
        MngInfo ab = info(sv("a:1/x", VALID), sv("b:2/y", VALID));
        // A different host or db name in the second reading makes the merge return null, and so
        // does a different server count in either direction.
        assertNull(MngInfo.synthMngInfoFromDatabase(ab, info(sv("a:1/x", VALID), sv("c:2/y", VALID))));
        assertNull(MngInfo.synthMngInfoFromDatabase(ab, info(sv("a:1/z", VALID), sv("b:2/y", VALID))));
        MngInfo three = info(sv("a:1/x", VALID), sv("b:2/y", VALID), sv("c:3/z", VALID));
        assertNull(MngInfo.synthMngInfoFromDatabase(three, ab));
        assertNull(MngInfo.synthMngInfoFromDatabase(ab, three));
    }

    @Test
    public void comparesReadings() throws Exception{
        MngInfo ab = info(sv("a:1/x", VALID), sv("b:2/y", VALID));
        // Against another reading, urls and validities must match in the same order.
        assertTrue(ab.equalServerInfo(info(sv("a:1/x", VALID), sv("b:2/y", VALID))));
        // Against a ForestUrl, only ip-ports are compared and their order does not matter.
        assertTrue(ab.equalServerInfo(urls("b:2", "a:1")));
    }

    @Test
    public void comparisonRules() throws Exception{
        MngInfo ab = info(sv("a:1/x", VALID), sv("b:2/y", VALID));
        // Swapped order, a different db name or a different validity each break the match with
        // another reading.
        assertFalse(ab.equalServerInfo(info(sv("b:2/y", VALID), sv("a:1/x", VALID))));
        assertFalse(ab.equalServerInfo(info(sv("a:1/z", VALID), sv("b:2/y", VALID))));
        assertFalse(ab.equalServerInfo(info(sv("a:1/x", RECOVERY), sv("b:2/y", VALID))));
        // A repeated ip-port does not match: "a:1" twice is unequal to a and b, and two servers on
        // "a:1" are unequal to a single url.
        assertFalse(ab.equalServerInfo(urls("a:1", "a:1")));
        assertFalse(info(sv("a:1/x", VALID), sv("a:1/y", VALID)).equalServerInfo(urls("a:1")));

        MngInfo same = info(sv("a:1/x", VALID), sv("b:2/y", VALID));
        assertEquals(ab, same);
        // Equal readings give equal hash codes.
        assertEquals(ab.hashCode(), same.hashCode());
        List<ServerInfo> servers = ab.getServerInfoList();
        // A different global config, an empty local-config map or one changed validity each make
        // two readings unequal.
        assertNotEquals(ab, new MngInfo(servers, new GlobalConfig(map(MNGDB_KEY_GCONF_LOGLEVEL, "1")), LCONFS));
        assertNotEquals(ab, new MngInfo(servers, GCONF, new HashMap<String, LocalConfig>()));
        assertNotEquals(ab, info(sv("a:1/x", VALID), sv("b:2/y", INVALID)));
    }

    @Test
    public void printsConfigLog() throws Exception{
        String log = info(sv("a:1/x", VALID), sv("b:2/y", RECOVERY), sv("c:3/z", INVALID)).toString();
        for(String title : new String[]{"server_info", "global_config", "local_config"}){
            // Each section title is framed by twenty '=' on each side after a two-space indent.
            assertTrue(log.contains("  ====================" + title + "====================\n"));
        }
        // Each server line is its url right-aligned in 30 columns, then " : " and the validity;
        // only the first two servers are printed, so "c:3/z" is absent.
        assertTrue(log.contains("                         a:1/x : VALID\n"));
        assertTrue(log.contains("                         b:2/y : RECOVERY\n"));
        assertFalse(log.contains("c:3/z"));
        assertTrue(log.contains("                      configid : l0\n"));
        // Only MNGDB_KEY_ names are checked, since the configid column is checked on its own above
        // and the defaults are values, not keys.
        for(ConstStr key : ConstStr.values()){
            if(key.name().startsWith("MNGDB_KEY_")){
                assertTrue(key.name(), log.contains(String.format("%30s : ", key)));
            }
        }
        // The key is right-aligned in 30 columns: "a" gets 29 leading spaces, then " : v" and a
        // newline.
        assertEquals("                             a : v\n", MngInfo.createConfigLogEntry("a", "v"));
    }
}
