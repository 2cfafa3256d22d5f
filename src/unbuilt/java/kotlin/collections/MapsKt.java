/*
 * Static facade that forwards each map helper call unchanged to MapsKt__MapsKt or
 * MapsKt__MapsJVMKt and returns the result, adding no logic of its own. The private constructor
 * blocks instantiation from outside.
 */
package kotlin.collections;

import java.util.Map;

import kotlin.Pair;
import kotlin.PublishedApi;
import kotlin.SinceKotlin;

public final class MapsKt extends MapsKt___MapsKt {
    private MapsKt() {}

    public static final Map v5ntx() {
        return MapsKt__MapsKt.v5ntx();
    }

    /**
     * xo0k593 is the only method here that returns an int rather than a Map. It, dc and g2t go to
     * MapsKt__MapsJVMKt, and the rest go to MapsKt__MapsKt.
     */
    @PublishedApi
    public static final int xo0k593(int i) {
        return MapsKt__MapsJVMKt.xo0k593(i);
    }

    @PublishedApi
    @SinceKotlin
    public static final Map dc(int i) {
        return MapsKt__MapsJVMKt.dc(i);
    }

    public static final Map ahrnypqkomt(Pair... pairs) {
        return MapsKt__MapsKt.ahrnypqkomt(pairs);
    }

    public static final Map ely1o6p3(Iterable iterable) {
        return MapsKt__MapsKt.ely1o6p3(iterable);
    }

    @SinceKotlin
    public static final Map ear76j5(Map map) {
        return MapsKt__MapsKt.ear76j5(map);
    }

    @PublishedApi
    @SinceKotlin
    public static final Map g2t(Map map) {
        return MapsKt__MapsJVMKt.g2t(map);
    }
}
