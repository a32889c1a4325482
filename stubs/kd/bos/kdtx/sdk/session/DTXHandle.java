// Stand-in for a distributed transaction: keeps what was registered and whether it was rolled back; runs no remote service.
package kd.bos.kdtx.sdk.session;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.kdtx.common.CommonParam;

public class DTXHandle implements AutoCloseable {

    private final Map<String, CommonParam> registered = new LinkedHashMap<>();
    private boolean rollback;

    public void register(String cloud, String app, String service, CommonParam param) {
        registered.put(cloud + "/" + app + "/" + service, param);
    }

    public Map<String, CommonParam> getRegistered() {
        return registered;
    }

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
    }
}
