package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

/**
 * Stands in for the switch call of the app's servers ("index.php?r=switch/init/getdata", read as
 * SwitchBean by MainActivity.fetchSwitchConfig, WonderfulVisitApi.loadSidebar and CommonApi): answers
 * the switches of stubs/server/data/switch.json (the menu's service slots, the other switches, the
 * red dot) in the servers' envelope.
 */
public class SwitchHandler extends Handler {

    @Override
    public void handle(Request request) throws Exception {
        request.json(envelope(JSON.parseObject(data("switch.json"), Feature.OrderedField)));
    }
}
