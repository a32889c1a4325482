// Stand-in for the distributed-transaction coordinator: keeps the last transaction opened, for the host to read.
package kd.bos.kdtx.sdk.session;

import kd.bos.db.DBRoute;

public class DTX {

    private static DTXHandle last;

    public static DTXHandle requiresNew(String name, DBRoute route) {
        last = new DTXHandle();
        return last;
    }

    public static DTXHandle last() {
        return last;
    }
}
