import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.miderio.constant.UdbValidity;
import org.miderio.exception.ForestInvalidMngInfoException;
import org.miderio.mng.MngInfo;

/**
 * Builds an MngInfo from two user-db urls, each with a validity, and default configs, then prints
 * its config log and the validity of the pair.
 * Usage: MngInfoExample url0 validity0 url1 validity1
 */
public class MngInfoExample {
    public static void main(String[] args){
        try{
            List<MngInfo.ServerInfo> servers = new ArrayList<MngInfo.ServerInfo>();
            servers.add(new MngInfo.ServerInfo(args[0], UdbValidity.valueOf(args[1])));
            servers.add(new MngInfo.ServerInfo(args[2], UdbValidity.valueOf(args[3])));
            Map<String, MngInfo.LocalConfig> localConfigs = new HashMap<String, MngInfo.LocalConfig>();
            localConfigs.put("local0", new MngInfo.LocalConfig(new HashMap<String, String>()));

            MngInfo info = new MngInfo(servers, new MngInfo.GlobalConfig(new HashMap<String, String>()),
                    localConfigs);
            System.out.println(info);
            System.out.println(info.getEnumValidity());
        }catch(ForestInvalidMngInfoException e){
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }
}
